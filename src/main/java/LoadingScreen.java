/*
 * Shows a loading image with a blinking progress bar and, on its first update, stops music and
 * starts a fade task. draw blacks out the area while GameView.fadeFrames is positive, counting it
 * down, then alternates between the two bar images on successive calls.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen
{
    FadeTask fadeTask = null;
    private ImageWidget loadingBar = null;
    private ImageWidget loadingBar2 = null;

    public LoadingScreen()
    {
        // Starts without a black-out; a later pauseGame sets 5 frames.
        GameView.fadeFrames = 0;
    }

    public final void init(String name, Layout layoutObj, Constants c, String screenName)
    {
        super.init(name, layoutObj, c, screenName);
        ImageWidget i;
        // Every overlay is cast to ImageWidget; the ones named LoadingBar and LoadingBar2 are kept
        // and marked shown.
        for (int w = 0; w < overlays.size(); w++)
        {
            i = (ImageWidget)overlays.elementAt(w);
            if (i.name.compareTo("LoadingBar") == 0)
            {
                loadingBar = i;
                loadingBar.shown = true;
            }
            if (i.name.compareTo("LoadingBar2") == 0)
            {
                loadingBar2 = i;
                loadingBar2.shown = true;
            }
        }
    }
	
    public final void onActivated() {
    }
	
    public final void draw(Graphics g, float delta) {
        g.setGrayScale(255);
        if (GameView.fadeFrames > 0)
        {
            g.setColor(0);
            g.setClip(0, 0, 320, 240);
            g.fillRect(0, 0, 320, 240);
            GameView.fadeFrames--;
        }
        if (background != null)
        {
            g.drawImage(background, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
            // The first bar's shown flag picks the image: bar one is drawn and the flag cleared,
            // then the next call draws bar two and sets the flag again. This branch needs
            // LoadingBar2 whenever LoadingBar exists; if bar one has no image, the flag stays set
            // and no bar is drawn.
            if (loadingBar != null)
            {
                if (loadingBar.shown)
                {
                    if (loadingBar.image != null)
                    {
                        loadingBar.shown = false;
                        g.drawImage(loadingBar.image, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    if (loadingBar2.image != null)
                    {
                        loadingBar2.shown = false;
                        g.drawImage(loadingBar2.image, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    loadingBar.shown = true;
                }
            }
        }
    }
	
    public final void update(float delta)
    {
        super.update(delta);
        // The fade task is created once, on the first update.
        if (fadeTask == null)
        {
            if (Engine.profile != null)
                Engine.profile.reset();
            fadeTask = new FadeTask(this, this);
        }
    }
}
