/*
 * Shows up to five levels of one of three maps as a two-column table under a header row, and lets
 * the player switch maps with touch buttons or keys. loadMap is the single place that rebuilds the
 * title and subtitle labels and the status line. Touch and key handlers both reach it through the
 * selectFirstMap, selectSecondMap and selectThirdMap helpers, which also record focusIndex. The
 * mode field holds the shown map index, so the MODE_ constants line up with maps 0, 1 and 2. draw
 * paints the rows and highlights the one matching Engine.selectedLevel, but only while the focused
 * map equals Engine.selectedSlot.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Level selection screen: lists the levels of the chosen map.
public final class LevelSelectScreen extends BaseScreen
{
    private TextLabel pageItems[] = null;
    /**
     * Parallel to subtitleItems: draw treats a non-null title at row i as the sign that the row
     * exists, so loadMap fills both arrays together.
     */
    private TextLabel titleItems[] = null;
    private TextLabel subtitleItems[] = null;
    /**
     * Id of the map whose labels are currently built. loadMap skips the rebuild when asked for
     * this same id, and release clears it so the next activation rebuilds.
     */
    private String currentMapId = null;
    private String statusText = GameMidlet.stringTable[11];
    private int mode = 0; // index of the shown map
    private int statusY = 20;
    private int MODE_NORMAL = 0;
	private int MODE_HIGHLIGHT = 1;
	private int MODE_SELECTED = 2;

    /**
     * Row height as a fraction of the 240-pixel screen height; the constructor replaces this
     * default with the medium proportional font height plus 2 pixels.
     */
    private static float rowHeight = 0.058f;

    private int focusIndex = 0;

    public LevelSelectScreen()
    {
        pageItems = new TextLabel[6];
        titleItems = new TextLabel[6];
        subtitleItems = new TextLabel[6];
        currentMapId = null;
        // For a 16-pixel font this gives 18/240 = 0.075, so rows sit 18 pixels apart.
        rowHeight = ((float)(Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight()+2))/240.0f;
    }

	public void init(String name, Layout layout, Constants constants, String source) {
		super.init(name,layout,constants,source);
	}


    private void selectFirstMap()
    {
		focusIndex = 0;
        loadMap( 0 );
    }


    private void selectSecondMap()
    {
		focusIndex = 1;
        loadMap( 1 );
    }


    private void selectThirdMap()
    {
		focusIndex = 2;
        loadMap( 2 );
    }


    /**
     * Resets focus to the first map before leaving for the title screen.
     */
    private void backToMenu()
    {
		focusIndex = 0;
        manager.switchScreen(Constants.titleScreenId);
		
    }

    public void release(){
	super.release();
      // Clearing the labels and the map id makes the next loadMap rebuild instead of returning
      // early.
      clearItems();
      currentMapId = null;
	// Returns the display window to idle; an exception here is only printed, and the cleanup above
	// has already run by then.
	try {
	if(game.display != null)
		game.display.activeState = WindowState.IDLE;
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    public void onActivated(){
	super.onActivated();
	if(game.display != null)
		game.display.reloadStrings();
	// A negative saved slot is clamped to map 0.
	focusIndex = Math.max(0,Engine.selectedSlot);
	loadMap( focusIndex );
    }

    // Called when a menu button is released.
    public void onButtonTap( Button button, PointerEvent pointerEvent ){
	
	if(button != null){
            String selector = button.releaseSelector;

            // Only this release selector is handled, and it leads back to the title screen.
            if ( selector.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0 )
                {
                    backToMenu();
                }
		
        }
    }
    
    
    public void onButtonDown(Button button,PointerEvent event)
    {
			
        if (button != null)
        {
            String selector = button.pressSelector;

            // The three press selectors pick map 0, 1 or 2.
            if ( selector.compareTo( "onButtonPressMap01:withTouches:withEvent:" ) == 0 )
            {
                selectFirstMap();
            }
            else if ( selector.compareTo( "onButtonPressMap02:withTouches:withEvent:" ) == 0 )
            {
                selectSecondMap();
            }
            else if ( selector.compareTo( "onButtonPressMap03:withTouches:withEvent:" ) == 0 )
            {
                selectThirdMap();
            }
        }
    }

    
    private void loadMap( int index)
    {
        // When the id is unchanged, the rebuild is skipped, and statusText and mode keep their
        // current values.
        if (currentMapId != null && currentMapId.compareTo(Assets.mapId( index )) == 0)
        {
            // Already loaded
            return;
        }

        currentMapId = Assets.mapId( index );
        // Status strings for maps 0, 1 and 2 sit at table entries 11, 12 and 13.
        statusText = GameMidlet.stringTable[ 11 + index ];
	// mode takes the map index, so after loadMap(1) mode equals MODE_HIGHLIGHT.
	mode = index;
        clearItems();
	
        

        String mapId = currentMapId;

        // Rebuild the level labels; row 0 holds the column headers.
        for ( int i = 0; i < 6; i++)
        {
			String titleText = null;
			if(i==0)
				titleText = GameMidlet.stringTable[14];
			else titleText = SaveStore.getLevelName( mapId, i - 1);
			// The first missing level name ends the table and leaves later rows null, so draw
			// skips them; a map with three levels fills rows 0 to 3.
			if ( titleText == null )
            {
                break;
            }


            // The title column is centred near 25% of the width and the subtitle column near 65%.
            // Both use a yellow tint whose blue channel draw raises to 255 for the highlighted
            // row.
            titleItems[i] = new TextLabel(titleText,game,0.17f,rowHeight ,Alignment.CENTER,0);
			titleItems[i].posX = 0.25f;
            // Rows step down from 0.223 of the height; with a rowHeight of 0.075, row 2 sits at
            // 0.373.
            titleItems[i].posY = 0.223f + i*rowHeight;
            titleItems[i].colorR = 255;
            titleItems[i].colorG = 255;
            titleItems[i].colorB = 92;
            String subtitle = null;
			if(i==0)
				subtitle = GameMidlet.stringTable[ 15 ];
			else subtitle = SaveStore.getLevelSubtitle( mapId, i - 1);
			subtitleItems[i] = new TextLabel(subtitle,game,0.085f,rowHeight ,Alignment.CENTER,0);
            subtitleItems[i].posX = 0.65f;
            subtitleItems[i].posY = 0.223f + i*rowHeight;
            subtitleItems[i].colorR = 255;
            subtitleItems[i].colorG = 255;
            subtitleItems[i].colorB = 92;
        }
    }

    private void clearItems()
    {
            for ( int i = 0; i < 6; i++ )
            {
                pageItems[i] = null;
                titleItems[i] = null;
                subtitleItems[i] = null;
            }
    }


    public void draw( Graphics graphics, float blend )
    {
		graphics.setClip(0,0,320,240);
		super.draw(graphics, blend);

		for ( int i = 0; i < 6; i++ )
        {
			if(titleItems[i] != null){
				// Engine.selectedLevel is compared with the row index, which counts the header as
				// row 0. The blue channel is 255 only for this paint and is restored to 92
				// afterwards, so the labels keep their base colour between frames.
				if(i==Engine.selectedLevel && focusIndex == Engine.selectedSlot){
					subtitleItems[i].colorB = 255;
					titleItems[i].colorB = 255;
				}
				
                titleItems[i].paint(graphics);
                subtitleItems[i].paint(graphics);
				
				
				if(i==Engine.selectedLevel && focusIndex == Engine.selectedSlot){
					subtitleItems[i].colorB = 92;
					titleItems[i].colorB = 92;
				}
			}
        }
		graphics.drawImage(game.backgroundImage,game.leftSoftKey.x,game.leftSoftKey.y,Graphics.HCENTER|Graphics.VCENTER);
		// The right-hand image is not drawn while map 2 is shown.
		if(this.mode!=this.MODE_SELECTED)
			graphics.drawImage(game.overlayImage,game.rightSoftKey.x,game.rightSoftKey.y,Graphics.HCENTER|Graphics.VCENTER);
		// The status line is centred: a text 100 pixels wide starts at (320 - 100) >> 1 = 110.
		Assets.textFont.drawText(graphics, statusText, (320 - Assets.textFont.textWidth(statusText) )  >> 1, statusY);
	}


    public void onPointerOutside( PointerEvent event )
    {
		try {
			PointF location = new PointF(event.x, event.y);
			hitButton = null;
			location.x /= game.getWidth();
			location.y /= game.getHeight();
            activeButton = null;
			
			// Keys in this first group step forward one map, up to map 2. Keys in the second group
			// step back one map; on map 0 they leave for the title screen, except for one key
			// value that does nothing there.
			if(FrameTimer.pressedKeys == 524288 || FrameTimer.pressedKeys == 4194304 || FrameTimer.pressedKeys == 1048576)
			{
				if(mode == 0)
				{
					selectSecondMap();
					this.mode = this.MODE_HIGHLIGHT;
					statusText=GameMidlet.stringTable[12];
				}
				else if(mode == MODE_HIGHLIGHT)
				{
					selectThirdMap();
					this.mode = this.MODE_SELECTED; 
					statusText=GameMidlet.stringTable[13];
				}
			}
			else if(FrameTimer.pressedKeys == 2097152 || FrameTimer.pressedKeys == 262144 || FrameTimer.pressedKeys == 32768)
			{
				if(mode == 0) // on the first map, go back to the menu
				{
					if(FrameTimer.pressedKeys == 262144)
						return;
					backToMenu();
				}
				else if(mode == MODE_HIGHLIGHT)
				{
					selectFirstMap();
					this.mode = 0;
					statusText=GameMidlet.stringTable[11];
				}
				else if(mode == MODE_SELECTED)
				{
					selectSecondMap();
					this.mode = this.MODE_HIGHLIGHT;
					statusText=GameMidlet.stringTable[12];
				}
			}
   			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    public void onPointerReleasedOutside( PointerEvent event )
    {
		try {
			// On either of two released-key values, this looks for a visible button named X that
			// is not pressed. It fires the tap only if that button is also the one last hit and
			// has a release selector, then resets its state, flips it if toggleable and stops
			// searching; other matching X buttons are just reset to NORMAL.
			if(FrameTimer.releasedKeys == 2097152 || FrameTimer.releasedKeys == 32768){
				for(int i=0;i< buttons.size();i++){
					Button temp = ((Button)buttons.elementAt(i));
					if(temp.name.equals("X") && !temp.hidden && !temp.pressed)
					{
						if(temp.releaseSelector != null && temp == hitButton)
						{
							// Passes activeButton, not temp, to onButtonTap.
							this.onButtonTap(activeButton, event);
							temp.state = ButtonState.NORMAL;
							if(temp.toggleable)temp.toggled = !temp.toggled;
							break;
						}
						temp.state = ButtonState.NORMAL;
					}
				}
			}
            // activeButton is cleared after every release, whether or not a button fired.
            activeButton = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


}
