/** SKELETON */
final class InGameOptionsMlScreen extends BaseScreen
{
}
