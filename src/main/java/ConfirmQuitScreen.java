/** SKELETON */
final class ConfirmQuitScreen extends BaseScreen
{
}
