/** SKELETON */
final class LanguageScreen extends BaseScreen
{
}
