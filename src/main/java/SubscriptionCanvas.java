/*
 * Runs a full-screen startup check on its own thread. After a short delay it posts the query part
 * of url to the server, shows the result, and then either launches the game or waits for the user
 * to exit. The thread that start2 starts drives a state machine held in the static state field: 1
 * is checking, 2 holds the message, 3 is failure, and 4 and 5 are launching. It repaints about
 * every 50 ms, while paint draws the message for the current state. Key and pointer input acts
 * only in the failure state, where it stops the loop and exits the app. Most fields are static, so
 * all instances share them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SubscriptionCanvas extends Canvas implements Runnable {

    /**
     * Loop flag for run, cleared to end the thread on launch or on exit.
     */
    private boolean running = false;

    private static int screenWidth, screenHeight;

    private static Font font;

    /**
     * Current step of the state machine; run advances it, and paint and keyPressed read it.
     */
    private static int state = 1;

    /**
     * Time at which the current timed state began, used for the delays in run.
     */
    private static long stateStart;

    private static boolean launched = false;

    /**
     * Key codes that close the app from the failure state; 35 is the character code of '#', which
     * matches the '#Exit' hint drawn in paint.
     */
    static int softKeyCode = -7;

    private static int hashKeyCode = 35;

    private static int exitKeyCode = 99999;

    /**
     * Address to query; any part after '?' is sent as the POST body instead of in the address. If
     * it is null, the exception is swallowed and the check counts as failed.
     */
    public static String url;

    private static boolean subscriptionValid = false;

    private static Thread thread;

    /**
     * Screen size is read here and again on each loop pass, so paint uses current dimensions.
     */
    public final void start2() {
        screenHeight = getHeight();
        screenWidth = getWidth();

        font = Font.getFont(0, 0, Font.SIZE_SMALL);
        running = true;
        thread = new Thread(this);
        thread.start();
        stateStart = System.currentTimeMillis();
    }

    public final void run() {
        while (running) {
            screenHeight = getHeight();
            screenWidth = getWidth();

            switch (state) {
                case 1: // Validating subscription
                    // The request is made only once 750 ms have passed since stateStart, and the
                    // checking message is drawn in the meantime.
                    if ((System.currentTimeMillis() - stateStart) > 750) {
                        try {
                            String baseUrl = url;
                            StringBuffer params = new StringBuffer();
                            // For a url of the form base?a=1, the text a=1 becomes the body and
                            // base is opened; without '?' the body is empty.
                            int index = baseUrl.indexOf('?');
                            if (index > -1) {
                                params.append(baseUrl.substring(index + 1));
                                baseUrl = baseUrl.substring(0, index);
                            }

                            HttpConnection connection = (HttpConnection) Connector
                                    .open(baseUrl);
                            connection.setRequestMethod(HttpConnection.POST);
                            connection.setRequestProperty("Content-Type",
                                                          "application/x-www-form-urlencoded");
                            connection.setRequestProperty("Connection", "close");

                            DataOutputStream os = new DataOutputStream(
                                    connection.openOutputStream());
                            // getBytes() encodes the body with the platform default encoding.
                            os.write(params.toString().getBytes());

                            // Any status other than HTTP 200 leaves the subscription invalid.
                            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                                StringBuffer reply = new StringBuffer();
                                DataInputStream is = new DataInputStream(
                                        connection.openInputStream());
                                long len = connection.getLength();

                                int ch;
                                // With an unknown length (-1) nothing is read and the reply stays
                                // empty, which counts as invalid. Otherwise up to len bytes are
                                // read one at a time, each taken as a character. If the stream
                                // ends early, the inner loop drains it and later iterations append
                                // nothing.
                                if (len != -1) {
                                    for (int i = 0; i < len; i++) {
                                        if ((ch = is.read()) != -1) {
                                            reply.append((char) ch);
                                        } else {
                                            while ((ch = is.read()) != -1) {
                                                reply.append((char) ch);
                                            }
                                        }
                                    }
                                }
                                is.close();

                                // Valid only when the whole reply equals one fixed string.
                                if (!"X".equals(reply.toString())
                                        && "S20500101".equals(reply.toString()))
                                    subscriptionValid = true;
                                else
                                    subscriptionValid = false;

                            } else
                                subscriptionValid = false;

                        } catch (Exception e) {
                        }

                        // Reached after success, failure or any exception, so the check always
                        // moves on to state 2; after an exception subscriptionValid keeps its
                        // previous value, which starts as false.
                        stateStart = System.currentTimeMillis();
                        state = 2;
                    }
                    break;
                case 2: // Display based on validation
                    // State 2 holds the checking message for 3 more seconds. An invalid result
                    // goes to state 3, which run never leaves, so only keyPressed can end it.
                    if ((System.currentTimeMillis() - stateStart) > 3000) {
                        if (subscriptionValid) {
                            state = 4;
                            // stateStart is reset only on the valid path because state 3 has no
                            // timer.
                            stateStart = System.currentTimeMillis();
                        } else
                            state = 3;
                    }
                    break;
                case 4: // Wait 3s, then go to app
                    if ((System.currentTimeMillis() - stateStart) > 3000) {
                        state = 5;
                    }
                    break;
                case 5: // Launch Application
                    // Clearing running makes this the last pass: launchGame is called once, then
                    // the final repaint and sleep run and the loop exits.
                    running = false; // End repaints

                    // Launch main game
                    GameMidlet.instance.launchGame();
                    break;
                default:
                    break;
            }

            repaint();
            try {
                Thread.sleep(50);
            } catch (Exception ex) {
            }
        }
        // Clears the shared thread reference once the loop has ended.
        thread = null;
    }

    public final void paint(Graphics canvas) {
        // Clears the whole screen to black before the state's message is drawn in white.
        canvas.setClip(0, 0, screenWidth, screenHeight);
        canvas.setColor(0);
        canvas.fillRect(0, 0, screenWidth, screenHeight);

        canvas.setColor(0xffffff);
        switch (state) {
            case 1:
                drawWrappedText(canvas, "Validating subscription", 0, 0,
                                screenWidth, screenHeight, 0xffffff,
                                Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 2:
                drawWrappedText(canvas, "Validating subscription", 0, 0,
                                screenWidth, screenHeight, 0xffffff,
                                Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 3:
                drawWrappedText(canvas, "Invalid subscription\nPlease go to your\naccount to renew", 0, 0,
                                screenWidth, screenHeight, 0xffffff,
                                Graphics.VCENTER | Graphics.HCENTER);
                // Only the failure state shows the exit hint, placed in the bottom-right corner
                // that pointerPressed treats as the soft key.
                canvas.drawString("#Exit", screenWidth - 3, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 4:
                drawWrappedText(canvas, "Launching application", 0, 0,
                                screenWidth, screenHeight, 0xffffff,
                                Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 5:
                drawWrappedText(canvas, "Launching application", 0, 0,
                                screenWidth, screenHeight, 0xffffff,
                                Graphics.VCENTER | Graphics.HCENTER);
                break;
        }

    }

    /**
     * Splits text into lines at spaces and '\n' so that each line fits the width w, then draws
     * them centred horizontally in w and vertically in h. wordSt marks the start of the current
     * line, wordEn the position just after the last word that fits, and i2 the next newline. Lines
     * are spaced 5 pixels beyond the font height, and any exception skips the rest of the drawing.
     */
    private static void drawWrappedText(Graphics canvas, String text, int x,
                                        int y, int w, int h, int color,
                                        int anchor) {
        try {
    		int wrapW = w;
            String str = text;
            int len    = text.length();
            int maxIdx = len;
            int wordSt = 0;
            int wordEn = wordSt;
            
            Vector wrappedLines = new Vector();
            
            int i1 = 0;
            int i2 = str.indexOf("\n", i1);
            
            while(wordSt < len){
                 if(wordEn < maxIdx){
                      // check for the next word
                      int nEn = str.indexOf(" ", wordEn);
                      if(nEn == -1)
                           nEn = maxIdx - 1;
                      
                      // When the next newline comes before the next space, the text up to the
                      // newline becomes a line; if that segment is too wide, the words that fit
                      // are split off first.
                      if(i2 != -1 && nEn > i2){
                           // newline takes us past the next word end
                           // test against newline
                           int tLen = font.stringWidth(str.substring(wordSt, i2));
                           if(tLen > wrapW){
                                // wordEn - 1 drops the trailing space after the last word that
                                // fit.
                                wrappedLines.addElement(str.substring(wordSt, wordEn - 1));
                                wordSt = wordEn;
                           }
                           
                           wrappedLines.addElement(str.substring(wordSt, i2));
                           wordSt = i2 + 1;
                           wordEn = wordSt;
                           
                           i1 = i2 + 1;
                           i2 = str.indexOf("\n", i1);
                      } else {
                           // check for wrapping
                           nEn = str.indexOf(" ", wordEn);
                           if(nEn == -1)
                                nEn = maxIdx - 1;
                           int tLen = font.stringWidth(str.substring(wordSt, nEn));
                           // If adding the next word makes the line too wide, the words so far
                           // become a line and the next line starts at that word; otherwise the
                           // word is taken and wordEn moves past its space.
                           if(tLen > wrapW){
                                wrappedLines.addElement(str.substring(wordSt, wordEn - 1));
                                wordSt = wordEn;
                           } else
                                wordEn = nEn + 1;
                      }
                 } else {
                      // end of string
                      wrappedLines.addElement(str.substring(wordSt, wordEn));
                      // Ends the loop because wordEn has reached the end of the text.
                      wordSt = wordEn;
                 }
            }
            int textHeight = font.getHeight() + 5;
        	int bh = wrappedLines.size() * textHeight;
            int tx = 0;
            int ty = 0;
    
            // Example: 3 lines with a 14-pixel font in a height of 240 give bh = 3 * 19 = 57 and
            // ty = (240 - 57) >> 1 = 91.
            ty = (h - bh) >> 1;
    
            tx = w >> 1;
            
            for (int i = 0; i < wrappedLines.size(); ++i) {
                String line = (String) wrappedLines.elementAt(i);
                canvas.setColor(color);
                canvas.drawString(line, tx, ty, Graphics.TOP
                        | Graphics.HCENTER);
                ty += textHeight;
            }
        } catch (Exception e) {
        }
    }

    public final void keyPressed(int aKeyCode) {
        if (state == 3) {
            // Keys act only in the failure state; presses in any other state are ignored.
            if (aKeyCode == softKeyCode || aKeyCode == hashKeyCode || aKeyCode == exitKeyCode) {
            	running = false;
            	GameMidlet.instance.exitApp();
            }
        }
    }
    
    protected final void pointerPressed(int x, int y){
        // A tap within 50 pixels of the right edge and 20 pixels of the bottom acts as the soft
        // key, which covers the '#Exit' corner.
        if (x > getWidth() - 50) {  
            if (y > getHeight() - 20) {
                keyPressed(softKeyCode);
            }
        }
    }
}
