/** SKELETON */
final class InGameOptionsMlScreen extends InGameOptionsScreen
{
}
