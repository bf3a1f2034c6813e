/*
 * Holds one line of coloured text placed in viewport-relative units and draws it centred in its
 * box. The text can be split into two lines when it is too wide, or scrolled sideways. Sizes and
 * positions are fractions of the viewport and are multiplied by its size when used; shift and
 * scale move and resize the box around its centre. Scrolling is enabled only through fitToWidth,
 * after which each paint advances the scroll by the time since the previous paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel {

    private Layout viewport;

    /**
     * Top-left of the label box, as fractions of the viewport width and height.
     */
    float posX, posY;

    /**
     * Offset of the box centre in viewport fractions; it is added to the half-size offsets and
     * scaled along with them.
     */
    float shiftX, shiftY;

    /**
     * Box size in pixels, converted from viewport fractions in the constructor.
     */
    private float width, height;

    /**
     * Scale about the box centre; 1 keeps the box at its size.
     */
    float scale;

    int colorR;

    int colorG;

    int colorB;

    String text;

    private int fontSize;

    public boolean multiline = false;

    private Font font = null;
    /**
     * Clip width in pixels for scrolling; 0 leaves scrolling as it was in fitToWidth.
     */
    private int maxWidth;
    
    private boolean scrolling = false;
    private int textWidth;
    /**
     * Horizontal offset of the text inside the clip, moving between 8 and scrollLimit.
     */
    private int scrollOffset = 0;
    private int scrollLimit;
    private boolean scrollingLeft;
    private long scrollStart;

    public TextLabel(String string, Layout viewport, float width, float height,
                     Alignment alignment, int size) {
        this.viewport = viewport;
        this.width = width * this.viewport.getWidth();
        this.height = height * this.viewport.getHeight();

        scale = 1.0f;
        shiftX = 0;
        shiftY = 0;

        fontSize = size;

        text = new String(string);

        colorR = 0xff;
        colorG = 0xff;
        colorB = 0xff;

        // scale is 1 here, so every branch picks the bold style; size 16 gives the large font, 8
        // the small one, and any other size the medium one.
        if(fontSize == 16)
        	font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0) ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_LARGE);
        else if(fontSize == 8)
        	font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0) ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_SMALL);
        else
        	font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0) ? Font.STYLE_PLAIN : Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public final void fitToWidth(int maxWidth, int tolerance){
    	this.maxWidth = Math.max(0, maxWidth);
    	if(this.maxWidth > 0){
    		// Texts of 9 characters or fewer never start scrolling, whatever their width.
    		if(text != null && text.length() > 9){
    	    	textWidth = font.stringWidth(text);
    	    	scrolling = (textWidth > this.maxWidth);
    	    	if(scrolling){
    	    		scrollOffset = 8;
    	    		// Example: maxWidth 100 and textWidth 150 give scrollLimit = 100 - 150 - 8 =
    	    		// -58, so at that offset the text ends 8 pixels inside the clip's right edge.
    	    		scrollLimit = this.maxWidth - textWidth - 8;
    	    		scrollingLeft = true;
    	    		// Zero marks that no paint has run since scrolling was set up.
    	    		scrollStart = 0;
    	    	}
    		}
    	}
    }
    
    public final void setRed(int r, int g, int b) {
        colorR = 0xff;
        colorB = 0;
        colorG = 0;
    }

    public final void paint(Graphics canvas) {
        if (text != "") {
            float x = posX * viewport.getWidth(), y = posY * viewport.getHeight();
            float w = 0.5f * this.width, h = 0.5f * this.height;

            // Box corners after scaling about the centre (x + w, y + h) and shifting; with scale 1
            // and no shift they span x to x + 2w and y to y + 2h.
            float xmin = (x + w)
                             + ((-w + shiftX * viewport.getWidth()) * scale);
            float ymin = (y + h)
                             + ((-h + shiftY * viewport.getHeight()) * scale);
            float xmax = (x + w)
                             + ((w + shiftX * viewport.getWidth()) * scale);
            float ymax = (y + h)
                             + ((h + shiftY * viewport.getHeight()) * scale);

            int oldColor = canvas.getColor();
            canvas.setFont(font);
            canvas.setColor(this.colorR, this.colorG, this.colorB);

            int stringWidth = font.stringWidth(text), stringHeight;
            stringHeight = font.getHeight();
            try {
            	
              if(multiline){
            	// Text narrower than 320 pixels is drawn on one line, centred in the box.
            	if(font.stringWidth(text) < 320 )
            		canvas.drawString(text,(int) ((xmin + xmax - stringWidth) / 2.0), (int) ((ymin + ymax - stringHeight) / 2.0) - 3, 0);
            	else{
            		// Splits at the first space at or after the middle and draws both halves
            		// centred on x 160, the second one a font height lower.
            		int index1 = text.indexOf(' ', text.length()>>1);
            		if(index1 > 0){
            			String text1 = text.substring(0, index1);
            			if(font.stringWidth(text1) < 320){
            				//draw top to bottom
            				canvas.drawString(text1, 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3, Graphics.TOP|Graphics.HCENTER);
            				canvas.drawString(text.substring(index1+1), 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
            			}
            			else{
            				// If the first half is still 320 pixels or wider, the last space at or
            				// before the middle is tried instead.
            				index1 = text.lastIndexOf(' ', text.length()>>1);
                			if(index1 > 0){
                				canvas.drawString(text.substring(0, index1), 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3, Graphics.TOP|Graphics.HCENTER);
                				canvas.drawString(text.substring(index1+1), 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
                			}
                			else{
                				//no space before the middle: split at the first space after it
                				index1 = text.indexOf(' ', text.length()>>1);
                				canvas.drawString(text1, 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3, Graphics.TOP|Graphics.HCENTER);
                				canvas.drawString(text.substring(index1+1), 160, (int) ((ymin + ymax - stringHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP|Graphics.HCENTER);
                			}
            			}
            		}
            		else{
            			// With no space at or after the middle, the text is drawn on one line.
            			canvas.drawString(text,(int) ((xmin + xmax - stringWidth) / 2.0), (int) ((ymin + ymax - stringHeight) / 2.0) - 3, 0);
            		}
            	}
              }
              else{
               if(scrolling){
                if(scrollStart == 0){
                 //first frame only records the time
                 scrollStart = System.currentTimeMillis();
                }
                else{
                 long delta = System.currentTimeMillis() - scrollStart;
                 // A gap of more than 300 ms since the last paint counts as 50 ms, so the text
                 // does not jump after a pause.
                 if(delta > 300) delta = 50;
                 if(scrollingLeft){
                  // The step grows with the travel range: with scrollLimit -58 and 50 ms between
                  // paints, 50 * 66 / 2000 = 1 pixel, and the step is never less than 1.
                  scrollOffset -= (int)Math.max((delta * (-scrollLimit + 8) / 2000), 1);
                  if(scrollOffset  <= scrollLimit){
                    // Clamps at the end of travel and reverses direction; the other end is 8.
                    scrollOffset = scrollLimit;
                    scrollingLeft = false;
                  }
                 }
                 else{
                     scrollOffset += (int)Math.max((delta * (-scrollLimit + 8) / 2000), 1);
                     if(scrollOffset  >= 8){
                       scrollOffset = 8;
                       scrollingLeft = true;
                     }
                 }
                }
                
                int ty = (int) ((ymin + ymax - stringHeight) / 2.0) - 3;
                int xCentered = ((int)(xmin + xmax) >> 1);
                int x1 = xCentered - (maxWidth >> 1);
                // Clips to a maxWidth-wide strip centred on the box, then resets the clip to the
                // full 320 by 240 area rather than restoring the previous one.
                canvas.setClip(x1, ty, maxWidth, font.getHeight());
                canvas.drawString(text, x1 + scrollOffset, ty, 0);
                canvas.setClip(0, 0, 320, 240);
                // Records this paint's time for the next delta.
                scrollStart = System.currentTimeMillis();
                
               }
               else{
                canvas.drawString(text,(int) ((xmin + xmax - stringWidth) / 2.0), (int) ((ymin + ymax - stringHeight) / 2.0) - 3, 0);
               }
              }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            canvas.setColor(oldColor);
        }
    }

    /**
     * Ignores the box and its shift and scale: x is the horizontal centre of the text, and the
     * area starts at y.
     */
    public final void paintAligned(Graphics canvas, int x, int y, int areaHeight) {
        if (text != "") {

            int oldColor = canvas.getColor();
            canvas.setFont(font);
            canvas.setColor(this.colorR, this.colorG, this.colorB);
            // vertically centred in the given area
            canvas.drawString(text, x, y + (areaHeight - font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

            canvas.setColor(oldColor);

        }
    }
}
