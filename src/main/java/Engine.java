/**
 * Static holder of game-wide settings and state read and written across the program, with setters
 * that simply assign the version name, user id and title; nothing is instantiated.
 */
public final class Engine
{
    public static void setVersionName( String versionName)
    {
        Engine.versionName=versionName;
    }
    public static void setUserId( String userId)
    {
        Engine.userId=userId;
    }
    // member variables
    public static GameStats profile=null;

    public static float volume=0.75f;
    public static boolean showHeap=false;
    public static boolean paused=false;
    public static boolean muted=false;
    public static boolean tutorialDone=false;
    public static boolean hintsShown=false;
    public static boolean fastMode=false;
    public static boolean debugMode=false;
    public static boolean vibrationEnabled=false;
    

    public static int selectedSlot=-1;
    public static int selectedLevel=-1;

    public static long startTime=-1; 
    public static int buildNumber=207;
    /**
     * Gates Constants.activate: the title music is requested only while this is true.
     */
    public static boolean soundEnabled=false;
    
    public static String versionName="1.0.0";
    public static String userId="";
    public static float timeLimit=15f;

    public static String gameTitle="";
    public static void setName( String name)
    {
        Engine.gameTitle=name;
    }
    // Start-up settings from the JAD (GameView).
    public static long cleanupThreshold=0L;
    public static int helpTextWidth=208;
    public static boolean cheatEnabled=false;
    public static boolean cheatMenu=false;
    public static boolean cheatLabel=false;
    public static boolean showDebug=false;
    // Set when a level starts, so the HUD centres its view on the next frame.
    public static boolean recenterPending=false;
}
