import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for all UI screens. It loads a layout file of background, buttons and overlays, and runs
 * the shared pointer hit testing. Subclasses override the empty hooks.
 */
public class BaseScreen
{
  Layout game;
  Constants manager;
  Vector buttons, overlays;
  Button activeButton, hitButton;
  Image background; 
  /**
   * Button and overlay coordinates are fractions of the screen, 0 to 1. Hit and overlay sizes are
   * stored as half extents around the centre.
   */
  private float height, width, minX, maxX, minY, maxY;
  //flags
  ScreenMode screenType;

  /**
   * The lists start empty, so a screen whose layout fails to load still draws and hit-tests
   * without errors.
   */
  public BaseScreen()
  {
    minX = 0.0f;
    maxX = 0.0f;
    minY = 0.0f;
    maxY = 0.0f;
    game = null;
    activeButton = null;
    manager = null;
    background = null;
    buttons = new Vector();
    overlays = new Vector();
  }

  /*****************************************************************************
   * Function   : init
   * Description: initialisation of the base UI screen class
   * Parameters : fileName, Layout, m_manager, screenName
   * Returns    : nil
   ****************************************************************************/
  public void init(String fileName, Layout parent, Constants m_manager, String screenName)
  {
    // Exceptions are printed rather than thrown, so the caller always gets a screen object, even
    // with an empty layout.
    try
    {
      game = parent;
      manager = m_manager;
      //load screen INI page
      loadLayout(fileName);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
    /*****************************************************************************
   * Function   : loadLayout
   * Description: reads the screen description (background, buttons, overlays)
   * Parameters : file name
   * Returns    : true
   ****************************************************************************/
  private boolean loadLayout(String fileName)
  {
    // Class.getResourceAsStream returns null when the path is not in the jar.
    InputStream is = getClass().getResourceAsStream(fileName);
    KXmlParser xmlTree = new KXmlParser();
    try
    { 
            xmlTree.setInput(is, null); //initialisation always from the stream   
    }
    catch (XmlPullParserException e)
    {
            e.printStackTrace();
    }       
    //store scale values
    width = 1.0f;
    height = 1.0f;
    String bkg = null;
    String tagName = null, attName = null;
    StringBuffer name = new StringBuffer();
    try
    {            
      //read in the root attributes.
      xmlTree.next();
      // The root tag name is kept to detect the end of the document in the group loop below.
      tagName = xmlTree.getName();
     
      for (int i = 0; i < xmlTree.getAttributeCount(); i++)
      {
        attName = xmlTree.getAttributeName(i);
        if (attName.compareTo("image") == 0)
        {
          String image = xmlTree.getAttributeValue(i);
          // Image names in layout files are relative to /UserInterface/.
          name.append("/UserInterface/");
          name.append(image);
          bkg = name.toString();
          name.delete(0, name.length());
        }
        else if (attName.compareTo("centerx") == 0)
        {
          // parsed, the value is not used
          Float.parseFloat(xmlTree.getAttributeValue(i));
        }
        else
        if (attName.compareTo("centery") == 0)
        {
          // parsed, the value is not used
          Float.parseFloat(xmlTree.getAttributeValue(i));
        }
        else
        if (attName.compareTo("width") == 0)
        {
          float srcW = Float.parseFloat(xmlTree.getAttributeValue(i));
          width = srcW;
        }
        else
        if (attName.compareTo("height") == 0)
        {
          float srcH = Float.parseFloat(xmlTree.getAttributeValue(i));
          height = srcH;
        }
        else
        if (attName.compareTo("orientation") == 0)
        {
          // orientation is ignored
        }
        else
        if (attName.compareTo("type") == 0)
        {
          String typeName = xmlTree.getAttributeValue(i);
          if (typeName.compareTo("popup") == 0)
          {
            screenType = ScreenMode.POPUP;
          }
          else if (typeName.compareTo("overlay") == 0)
          {
            screenType = ScreenMode.OVERLAY;
          }
          else
          { 
            screenType = ScreenMode.NORMAL;
          }
        }
      }
    }
    catch (XmlPullParserException e)
    {
            e.printStackTrace();
    }
    catch (IOException ee)
    {
            ee.printStackTrace();
    }
    catch (Exception eee)
    {
            eee.printStackTrace();
    }
    //adjust final width, height
    width *= 0.5f;
    height *= 0.5f;
    
    try
    {
      xmlTree.next();
      // Each top-level group is read until the parser is back at the root tag. Groups other than
      // Buttons and Overlays are stepped over.
      while (tagName.compareTo(xmlTree.getName()) != 0 && xmlTree.getEventType() != XmlPullParser.END_TAG)
      {
        String groupName = xmlTree.getName();
        if (groupName.compareTo("Buttons") == 0)
        {
          //group found
          int itemDepth = xmlTree.getDepth();
          xmlTree.next(); //get first item
          while (xmlTree.getDepth() > itemDepth)
          {
            int baseItemDepth = xmlTree.getDepth();
            // The Button reads its own attributes from the current element. Nested elements inside
            // it become toggle buttons linked to this base button.
            Button button = new Button(game, xmlTree, null);
            xmlTree.next(); //get first element of base button
            while (xmlTree.getDepth() > baseItemDepth)
            {
              if (xmlTree.getEventType() == XmlPullParser.START_TAG)
              { 
                Button toggleBtn = new Button(game, xmlTree, button);
                // Toggle buttons are added before their base button, so the hit loops test them
                // first and they win where the two overlap.
                buttons.addElement(toggleBtn);
              }
              xmlTree.next(); //next
            }
            buttons.addElement(button);
            xmlTree.next(); //next item
          }
        }
        else if (groupName.compareTo("Overlays") == 0)
        {
          int depth = xmlTree.getDepth();
          xmlTree.next(); //get first item
          while (xmlTree.getDepth() > depth)
          {
            // Only element starts become overlays. Other events inside the group are skipped by
            // the next() below.
            if (xmlTree.getEventType() == XmlPullParser.START_TAG) //otherwise not item in list!
            {
              //create the item in memory and attach
              ImageWidget iw = new ImageWidget();
              // The default tint is white, 255 in each channel.
              Color c = new Color();
              c.setRed(255);
              c.setGreen(0xff);
              c.setBlue(0xff);
              iw.color = c;
              iw.width = 0.0f;
              iw.height = 0.0f;
              iw.name = xmlTree.getName();
              iw.hidden = false;
              String tempName = null;
              //get attributes of this overlay
              for (int i = 0; i < xmlTree.getAttributeCount(); i++)
              {
                attName = xmlTree.getAttributeName(i);
                if (attName.compareTo("image") == 0)
                {
                  name.append("/UserInterface/");
                  name.append(xmlTree.getAttributeValue(i));
                  tempName = name.toString();
                  name.delete(0, name.length());
                }
                else
                if (attName.compareTo("centerx") == 0)
                { 
                  iw.centerX = Float.parseFloat(xmlTree.getAttributeValue(i));
                }
                else
                if (attName.compareTo("centery") == 0)
                { 
                  iw.centerY = Float.parseFloat(xmlTree.getAttributeValue(i));
                }
                else
                if (attName.compareTo("width") == 0)
                { 
                  //it is assumed a width or height of "0" both indicates no resize
                  iw.width = Float.parseFloat(xmlTree.getAttributeValue(i));
                }
                else
                if (attName.compareTo("height") == 0)
                { 
                  //it is assumed a width or height of "0" both indicates no resize
                  iw.height = Float.parseFloat(xmlTree.getAttributeValue(i));
                }
                else
                if (attName.compareTo("isHidden") == 0)
                { 
                  String visible = xmlTree.getAttributeValue(i);
                  iw.hidden = (visible.compareTo("yes") == 0);
                }
              }
              //check if an image was used for this item
              if (tempName != null)
              {
                //load image and store
                try
                {
                  iw.image = Image.createImage(tempName); //load image
                }
                catch (Exception e)
                { 
                  e.printStackTrace();
                }
              }
              // A width or height of 0.001 or less clears both, so an overlay is either sized in
              // both axes or not resized at all.
              if ((iw.width <= 0.001f) || (iw.height <= 0.001f))
              { 
                iw.width = 0.0f;
                iw.height = 0.0f;
              }
              // Stored as half extents. Example: a width of 0.4 is kept as 0.2.
              iw.width *= 0.5f;
              iw.height *= 0.5f;
              overlays.addElement(iw);
            }
            xmlTree.next();  //get next item
          }
        }
        else
        {
          xmlTree.skipSubTree(); // to the group's end tag
        }
        xmlTree.next(); // step out of group
      }
    }
    catch (XmlPullParserException e)
    {
            e.printStackTrace();
    }
    catch (IOException ee)
    {
            ee.printStackTrace();
    }
    catch (Exception eee)
    {
            eee.printStackTrace();
    }
    if ( bkg != null)
    {
      try
      {
        // Default.png is not loaded again. The shared defaultBackground image is reused instead.
        if (bkg.equals("/UserInterface/Default.png"))
        {
          background = game.defaultBackground;
        }
        else
        {
          background = Image.createImage( bkg);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    //adjust final width, height
    width *= 0.5f;
    height *= 0.5f;
    System.gc();
    try
    { 
      // Closing errors are ignored, including a null stream from a missing resource.
      is.close();
    }
    catch (Exception e)
    {
    } 
    return true;
  }    
  /*****************************************************************************
   * Function   : release
   * Description: Nothing is done. Empty function
   * Parameters : nil
   * Returns    : nil
   ****************************************************************************/
  public void release() 
  {
  }
  /*****************************************************************************
   * Function   : onActivated
   * Description: Nothing is done. Empty function
   * Parameters : nil
   * Returns    : nil
   ****************************************************************************/
  public void onActivated()
  {
  }
  /*****************************************************************************
   * Function   : drawBackground
   * Description: draws the background image or black screen on the canvas
   * Parameters : graphics
   * Returns    : nil
   ****************************************************************************/
  public final void drawBackground(Graphics g){
	  // Nothing is drawn until the game canvas exists.
	  if( GameMidlet.gameCanvas != null){
			if( background != null){
				g.setGrayScale( 255);
				// Centred on the fixed 320x240 area.
				g.drawImage(background, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
			}else{
				g.setColor(0, 0, 0);
				// With no background image, the fixed 320x240 area is cleared to black.
				g.fillRect(0, 0, 320, 240);
			}
	  }
  }
  /*****************************************************************************
   * Function   : drawButtons
   * Description: draws the screen ui buttons on the canvas
   * Parameters : graphics, float timestep
   * Returns    : nil
   ****************************************************************************/
  public void drawButtons(Graphics g, float timeStep)
  {
    for (int i = 0; i < buttons.size(); i++)
    {
       Button btn = (Button) buttons.elementAt(i);
       btn.render(g, timeStep);
    }
  }
  /*****************************************************************************
   * Function   : drawOverlays
   * Description: draws the overlays on the canvas
   * Parameters : graphics
   * Returns    : nil
   ****************************************************************************/
  public void drawOverlays(Graphics g)
  {
     if (!overlays.isEmpty())
     {
        int size = overlays.size();
        for (int i = 0; i < size; i++)
        {
           ImageWidget iw = (ImageWidget) overlays.elementAt(i);
           if (iw.hidden != true)
           {
              if (iw.image != null)
              {
                //get the position - x and y from the relative centre
                int iwX = (int) (320.0F * iw.centerX);
                int iwY = (int) (240.0F * iw.centerY);
                g.drawImage(iw.image, iwX, iwY, Graphics.HCENTER | Graphics.VCENTER);
              }
           }
        }
     }
  }
  /*****************************************************************************
   * Function   : draw
   * Description: Draw the UI on the canvas of the hand held unit
   * Parameters : graphics, float timestep
   * Returns    : nil
   ****************************************************************************/
  public void draw(Graphics g, float timeStep)
  {
     //back ground draw
	 if(screenType != ScreenMode.OVERLAY) {
		 // Screens of the overlay type skip the background, so whatever is under them stays
		 // visible. Overlays are drawn after the buttons and so end up on top.
		 drawBackground(g);
	 }
     //draw buttons
     drawButtons(g, timeStep);
     //overlays
     drawOverlays(g);
  }

  public void onDeactivated() {}
    
  public void onPointerOutside(PointerEvent pointer) {}
  
  /*****************************************************************************
   * Function   : onPointerPressed
   * Description: screen touch(pressed) event for the UI buttons and the soft key areas
   * Parameters : the pointer
   * Returns    : nil
   ****************************************************************************/
  public void onPointerPressed(PointerEvent pointerEvent)
  {
    try
    {
      PointF touch = new PointF(pointerEvent.x, pointerEvent.y);

      // hitButton is remembered until the next press. onPointerReleased compares against it to
      // decide whether a tap fires.
      hitButton = null;
      // Touch is normalised to the screen size, matching the fractional button coordinates.
      touch.x /= game.getWidth();
      touch.y /= game.getHeight();
      activeButton = null;
      for (int i = 0; i < buttons.size(); i++)
      {
        Button btn = (Button) buttons.elementAt(i);
        minX = btn.x - btn.hitHalfWidth;
        maxX = btn.x + btn.hitHalfWidth;
        minY = btn.y - btn.hitHalfHeight;
        maxY = btn.y+ btn.hitHalfHeight;
        // Only the first visible, unpressed, fully opaque button (alpha at least 0.999) under the
        // touch is taken. Later overlapping buttons are cleared.
        if ((touch.x >= (btn.x - btn.hitHalfWidth)) && (touch.x <= (btn.x + btn.hitHalfWidth)) && (touch.y >= (btn.y - btn.hitHalfHeight)) && (touch.y <= (btn.y + btn.hitHalfHeight)))
        {
          if (( btn.hidden != true) && ( btn.pressed != true) && ( btn.fade >= 0.999f))
          {
            if (hitButton == null)
            {
              hitButton = btn;
              activeButton = btn;
              if ((btn.pressSelector != null))
              {
                onButtonDown(btn, pointerEvent);
              }
              if ((btn.toggleable == true))
              {
                btn.toggled = true;
              }
              btn.state = ButtonState.PRESSED;
            }
          }
        }
        // Every button other than the one hit is reset, including buttons tested before the hit.
        if ( btn != hitButton)
        {
          //clear
          btn.toggled = false;
          btn.state = ButtonState.NORMAL;
        }          
      }
      if (hitButton == null)
      {
        // Soft key areas are checked only when no button was hit, using the same 1.5-icon-size
        // bounds as the release handler.
        if (((pointerEvent.x >= game.leftSoftKey.x - game.softKeyIcon.getWidth()*3/2) && (pointerEvent.x < game.leftSoftKey.x + game.softKeyIcon.getWidth()*3/2)) && ((pointerEvent.y >= game.leftSoftKey.y - game.softKeyIcon.getHeight()*3/2) && (pointerEvent.y < game.leftSoftKey.y + game.softKeyIcon.getHeight()*3/2)))
        {
          // The key value is visible only during onPointerOutside and is then reset to 0.
          FrameTimer.pressedKeys = 2097152;
          onPointerOutside(pointerEvent);
          FrameTimer.pressedKeys = 0;
        }
        else
        {
          if (((pointerEvent.x >= game.rightSoftKey.x - game.softKeyIcon.getWidth()*3/2) && (pointerEvent.x < game.rightSoftKey.x + game.softKeyIcon.getWidth()*3/2)) && ((pointerEvent.y >= game.rightSoftKey.y - game.softKeyIcon.getHeight()*3/2) && (pointerEvent.y < game.rightSoftKey.y + game.softKeyIcon.getHeight()*3/2)))
          {
            FrameTimer.pressedKeys = 4194304;
            onPointerOutside(pointerEvent);
            FrameTimer.pressedKeys = 0;
          }
        }
      }
      // Called after every press so that subclasses can react.
      onDeactivated(); //derived classes can override
    }
    catch(Exception ie)
    {
        ie.printStackTrace();
    }
  }
  
  /*****************************************************************************
   * Function   : onPointerDragged
   * Description: dragged event for the UI buttons
   * Parameters : the pointer
   * Returns    : nil
   ****************************************************************************/
  public void onPointerDragged(PointerEvent pointerEvent)
  {
    try
    {
       PointF touch = new PointF(pointerEvent.x, pointerEvent.y);
       touch.x /= game.getWidth();
       touch.y /= game.getHeight();
       //has a button been pressed already?
       if ( activeButton != null) 
       {
         minX = activeButton.x - activeButton.hitHalfWidth;
         maxX = activeButton.x + activeButton.hitHalfWidth;
         minY = activeButton.y - activeButton.hitHalfHeight;
         maxY = activeButton.y + activeButton.hitHalfHeight;
         if ((touch.x < minX) || (touch.x > maxX) || (touch.y < minY) || (touch.y > maxY))
         {
           if (( activeButton.hidden != true) && ( activeButton.pressed != true) && ( activeButton.fade >= 0.999f))
           {
             // The exit callback runs only for buttons with an exit selector, but the button's
             // state is reset either way.
             if (( activeButton.exitSelector != null))
             {
               onButtonUp( activeButton, pointerEvent);
             }
           }
           activeButton.state = ButtonState.NORMAL;
           activeButton = null;
         }
      }
      //if do we not have an active button lets check all buttons and see if we hit any
      if (activeButton == null)
      {
        //loop through all buttons to check if touch hits any
        for (int i = 0; i < buttons.size(); i++)
        {
          Button btn = (Button) buttons.elementAt(i);
          if ((touch.x >= (btn.x - btn.hitHalfWidth)) && (touch.x <= (btn.x + btn.hitHalfWidth)) && (touch.y >= (btn.y - btn.hitHalfHeight)) && (touch.y <= (btn.y + btn.hitHalfHeight)))
          { //top left (x1,y1), bottom right (x2, y2) so lets see if our touch has hit it
            if (( btn.hidden != true) && ( btn.pressed != true) && ( btn.fade >= 0.999f))
            {
              // A drag only takes back the button hit on the press. Dragging onto any other button
              // does not select it.
              if ( btn == hitButton)
              {
                activeButton = btn;
              }
              if ( activeButton != null)
              {
                activeButton.state = ButtonState.PRESSED;
              }
            }
          }
        }
      }
      onDeactivated(); //derived classes can override
    }
    catch(Exception ie)
    {
          ie.printStackTrace();
    }
  }

  /*****************************************************************************
   * Function   : onPointerReleasedOutside
   * Description: pointer released outside the canvas or on a soft key area
   * Parameters : the pointer
   * Returns    : nil
   * Notes      : Actually here is nothing done
   ****************************************************************************/
  public void onPointerReleasedOutside(PointerEvent pointerEvent)
  {
  }
  /*****************************************************************************
   * Function   : onButtonDown
   * Description: BUTTON PRESSED OVERRIDE FUNCTION, USED BY DERIVED CLASSES
   * Parameters : the button and the pointer
   * Returns    : nil
   ****************************************************************************/
  public void onButtonDown(Button btn, PointerEvent pointerEvent)
  {
  }
    /*****************************************************************************
   * Function   : onButtonUp
   * Description: BUTTON UP OVERRIDE FUNCTION, USED BY DERIVED CLASSES
   * Parameters : the button and the pointer
   * Returns    : nil
   ****************************************************************************/
  public void onButtonUp(Button btn, PointerEvent pointerEvent)
  {
  }
  /*****************************************************************************
   * Function   : onButtonTap
   * Description: BUTTON TAPPED OVERRIDE FUNCTION, USED BY DERIVED CLASSES
   * Parameters : the button and the pointer
   * Returns    : nil
   ****************************************************************************/
  public void onButtonTap(Button btn, PointerEvent pointerEvent)
  {
  }
  /*****************************************************************************
   * Function   : update
   * Description: updates all buttons
   * Parameters : float time step
   * Returns    : nil
   ****************************************************************************/
  public void update(float timeStep)
  {
    // Buttons are updated in list order, toggle buttons before their base button.
    for (int i = 0; i < buttons.size(); i++)
    {
       Button btn = (Button) buttons.elementAt(i);
       btn.update(timeStep);
    }
  }
}
