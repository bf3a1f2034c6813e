/*
 * Builds, swaps and drives the game's UI screens and routes pointer input to the one that is
 * current. switchScreen stores the requested screen's name, then createScreen releases the old
 * screen and builds the new one from its layout resource. The next update sees that the loaded
 * name differs from the requested one, calls onActivated once and copies the name across; only
 * from then on does render draw the screen. A HUD can be built separately as the overlay and later
 * promoted to current screen. Release taps are detected here from the current screen's buttons and
 * the hitButton its press handler recorded.
 */
import javax.microedition.lcdui.Graphics;

public final class Constants
{
    //screens variables
    public static String bootstrapScreen = "bootstrap";
    private static String confirmNewGameScreen = "confirm_new_game";
    private static String splashScreen = "hom_splash";
    private static String confirmExitScreen = "confirm_exit_game";
    private static String confirmQuitScreen = "confirm_quit_game";
    private static String confirmMoreGamesScreen = "confirm_more_games";
    private static String newOrResumeScreen = "new_or_resume_game";
    private static String creditsScreen = "credits";
    public static String gameHudScreen = "game_hud";
    public static String gameHudExtendedScreen = "game_hud_extended";
    private static String helpScreen = "help_01";
    private static String inGameOptionsScreen = "in_game_options";
    private static String soundOptionsScreen = "sound_options";
    private static String loadingScreen = "loading";
    private static String mapSelectionScreen = "map_selection";
    private static String newHighScoreScreen = "new_high_score";
    private static String resultScreen = "scores";
    private static String setVolumeScreen = "set_volume";
    private static String mainMenuScreen = "title_screen";
    private static String confirmDemoScreen = "confirm_demo";
    private static String inGameOptionsMlScreen = "in_game_options_ml";
    /**
     * onLanguageChanged compares its argument with this name to decide whether the current screen
     * is activated again.
     */
    public static String languageScreen = "language";
    
    /**
     * switchScreen turns this id into a null requested name. createScreen matches no branch for
     * it, so the old screen is released and currentScreen stays null; update then activates
     * nothing and render draws nothing.
     */
    private static int noScreenId = -1;
    /**
     * createScreen and switchScreen test the literal 0, not this field, so changing its value does
     * not move the bootstrap branch.
     */
    private static int bootstrapScreenId = 0;
    public static int newOrResumeScreenId = 1;
    public static int creditsScreenId = 2;
    public static int gameHudScreenId = 3;
    public static int helpScreenId = 4;
    /**
     * The ids are not contiguous; 5 to 8 match no branch in createScreen or switchScreen.
     */
    public static int inGameOptionsScreenId = 9;
    public static int loadingScreenId = 10;
    public static int mapSelectionScreenId = 11;
    public static int newHighScoreScreenId = 12;
    public static int scoresScreenId = 13;
    public static int titleScreenId = 14;
    /**
     * switchScreen sets a requested name for this id, but createScreen builds no screen for it, so
     * currentScreen is left null and null is returned.
     */
    private static int setVolumeScreenId = 15;
    public static int soundOptionsScreenId = 16;
    public static int confirmNewGameScreenId = 17;
    public static int confirmExitScreenId = 18;
    public static int confirmQuitScreenId = 19;
    public static int splashScreenId = 20;
    public static int gameHudExtendedScreenId = 21;
    public static int confirmMoreGamesScreenId = 22;
    public static int confirmDemoScreenId = 23;
    public static int languageScreenId = 24;
    //endof screens variables

    // Game modes: Classic has all six towers, Extended leaves out Flame and Mortar.
    public static String MODE_CLASSIC = "classic";
    public static String MODE_EXTENDED = "extended";
    // State of the menu system; the scores screen sets it back to IDLE when it closes.
    WindowState activeState = WindowState.ACTIVE;
    // Mode of the level being played, set by the map selection.
    String mode = MODE_CLASSIC;
    // Where GameView goes once a language change has reloaded the strings.
    public static int returnScreen = titleScreenId;
    public static float returnTransition = 1.0f;
    
    /**
     * Rate at which render counts fadeTimer down, in timer units per unit of timeStep.
     */
    private static float fadeSpeed = 3.0F;
    /**
     * The only screen that receives input, update and draw calls here; replaced by createScreen or
     * promoteOverlay.
     */
    private BaseScreen currentScreen = null;
    private BaseScreen spareScreen = null;
    /**
     * HUD built by showHud. This class neither draws nor updates it; it only hands it out through
     * getOverlay and can make it current in promoteOverlay.
     */
    private BaseScreen overlayScreen = null;
    private Layout game;
    /**
     * Counted down in render at timeStep * fadeSpeed and clamped at zero.
     */
    private float fadeTimer;
    /**
     * Name of the screen whose onActivated has run; render compares it with requestedScreenName
     * and draws only when they are equal.
     */
    String loadedScreenName;
    /**
     * Set by switchScreen and promoteOverlay; null after a request for noScreenId.
     */
    private String requestedScreenName;
    
    /**
     * Name of the last HUD built by showHud, copied into requestedScreenName by promoteOverlay so
     * that the next update activates the HUD.
     */
    private String hudScreenName;
    
    public Constants(Layout layout)
    {
        game = layout;
        fadeTimer = 0.0f;
        loadedScreenName = "";
        // Set before the bootstrap screen is created so that it and loadedScreenName differ, which
        // makes the first update call onActivated.
        requestedScreenName = bootstrapScreen; // initially requested screen = startup screen
        
        try {
            // bootstrapScreenId is 0, so this takes createScreen's literal-0 branch; switchScreen
            // is not used, because the requested name is already set.
            this.createScreen(bootstrapScreenId);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*****************************************************************************
     * Function   : getOverlay
     * Description: Returns the overlay screen (the HUD) if one was created
     ****************************************************************************/
    public final BaseScreen getOverlay()
    {
        // Null until showHud gets one of the two HUD ids, and null again after clearOverlay,
        // onLanguageChanged or promoteOverlay.
        return overlayScreen;
    }

    /**
     * Starts the fade timer that render counts down.
     */
    public final void setTransition(float time)
    {
        fadeTimer = time;
    }

    /**
     * Reads the strings of the current language again, for the screens built after this.
     */
    public final void reloadStrings()
    {
        GameMidlet.reloadStrings();
    }

    /**
     * Called when the title screen is shown: its music starts while sound is on.
     */
    public final void activate()
    {
        // Engine.profile starts null, so it must be set before this runs while sound is on.
        if (Engine.soundEnabled)
            Engine.profile.requestTrack(Engine.profile.requestedTrack);
    }

    /**
     * Synchronized like render, so a frame can never draw between the old screen's release and the
     * new one's assignment. Returns the new screen, or null for ids with no branch or when
     * building throws.
     */
    private synchronized BaseScreen createScreen(int screenToCreate)
    {
        try
        {
            if (currentScreen != null)
            {
                // The outgoing screen is released before the reference is dropped, so its
                // resources are freed before the next screen loads its own.
                currentScreen.release();
            }
            currentScreen = null;

            // Release the game's custom layout before these screens
            if (screenToCreate == confirmDemoScreenId || screenToCreate == confirmQuitScreenId
                    || screenToCreate == newHighScoreScreenId || screenToCreate == scoresScreenId)
            {
                // The game's custom layout is dropped only for these four screens; all other
                // screens leave it in place.
                game.customLayout = null;
            }

            // The old screen is no longer referenced at this point, so the collection and the
            // short GameView.sleep come before the new layout loads its images.
            System.gc();
            GameView.sleep(50);
            // Each branch pairs a layout resource with a screen class and a name, then calls init,
            // which loads that layout into the new screen.
            if (screenToCreate == 0)
            {
                String screenName = new String("/UserInterface/bootstrap_wide.pna");
                currentScreen = new BootstrapScreen();
                currentScreen.init(screenName, game, this, bootstrapScreen);
            }
            else if(screenToCreate == creditsScreenId)
            {
                String screenName = new String("/UserInterface/credits_wide.pna");
                currentScreen = new TextScreen();
                currentScreen.init(screenName, game, this, creditsScreen);
            }
            else if(screenToCreate == helpScreenId)
            {
                String screenName = new String("/UserInterface/help_01_wide.pna");
                currentScreen = new HelpScreen();
                currentScreen.init(screenName, game, this, helpScreen);
            }
            else if(screenToCreate == soundOptionsScreenId)
            {
                String screenName = new String("/UserInterface/sound_options_wide.pna");
                currentScreen = new SoundSettingsScreen();
                currentScreen.init(screenName, game, this, soundOptionsScreen);
            }
            else if(screenToCreate == inGameOptionsScreenId)
            {
                String screenName;
                // The same flag is tested again just below to pick the class, and again in
                // switchScreen to pick the requested name, so all three choices follow one
                // setting.
                if(GameMidlet.efigsEnabled){
                    screenName = new String("/UserInterface/in_game_options_wide_ml.pna");
                }else{
                    screenName = new String("/UserInterface/in_game_options_wide.pna");
                }
                if(GameMidlet.efigsEnabled){
                    currentScreen = new InGameOptionsMlScreen();
                    currentScreen.init(screenName, game, this, inGameOptionsMlScreen);
                }else{
                    currentScreen = new InGameOptionsScreen();
                    currentScreen.init(screenName, game, this, inGameOptionsScreen);
                }
            }
            else if(screenToCreate == loadingScreenId)
            {
                String screenName = new String("/UserInterface/loading_wide.pna");
                // Input is locked while loading; promoteOverlay is the place in this class that
                // unlocks it again.
                GameCanvas.inputLocked = true;
                currentScreen = new LoadingScreen();
                currentScreen.init(screenName, game, this, loadingScreen);
            }
            else if(screenToCreate == mapSelectionScreenId)
            {
                String screenName = new String("/UserInterface/map_selection_wide.pna");
                currentScreen = new MapSelectionScreen();
                currentScreen.init(screenName, game, this, mapSelectionScreen);
            }
            else if(screenToCreate == newHighScoreScreenId)
            {
                String screenName = new String("/UserInterface/new_high_score_wide.pna");
                currentScreen = new InfoScreen();
                currentScreen.init(screenName, game, this, newHighScoreScreen);
            }
            else if(screenToCreate == scoresScreenId)
            {
                String screenName = new String("/UserInterface/scores_wide.pna");
                currentScreen = new LevelSelectScreen();
                currentScreen.init(screenName, game, this, resultScreen);
            }
            else if(screenToCreate == setVolumeScreenId)
            {
                // no screen is created for the volume setting
            }
            else if(screenToCreate == titleScreenId)
            {
                String screenName = new String("/UserInterface/title_screen_wide.pna");
                currentScreen = new TitleScreen();
                currentScreen.init(screenName, game, this, mainMenuScreen);
                ((TitleScreen)currentScreen).layoutButtons();
            }
            else if(screenToCreate == confirmNewGameScreenId)
            {
                String screenName = new String("/UserInterface/confirm_new_game_wide.pna");
                currentScreen = new ConfirmNewGameScreen();
                currentScreen.init(screenName, game, this, confirmNewGameScreen);
            }
            else if(screenToCreate == confirmExitScreenId)
            {
                String screenName = new String("/UserInterface/confirm_exit_game_wide.pna");
                currentScreen = new PageSelectScreen();
                currentScreen.init(screenName, game, this, confirmExitScreen);
            }
            else if(screenToCreate == splashScreenId)
            {
                // Unlike most screens here, this layout and new_or_resume_game below have no _wide
                // suffix.
                String screenName = new String("/UserInterface/hom_splash.pna");
                currentScreen = new ExitOverlay();
                currentScreen.init(screenName, game, this, splashScreen);
            }
            else if(screenToCreate == confirmQuitScreenId)
            {
                String screenName = new String("/UserInterface/confirm_quit_game_wide.pna");
                currentScreen = new ConfirmQuitScreen();
                currentScreen.init(screenName, game, this, confirmQuitScreen);
            }
            else if(screenToCreate == confirmMoreGamesScreenId)
            {
                String screenName = new String("/UserInterface/confirm_more_games_wide.pna");
                currentScreen = new PageNavScreen();
                currentScreen.init(screenName, game, this, confirmMoreGamesScreen);
            }
            else if(screenToCreate == confirmDemoScreenId)
            {
                String screenName = new String("/UserInterface/confirm_demo_wide.pna");
                currentScreen = new TutorialScreen();
                currentScreen.init(screenName, game, this, confirmDemoScreen);
            }
            else if(screenToCreate == languageScreenId)
            {
                String screenName = new String("/UserInterface/language_wide.pna");
                currentScreen = new LanguageScreen();
                currentScreen.init(screenName, game, this, languageScreen);
            }
            else if(screenToCreate == newOrResumeScreenId)
            {
                String screenName = new String("/UserInterface/new_or_resume_game.pna");
                currentScreen = new TitleMenuScreen();
                currentScreen.init(screenName, game, this, newOrResumeScreen);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // Null for setVolumeScreenId and for any id that has no branch.
        return currentScreen;
    }
    /*****************************************************************************
     * Function   : render
     * Description: Draws the active screen and counts the fade timer down.
     * Parameters : graphics, timeStep
     * Returns    : nil
     ****************************************************************************/
    public final synchronized void render(Graphics graphics, float timeStep)
    {
        // Between switchScreen and the next update the names differ, so nothing is drawn for that
        // frame; the fade timer still counts down below.
        if (( loadedScreenName != null)&& ( currentScreen != null))
        {
            //we are probably switching screens, don't render yet
            if (loadedScreenName.compareTo(requestedScreenName) == 0)
            {
               currentScreen.draw(graphics, timeStep);
            }
            
        }
        // With fadeSpeed 3 and a timeStep of 0.05, setTransition(1.0f) drops by 0.15 a frame:
        // after six frames it is 0.1, and the seventh takes it to -0.05, which is clamped to 0.
        fadeTimer -= (timeStep) * fadeSpeed;
        fadeTimer = Math.max(fadeTimer, 0.0f);
    }
    /*****************************************************************************
     * Function   : showHud
     * Description: Creates and assigns the overlay by extended or non extended values
     * Parameters : the HUD screen id
     * Returns    : nil
     ****************************************************************************/
    public final void showHud(int hudScreenId)
    {
        // Any other id leaves overlayScreen and hudScreenName as they were; a matching id replaces
        // the overlay with a new GameHudForm.
        if(hudScreenId==gameHudExtendedScreenId)
        {
            hudScreenName = gameHudExtendedScreen;
            overlayScreen = new GameHudForm();
            overlayScreen.init("/UserInterface/game_hud_extended_wide.pna", game, this, gameHudExtendedScreen);
        }
        else
        {
            if(hudScreenId==gameHudScreenId)
            {
                hudScreenName = gameHudScreen;
                overlayScreen = new GameHudForm();
                overlayScreen.init("/UserInterface/game_hud_wide.pna", game, this, gameHudScreen);
            }
        }
    }

    /*****************************************************************************
     * Function   : promoteOverlay
     * Description: Promotes the current overlay screen to main screen and clears the old one.
     * Parameters : nil
     * Returns    : nil
     ****************************************************************************/
    public final void promoteOverlay()
    {
        // If showHud has not built an overlay, currentScreen becomes null here.
        currentScreen = overlayScreen;
        // The requested name changes, so the next update calls onActivated on the promoted HUD and
        // render draws it from then on.
        requestedScreenName = hudScreenName;
        overlayScreen = null;
        // Undoes the input lock set when the loading screen was created.
        GameCanvas.inputLocked = false;
    }

    /*****************************************************************************
     * Function   : switchScreen
     * Description: Sets the requested screen name and creates the screen
     * Parameters : screenToCreate
     * Returns    : the created screen
     ****************************************************************************/
    public final BaseScreen switchScreen(int screenToCreate)
    {
        // An id that matches no branch leaves requestedScreenName as it was, yet createScreen
        // still releases the current screen.
        if(screenToCreate == 0)
        {
            requestedScreenName = bootstrapScreen;
        }
        else if(screenToCreate == creditsScreenId)
        {
            requestedScreenName = creditsScreen;
        }
        else if(screenToCreate == helpScreenId)
        {
            requestedScreenName = helpScreen;
        }
        else if(screenToCreate == soundOptionsScreenId)
        {
            requestedScreenName = soundOptionsScreen;
        }
        else if(screenToCreate == inGameOptionsScreenId)
        {
            if(GameMidlet.efigsEnabled){
                requestedScreenName = inGameOptionsMlScreen;
            }else{
                requestedScreenName = inGameOptionsScreen;
            }
        }
        else if(screenToCreate == loadingScreenId)
        {
            requestedScreenName = loadingScreen;
        }
        else if(screenToCreate == mapSelectionScreenId)
        {
            requestedScreenName = mapSelectionScreen;
        }
        else if(screenToCreate == newHighScoreScreenId)
        {
            requestedScreenName = newHighScoreScreen;
        }
        else if(screenToCreate == scoresScreenId)
        {
            requestedScreenName = resultScreen;
        }
        else if(screenToCreate == setVolumeScreenId)
        {
            requestedScreenName = setVolumeScreen;
        }
        else if(screenToCreate == titleScreenId)
        {
            requestedScreenName = mainMenuScreen;
        }
        else if(screenToCreate == noScreenId)
        {
            requestedScreenName = null;
        }
        else if(screenToCreate == confirmNewGameScreenId)
        {
            requestedScreenName = confirmNewGameScreen;
        }
        else if(screenToCreate == confirmExitScreenId)
        {
            requestedScreenName = confirmExitScreen;
        }
        else if(screenToCreate == splashScreenId)
        {
            requestedScreenName = splashScreen;
        }
        else if(screenToCreate == confirmQuitScreenId)
        {
            requestedScreenName = confirmQuitScreen;
        }
        else if(screenToCreate == confirmMoreGamesScreenId)
        {
            requestedScreenName = confirmMoreGamesScreen;
        }
        else if(screenToCreate == confirmDemoScreenId)
        {
            requestedScreenName = confirmDemoScreen;
        }
        else if(screenToCreate == languageScreenId)
        {
            requestedScreenName = languageScreen;
        }
        else if(screenToCreate == newOrResumeScreenId)
        {
            requestedScreenName = newOrResumeScreen;
        }
        // The requested name is already set, so the next update activates whatever screen
        // createScreen builds.
        return createScreen(screenToCreate);
    }

    /*****************************************************************************
     * Function   : onPointerPressed
     * Description: handles UI events for pointer pressed
     * Parameters : the pointer event
     * Returns    : nil
     ****************************************************************************/
    public final void onPointerPressed(PointerEvent pointerEvent)
    {
        // A coordinate of -1 or less in either axis marks a press outside the canvas, which goes
        // to onPointerOutside instead of the button hit test.
        if (currentScreen != null)
        {
            //pointer has been pressed within the canvas
            if(pointerEvent.x > -1 && pointerEvent.y > -1)
            {
                currentScreen.onPointerPressed(pointerEvent);
            }
            else
            {
                //pointer is been pressed outside the canvas
                currentScreen.onPointerOutside(pointerEvent);
            }
         }
    }
    /*****************************************************************************
     * Function   : onPointerDragged
     * Description: handles UI events for pointer dragged
     * Parameters : the pointer event
     * Returns    : nil
     ****************************************************************************/
    public final void onPointerDragged(PointerEvent pointerEvent)
    {
        // Drags outside the canvas are dropped: there is no outside handler for drags.
        if (currentScreen != null && pointerEvent.x > -1 && pointerEvent.y > -1)
        {
            currentScreen.onPointerDragged(pointerEvent);
        }
    }
    /*****************************************************************************
     * Function   : onPointerReleased
     * Description: handles UI events for pointer released: taps the pressed
     *              button and handles the soft key areas
     * Parameters : the pointer event
     * Returns    : nil
     ****************************************************************************/
    public final void onPointerReleased(PointerEvent pointerEvent)
    {
        if (currentScreen != null)
        {
            //pointer has been released within the canvas
            if(pointerEvent.x > -1 && pointerEvent.y > -1)
            {
                // Keeping the screen in a local means that if a tap handler replaces
                // currentScreen, the rest of this release still works on the screen that was
                // touched.
                BaseScreen screen = currentScreen;
                try
                {
                    PointF touch = new PointF(pointerEvent.x, pointerEvent.y);
                    // The touch is scaled to the 0 to 1 range of button positions, as in
                    // BaseScreen's press handler. With a layout 320 wide, x = 150 gives 0.46875,
                    // inside a button at x 0.5 with hitHalfWidth 0.1.
                    touch.x /= screen.game.getWidth();
                    touch.y /= screen.game.getHeight();
                    for (int i = 0; i < screen.buttons.size(); i++)
                    {
                        Button btn = (Button) screen.buttons.elementAt(i);
                        // Bounds are inclusive and the button must be visible, not already pressed
                        // and fully faded in; these are the same tests the press handler applies.
                        if ((touch.x >= (btn.x - btn.hitHalfWidth)) && (touch.x <= (btn.x + btn.hitHalfWidth)) && (touch.y >= (btn.y - btn.hitHalfHeight)) && (touch.y <= (btn.y + btn.hitHalfHeight))
                                && (btn.hidden != true) && (btn.pressed != true) && (btn.fade >= 0.999f))
                        {
                            // A tap fires only when the release lands on the same button that was
                            // hit on press and the button has a tap selector. The handler receives
                            // that button, even where a drag has cleared activeButton.
                            if ((btn.releaseSelector != null) && (btn == screen.hitButton))
                            {
                                screen.onButtonTap(btn, pointerEvent);
                                btn.state = ButtonState.NORMAL;
                                if (btn.toggleable)
                                {
                                    btn.toggled = false;
                                }
                            }
                            btn.state = ButtonState.NORMAL;
                        }
                        // Every button is reset after a release, whether it was hit or not, so no
                        // button is left pressed or toggled.
                        btn.toggled = false;
                        btn.state = ButtonState.NORMAL;
                    }
                    // hitButton is not cleared here; the next press sets it again.
                    screen.activeButton = null;
                    // Soft key zones are tested in raw pixels and are three icon sizes wide and
                    // high. With a 16-pixel icon and a key at x 20, integer maths gives 24, so x
                    // from -4 up to but not including 44 counts. The left key is tested first, so
                    // where the zones overlap the left key wins.
                    if (((pointerEvent.x >= screen.game.leftSoftKey.x - screen.game.softKeyIcon.getWidth()*3/2) && (pointerEvent.x < screen.game.leftSoftKey.x + screen.game.softKeyIcon.getWidth()*3/2)) && ((pointerEvent.y >= screen.game.leftSoftKey.y - screen.game.softKeyIcon.getHeight()*3/2) && (pointerEvent.y < screen.game.leftSoftKey.y + screen.game.softKeyIcon.getHeight()*3/2)))
                    {
                        // releasedKeys holds this value only while the handler runs and is reset
                        // to 0 straight after, so it must be read inside onPointerReleasedOutside.
                        FrameTimer.releasedKeys = 2097152;
                        screen.onPointerReleasedOutside(pointerEvent);
                        FrameTimer.releasedKeys = 0;
                    }
                    else if (((pointerEvent.x >= screen.game.rightSoftKey.x - screen.game.softKeyIcon.getWidth()*3/2) && (pointerEvent.x < screen.game.rightSoftKey.x + screen.game.softKeyIcon.getWidth()*3/2)) && ((pointerEvent.y >= screen.game.rightSoftKey.y - screen.game.softKeyIcon.getHeight()*3/2) && (pointerEvent.y < screen.game.rightSoftKey.y + screen.game.softKeyIcon.getHeight()*3/2)))
                    {
                        FrameTimer.releasedKeys = 4194304;
                        screen.onPointerReleasedOutside(pointerEvent);
                        FrameTimer.releasedKeys = 0;
                    }
                    System.gc();
                    // Called after every release inside the canvas, whether or not a button or
                    // soft key was hit.
                    screen.onDeactivated();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                //pointer has been released outside the canvas
                currentScreen.onPointerReleasedOutside(pointerEvent);
            }
        }
    }
    /*****************************************************************************
     * Function   : onLanguageChanged
     * Description: Clears the overlay; for the language screen the loaded screen
     *              name is reset so the screen is re-activated on update().
     * Parameters : screen name
     * Returns    : nil
     ****************************************************************************/
    public final void onLanguageChanged(String screenName)
    {
        // The overlay is dropped for any screen name; screenName must not be null, since equals is
        // called on it.
        overlayScreen = null;
        // Just clean the load screen name so that the screen is re-activated on update().
        if (screenName.equals(languageScreen))
            loadedScreenName = "";
    }
    /*****************************************************************************
     * Function   : clearOverlay
     * Description: Removes the overlay screen
     * Parameters : nil
     * Returns    : nil
     ****************************************************************************/
    public final void clearOverlay(){
        overlayScreen = null;
    }
    /*****************************************************************************
     * Function   : update
     * Description: updates the screen (animation)
     * Parameters : timestep
     * Returns    : nil
     ****************************************************************************/
    public final void update(float timeStep)
    {
        // Activation happens once for each change of requested name. If currentScreen is null the
        // names stay different and activation is retried on the next update; a null request never
        // activates anything.
        if (( loadedScreenName != null)&& ( requestedScreenName != null)&& ( loadedScreenName.compareTo(requestedScreenName) != 0 )) {
            if (currentScreen != null){
                loadedScreenName = requestedScreenName;
                currentScreen.onActivated();
            }
        }
        if (( loadedScreenName != null)&& ( currentScreen != null))
        {
             currentScreen.update(timeStep);
        }
    }
}
