import javax.microedition.lcdui.Graphics;
/** SKELETON */
public final class NumberRenderer { NumberRenderer(int s) {} void drawText(Graphics g, String s, int x, int y) {} int textWidth(String s) { return 0; } int getHeight() { return 0; } }
