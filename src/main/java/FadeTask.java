/** SKELETON */
final class FadeTask { FadeTask(LoadingScreen a, LoadingScreen b) {} }
