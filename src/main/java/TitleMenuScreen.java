/** SKELETON */
final class TitleMenuScreen extends BaseScreen
{
}
