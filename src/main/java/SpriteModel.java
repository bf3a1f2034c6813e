/** SKELETON */
public final class SpriteModel { SpriteModel(Object m) {} }
