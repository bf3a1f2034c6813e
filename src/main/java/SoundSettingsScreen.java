/*
 * Offers two choices, sound on or off, picked either by touching the SoundOn or SoundOff button or
 * by moving a selection with keys and confirming it. Each path sets Engine.soundEnabled, stores
 * the choice through SaveStore (1 for on, 2 for off) and returns to the title screen.
 * selectedIndex drives the key selection: update rewrites both buttons' toggled flags from it
 * every frame. onActivated caches the two buttons by name so the other handlers can compare
 * against them.
 */
import javax.microedition.lcdui.Graphics;

// Screen for switching the sound on or off.
public final class SoundSettingsScreen extends BaseScreen
{


    private String title = GameMidlet.stringTable[ 72 ];
	private int selectedIndex = 0; //0=on,1=off
	private int indexOn = 0;
	private int indexOff = 1;
	private Button soundOnButton;
    private Button soundOffButton;
    public void onButtonTap(Button button,PointerEvent event)
    {
        if (button != null)
        {
            // A touch with non-negative coordinates is decided by button identity alone: the
            // cached SoundOn button turns sound on and any other button turns it off. Otherwise
            // the release selector decides, and a button matching neither selector does nothing.
            if(event.x > -1 && event.y > -1){
                if(button == soundOnButton){
                    Engine.soundEnabled = true;
					SaveStore.setSoundMode(1);
                } else {
                    Engine.soundEnabled = false;
					SaveStore.setSoundMode(2);
                }
				
				
                manager.switchScreen(Constants.titleScreenId);
                return;
            }

            String selector = button.releaseSelector;
            if ( selector.compareTo( "onButtonSoundOn:withTouches:withEvent:" ) == 0 )
            {
                Engine.soundEnabled = true;
				SaveStore.setSoundMode(1);
                manager.switchScreen(Constants.titleScreenId);
            }
            else if ( selector.compareTo( "onButtonSoundOff:withTouches:withEvent:" ) == 0 )
            {

                Engine.soundEnabled = false;
				SaveStore.setSoundMode(2);
                manager.switchScreen(Constants.titleScreenId);
            }       
        }
    }

	public void onActivated()
	{
		// Buttons are found by name, so a cached reference stays null if the layout has no button
		// with that name; the handlers that dereference them check for null first.
		for(int i=0;i<buttons.size();i++)
        {
			Button button = (Button) buttons.elementAt(i);
			if(button.name.compareTo("SoundOn") == 0)
			{
				this.soundOnButton = button;
				button.toggled = false;
				button.label.colorR = 255;
				button.label.colorG = 255;
				button.label.colorB = 26;
				button.offsetY = -0.01f;
			}
			else if(button.name.compareTo("SoundOff") == 0)
			{
				this.soundOffButton = button;
				button.toggled = false;
				button.label.colorR = 255;
				button.label.colorG = 255;
				button.label.colorB = 26;
				button.offsetY = -0.01f;
			}
        }
	}
	public void onDeactivated(){
		// Records which button is toggled on; if both are, the later check makes off win.
		if(soundOnButton!=null)
			if(soundOnButton.toggled)
				selectedIndex = 0;
		if(soundOffButton!=null)
			if(soundOffButton.toggled)
				selectedIndex = 1;
	}

    public void draw( Graphics g, float blend )
    {
		super.draw(g, blend);
        if(game.overlayImage!=null) g.drawImage(game.overlayImage,game.rightSoftKey.x,game.rightSoftKey.y,Graphics.HCENTER|Graphics.VCENTER);
		
		// Centres the title across the 320-pixel width at y 20.
		int x = (320 - Assets.textFont.textWidth( title )) >> 1;			
        Assets.textFont.drawText(g, title,x,20);
    }


    public void onPointerOutside( PointerEvent event )
    {
	try {
	hitButton = null;
            activeButton = null;
		 
		if(FrameTimer.pressedKeys == 131072 || FrameTimer.pressedKeys == 65536)
		{
			// Either key value flips the selection between 0 and 1, so two presses return to the
			// start.
			selectedIndex = 1 - selectedIndex;
			switch(selectedIndex)
			{
			case 0: 
				if(soundOffButton!=null) soundOffButton.toggled = false; if(soundOnButton!=null) soundOnButton.toggled = true;
				break;
			case 1: 
				if(soundOffButton!=null) soundOffButton.toggled = true; if(soundOnButton!=null) soundOnButton.toggled = false;
				return;
			}
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
    }


    public void onPointerReleasedOutside( PointerEvent event )
    {
		try {
			// Either of these released-key values confirms the current selection.
			if(FrameTimer.releasedKeys == 4194304 || FrameTimer.releasedKeys == 1048576){
				if(this.selectedIndex == indexOn)
				{
					Engine.soundEnabled = true;
					manager.switchScreen(Constants.titleScreenId);
					SaveStore.setSoundMode(1);
				}
				else if(this.selectedIndex == indexOff)
				{
					Engine.soundEnabled = false;
					manager.switchScreen(Constants.titleScreenId);
					SaveStore.setSoundMode(2);
				}
			}
			activeButton = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	    public void update( float dt )
    {
        super.update(dt);
		// This runs every frame, so a toggled flag set anywhere else is overwritten from
		// selectedIndex on the next update.
		for(int i=0;i<buttons.size();i++)
        {
			Button button = (Button) buttons.elementAt(i);
			if(button.name.compareTo("SoundOn") == 0)
			{
				if(this.selectedIndex == this.indexOn)button.toggled = true;
				else button.toggled = false;
				button.label.colorR = 255;
				button.label.colorG = 255;
				button.label.colorB = 26;
			}
			else if(button.name.compareTo("SoundOff") == 0)
			{
				if(this.selectedIndex == this.indexOff)button.toggled = true;
				else button.toggled = false;
				button.label.colorR = 255;
				button.label.colorG = 255;
				button.label.colorB = 26;
			}
        }
    }
}
