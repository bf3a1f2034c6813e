/** SKELETON */
final class BootstrapScreen extends BaseScreen
{
}
