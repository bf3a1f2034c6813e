import javax.microedition.lcdui.Graphics;
/** SKELETON */
public final class OffsetGraphics { int width, height; OffsetGraphics(Graphics g, GameHudForm h) {} }
