/** SKELETON */
final class InGameOptionsScreen extends BaseScreen
{
}
