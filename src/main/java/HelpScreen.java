/** SKELETON */
final class HelpScreen extends BaseScreen
{
}
