/** SKELETON */
final class PageSelectScreen extends BaseScreen
{
}
