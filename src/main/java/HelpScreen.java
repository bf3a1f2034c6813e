import javax.microedition.lcdui.Graphics;

/**
 * The help text (stringTable[1], '|' breaks a line) wrapped to the screen in a ScrollableText;
 * up and down scroll it, the left soft key or clear goes back to the options menu.
 */
final class HelpScreen extends BaseScreen
{
    // Passed on to the options menu when going back, so a menu opened from a level stays so.
    boolean fromLevel = false;
    private ScrollableText panel;
    /**
     * Read when the screen is created, so a later language change does not update it.
     */
    private String title = GameMidlet.stringTable[27];
    private int pressedKey = 0;

    public final void onActivated()
    {
        // Rebuilt on every activation from the current stringTable[1].
        panel = new ScrollableText(GameMidlet.stringTable[1], 20 + 36, 20 + 32, Engine.helpTextWidth, 136, 8, 193, this);
    }

    public final void draw(Graphics g, float dt)
    {
        super.draw(g, dt);
        if (panel != null)
            panel.paint(g);
        g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(0xffffff);
        Assets.textFont.drawText(g, title, (320 - Assets.textFont.textWidth(title)) >> 1, 20);
    }

    public final void onPointerOutside(PointerEvent e)
    {
        pressedKey = FrameTimer.pressedKeys;
        if (panel == null)
            return;
        // Any other key, or a combination of keys, does not scroll.
        if (pressedKey == 65536)
            panel.scrollUp();
        else if (pressedKey == 131072)
            panel.scrollDown();
    }

    public final void onPointerReleasedOutside(PointerEvent e)
    {
        int key = FrameTimer.releasedKeys;
        // Goes back only if the released key is the one pressed on this screen, so a release left
        // over from the previous screen is ignored.
        if (key == pressedKey && (key == 2097152 || key == 32768))
            ((InGameOptionsScreen) manager.switchScreen(Constants.inGameOptionsScreenId)).fromLevel = fromLevel;
    }
}
