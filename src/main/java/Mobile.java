/** SKELETON */
public class Mobile { int tileIndex; SpriteModel model; static int wallType() { return 0; } }
