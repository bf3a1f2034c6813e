/** SKELETON */
final class ConfirmNewGameScreen extends BaseScreen
{
}
