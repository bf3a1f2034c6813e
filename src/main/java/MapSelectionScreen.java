/** SKELETON */
final class MapSelectionScreen extends BaseScreen
{
}
