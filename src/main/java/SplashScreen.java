/*
 * Plays a sequence of full-screen logos, each on its own background colour for a set number of
 * seconds. After the last one it keeps that logo up and adds a loading dialog whose bar grows over
 * time. addLogo queues logos and loads only the first image. draw is called each frame with the
 * elapsed milliseconds, advances through the queue, loads each next image and returns a nonzero
 * value on frames where a new logo starts. currentIndex, showLoading and finished are static and
 * shared by all instances, and the constructor resets them; isFinished needs the public finished
 * flag and the end of the sequence.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
    implements Screen
{

    /**
     * Three parallel queues indexed by currentIndex: image path, duration in milliseconds as a
     * Long, and background colour as an Integer.
     */
    private Vector logos;
    private Vector durations;
    private Vector colors;
    private static int currentIndex = 0;
    private static int frameCount = 0;

    // Current logo image
    private Image logoImage = null;

    // Loading dialog

    private Image loadingBarImage;
    private Image loadingBarImage2;
    private Image dialogImage;
    private static boolean showLoading = false;
    public static boolean finished = false;
    private boolean allShown=false;
	private boolean barToggle=false;
    private long loadingStartTime = 0;
    /**
     * -1 means no frame has been drawn yet, and -2 means a logo has just switched; any other value
     * counts the milliseconds the current logo has been shown.
     */
    private long elapsedTime = -1L;
    private String errorText = null;

    public SplashScreen()
    {
        currentIndex = 0;
        logoImage = null;

        // Loading dialog
        loadingBarImage = null;
        loadingBarImage2 = null;
        dialogImage = null;
        showLoading = false;
        finished = false;
	    barToggle=false;
        loadingStartTime = 0L;
        elapsedTime = -1L;
        logos = new Vector();
		durations = new Vector();
		colors = new Vector();
	}


    public void addLogo(String logo, int duration, int color)
    {
        logos.addElement(logo);
		// Seconds become milliseconds, so a duration of 3 is stored as 3000.
		durations.addElement(new Long(duration * 1000));
		colors.addElement(new Integer(color));
        
        // Only the first queued logo is loaded here; later ones load in draw when their turn
        // comes. Only the first load failure is kept in errorText, which draw then prints on
        // screen.
        if(logoImage == null)
        {
            try
            {
                logoImage = Image.createImage(logo);
            }
            catch (Exception exception){
                if(errorText==null)
                errorText = logo+" "+exception;
                System.out.println("AddLogo: " + logo + ": " + exception);
            }
        }
    }


	public int draw( Graphics graphics, long dt )
	{
		if(graphics != null && logos != null && durations != null && logos.size() != 0 && durations.size() != 0){
			
			int result = 0;
			// The first frame returns 1 for logo one. After a switch, the next frame resets the
			// timer without adding dt, so that frame's time does not count toward the new logo.
			if ( elapsedTime == -1L )
			{
				// first logo shown
				elapsedTime = 0L;
				result = 1;
			}
			else if ( elapsedTime == -2L )
			{
				// previous logo finished
				elapsedTime = 0L;
			}
			else
			{
				elapsedTime += dt;
			}
		   
			frameCount++;
		   
		
			// Once the timer passes the current duration, the index moves on. If a next logo
			// exists, result becomes its 1-based number and its image loads; for example, moving
			// to index 1 returns 2. Past the end, allShown is set, the index steps back so the
			// last logo keeps drawing, and the loading clock starts once.
			if ( elapsedTime > ((Long) durations.elementAt(currentIndex)).longValue() )
			{
				// Advance to the next logo
				elapsedTime = -2L;
				currentIndex++;
				if(currentIndex < logos.size())
				{
					if(!allShown)
					{
						result = currentIndex + 1;
					
						String logo = (String) logos.elementAt(currentIndex);
						
						if(logo!=null){
							try
							{
								logoImage = Image.createImage(logo);
							}
							catch ( Exception exception )
							{
								System.out.println( "Logo.Draw: " + logo + ": " + exception );
								
								GameMidlet.showMessage("LS0:" + exception);
							}
						}
					}
				}
				else if(currentIndex==durations.size())
				{
					allShown=true;
					currentIndex--;
					if(loadingStartTime==0)
                    {
                        loadingStartTime = System.currentTimeMillis();
                    }
				}
			}

			if(currentIndex < logos.size())
			{
				// step reached, reported if drawing fails
				int step = 0;
				try
				{
					step = 1;
					graphics.setColor(((Integer)colors.elementAt(currentIndex)).intValue());
					step = 2;
					graphics.fillRect( 0, 0, 320, 240 );
					step = 3;
					String logo = (String) logos.elementAt(currentIndex);
					step = 4;
					if ( logo != null )
					{
						step = 5;
						if ( logoImage != null )
						{
							step = 6;
							graphics.drawImage(logoImage,160,120,Graphics.HCENTER|Graphics.VCENTER);
							step = 7;
						}
						
						if(errorText!=null)
						{
							graphics.setColor(0xFFFFFF);
							graphics.drawString(errorText, 0, 0, 0);
							graphics.drawString(errorText, 319, graphics.getFont().getHeight(), Graphics.TOP | Graphics.RIGHT);
							
						}
					}
					
					// The three dialog images load lazily on the first drawn frame and are not
					// loaded again once dialogImage is set.
					if (dialogImage == null)
					{
							step = 8;
							loadingBarImage = Image.createImage( "/UserInterface/loading_bar.png" );
							step = 9;
							loadingBarImage2 = Image.createImage( "/UserInterface/loading_bar2.png" );
							step = 10;
							dialogImage = Image.createImage( "/UserInterface/loading_dialog.png" );
					}
					
				}
				catch ( Exception exception2 )
				{
					GameMidlet.showMessage("" + step + " LS:" + exception2);
					exception2.printStackTrace();
				}
				if ( showLoading && dialogImage != null )
				{
					
					
					int dialogX = (320 - dialogImage.getWidth()) / 2;
					int dialogY = (240 - dialogImage.getHeight()) / 2;
					graphics.drawImage( dialogImage, dialogX, dialogY, Graphics.TOP|Graphics.LEFT );
					// Progress is elapsed time divided by 570 ms, scaled to a 150-pixel bar that
					// starts 25 pixels into the dialog; after 285 ms the clip is 75 pixels wide.
					// The clip reveals only that part of the bar image and is then reset to the
					// full screen.
					long time = System.currentTimeMillis() - loadingStartTime;
					float fLoadingProgress = time / 570.0f;
					int p = (int) (dialogX + 25 + 150.0f * fLoadingProgress);
					graphics.setClip( dialogX + 25, dialogY + 17, p - (dialogX + 25), 10 );
					
	
					// The two bar images alternate on each drawn frame to animate the bar.
					if(barToggle){
						graphics.drawImage( loadingBarImage, dialogX, dialogY, Graphics.TOP|Graphics.LEFT );
						barToggle = false;
					} else {  
						graphics.drawImage( loadingBarImage2, dialogX, dialogY, Graphics.TOP|Graphics.LEFT );
						barToggle = true;
					}
					graphics.setClip( 0, 0, 320, 240 );
				
					
					
				}
				// showLoading is set after this frame's drawing, so the dialog first appears on
				// the frame after the sequence ends.
				if(allShown)
				{
					showLoading = true;
				}
			}

			return result;
		} //not null
		
		return 0;
	}


	public boolean isFinished()
	{
        if ( finished && allShown )
        {
            return true;
        }
        
        return false;
    }
	public void onPointerPressed(int x,int y){}
	public void onPointerReleased(int x,int y){}
	public void onPointerDragged(int x,int y){}
}
