/*
 * Builds a menu button from the attributes of the parser's current XML element, loads its images
 * from the /UserInterface/ resource folder, and maps known English captions to entries of
 * GameMidlet.stringTable. A button with a parent is a child whose centerX and centerY are offsets
 * from the parent's centre. update slides the child between the parent's centre and that offset as
 * fade moves between 0 and 1, following parent.collapsed. render picks an image from state,
 * disabled and toggled, draws it centred on a 320 by 240 screen, then draws the label. update
 * should run before render in each frame so that x, y and the label placement are current.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;

public final class Button {

    public Button() {
    }

    /**
     * Every attribute comes from the element the parser is positioned on, so the caller must have
     * advanced it to a start tag first. A malformed number in any numeric attribute throws
     * NumberFormatException out of the constructor. parent is used only for positions, visibility
     * and collapse state.
     */
    public Button(Layout layout, KXmlParser attrs, Button parent) {
        this.parent = parent;
        this.layout = layout;
        centerX = 0.0f;
        centerY = 0.0f;
        halfWidth = 0.0f;
        halfHeight = 0.0f;
        x = 0.0f;
        y = 0.0f;
        // Starts fully shown. For a child of a collapsed parent, update then lowers fade by s /
        // 0.2 per call, so s = 0.05 removes 0.25 each call and reaches 0 after four calls.
        fade = 1.0f;
        pressScale = 1.0f;
        image = null;
        disabledImage = null;
        toggleImage = null;
        hitHalfWidth = 0.0f;
        hitHalfHeight = 0.0f;
        state = ButtonState.NORMAL;
        animationType = AnimationType.NORMAL;
        pressSelector = null;
        releaseSelector = null;
        toggleSelector = null;
        exitSelector = null;
        label = null;
        hidden = false;
        disabled = false;
        // Children of this button read this flag in update, so they fade out until it is cleared.
        collapsed = true;
        fadeAnimation = false;
        translateAnimation = true;
        toggled = false;
        toggleable = false;
        offsetY = 0.0f;
        label = null;
        labelAlignment = Alignment.CENTER;
        labelOffsetX = 0.0f;
        labelOffsetY = 0.0f;
        labelFontSize = 8;
        labelWidth = 0.05f;
        labelHeight = 0.057f;
        labelColor = new Color();
        labelColor.setRed(0);
        labelColor.setGreen(0);
        labelColor.setBlue(0);
        String pressSelectorName = null;
        String releaseSelectorName = null;
        String exitSelectorName = null;
        String imagePath = null;
        String imagePressedPath = null;
        String imageDisabledPath = null;
        String imageSelectionPath = null;
        String imageTogglePath = null;
        String labelText = null;
        float hitZone_Expand = 0.0f;
        // name is the element's tag name, not an attribute.
        name = attrs.getName();
        // Keys are matched exactly and case-sensitively. An unknown key matches no branch and is
        // skipped. A repeated key overwrites the earlier value.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String value;
            String key = attrs.getAttributeName(i);
            if (key.compareTo("centerx") == 0) {
                centerX = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("centery") == 0) {
                centerY = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("width") == 0) {
                // The full width is stored here and halved after the loop, so width 0.2 becomes a
                // half extent of 0.1.
                halfWidth = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("height") == 0) {
                halfHeight = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("expandHitRegion") == 0) {
                // Added to both half extents after halving, so width 0.2 with expandHitRegion 0.01
                // gives hitHalfWidth 0.11 while the drawn size is unchanged.
                hitZone_Expand = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("image") == 0) {
                imagePath = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("pressedImage") == 0) {
                imagePressedPath = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("disabledImage") == 0) {
                imageDisabledPath = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("selectionImage") == 0) {
                imageSelectionPath = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("toggleImage") == 0) {
                imageTogglePath = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("pressSelector") == 0) {
                pressSelectorName = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("releaseSelector") == 0) {
                releaseSelectorName = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("exitSelector") == 0) {
                exitSelectorName = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("labelText") == 0) {
                labelText = attrs.getAttributeValue(i);
                continue;
            }
            if (key.compareTo("labelFontSize") == 0) {
                labelFontSize = Integer.parseInt(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("labelWidth") == 0) {
                labelWidth = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("labelHeight") == 0) {
                labelHeight = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("labelOffsetX") == 0) {
                labelOffsetX = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            if (key.compareTo("labelOffsetY") == 0) {
                labelOffsetY = Float.parseFloat(attrs.getAttributeValue(i));
                continue;
            }
            // click sound and label color attributes are ignored
            if (key.compareTo("clickSound") == 0) {
                continue;
            }
            // The prefix and suffix tests skip any key that starts with clickSound and ends with
            // the given suffix, not just one fixed name.
            if (key.startsWith("clickSound") && key.endsWith("Volume")) {
                continue;
            }
            if (key.startsWith("clickSound") && key.endsWith("PitchVariance")) {
                continue;
            }
            if (key.startsWith("clickSound") && key.endsWith("VolumeVariance")) {
                continue;
            }
            if (key.compareTo("labelColor") == 0) {
                continue;
            }
            if (key.compareTo("labelAlignment") == 0) {
                value = attrs.getAttributeValue(i);
                // Only the exact values left and right are recognised; every other value,
                // including an empty one, centres the label.
                if (value.compareTo("left") == 0) {
                    labelAlignment = Alignment.LEFT;
                } else if (value.compareTo("right") == 0) {
                    labelAlignment = Alignment.RIGHT;
                } else {
                    labelAlignment = Alignment.CENTER;
                }
                continue;
            }
            if (key.compareTo("fadeAnimation") == 0) {
                // Only the exact lowercase value yes turns the flag on; yes in any other case, or
                // any other text, turns it off.
                fadeAnimation = attrs.getAttributeValue(i).compareTo("yes") == 0;
                continue;
            }
            if (key.compareTo("translateAnimation") == 0) {
                translateAnimation = attrs.getAttributeValue(i).compareTo("yes") == 0;
                continue;
            }
            if (key.compareTo("scaleWhenPressed") == 0) {
                attrs.getAttributeValue(i).compareTo("yes");
                continue;
            }
            if (key.compareTo("animationType") == 0) {
                // Any value other than scale, including a missing one, leaves the type NORMAL.
                animationType = attrs.getAttributeValue(i).compareTo("scale") == 0 ? AnimationType.SCALE : AnimationType.NORMAL;
            }
        }
        // An empty attribute value is treated as absent, so no load is tried with the bare folder
        // path.
        if (imagePath != null && imagePath.length() == 0) {
            imagePath = null;
        }
        if (imagePressedPath != null && imagePressedPath.length() == 0) {
            imagePressedPath = null;
        }
        if (imageDisabledPath != null && imageDisabledPath.length() == 0) {
            imageDisabledPath = null;
        }
        if (imageSelectionPath != null && imageSelectionPath.length() == 0) {
            imageSelectionPath = null;
        }
        if (imageTogglePath != null && imageTogglePath.length() == 0) {
            imageTogglePath = null;
        }
        // Converts the parsed full sizes into half extents, as the hit zone below expects.
        halfWidth *= 0.5f;
        halfHeight *= 0.5f;
        pressSelector = pressSelectorName;
        releaseSelector = releaseSelectorName;
        // No attribute sets this, so it is always null after construction.
        toggleSelector = null;
        exitSelector = exitSelectorName;
        try {
            // Image.createImage throws IOException when the resource is missing. The catch then
            // skips every later load in this block, leaving those images null, and construction
            // carries on.
            image = imagePath != null ? Image.createImage("/UserInterface/" + imagePath) : null;
            if (imageDisabledPath != null) {
                // This file name reuses the layout's shared selectionTextImage instead of loading
                // another copy.
                if (imageDisabledPath.equals("button_selection_text.png")) {
                    disabledImage = this.layout.selectionTextImage;
                } else {
                    disabledImage = Image.createImage("/UserInterface/" + imageDisabledPath);
                }
            }
            selectionImage = imageSelectionPath != null ? Image.createImage("/UserInterface/" + imageSelectionPath) : null;
            if (imageTogglePath != null) {
                if (imageTogglePath.equals("button_selection_text.png")) {
                    toggleImage = this.layout.selectionTextImage;
                } else {
                    toggleImage = Image.createImage("/UserInterface/" + imageTogglePath);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A button becomes toggleable only when a toggle image was actually loaded.
        if (toggleImage != null) {
            toggleable = true;
        }
        hitHalfWidth = hitZone_Expand + halfWidth;
        hitHalfHeight = hitZone_Expand + halfHeight;
        // A child starts at its parent's centre, as if collapsed. update later adds its own offset
        // scaled by fade.
        if (parent != null) {
            x = parent.centerX;
            y = parent.centerY;
        } else {
            x = centerX;
            y = centerY;
        }
        // This runs after x, y and toggleImage are set because setLabel reads them. Captions
        // without a mapping are reported on the console and shown as written.
        if (labelText != null && labelText.length() > 0) {
            if (labelText.equals("Resume")) {
                setLabel(GameMidlet.stringTable[25]);
            } else if (labelText.equals("New Game")) {
                setLabel(GameMidlet.stringTable[26]);
            } else if (labelText.equals("Help")) {
                setLabel(GameMidlet.stringTable[27]);
            } else if (labelText.equals("Exit")) {
                setLabel(GameMidlet.stringTable[50]);
            } else if (labelText.equals("About")) {
                setLabel(GameMidlet.stringTable[28]);
            } else if (labelText.equals("Classic")) {
                setLabel(GameMidlet.stringTable[29]);
            } else if (labelText.equals("Extended")) {
                setLabel(GameMidlet.stringTable[30]);
            } else if (labelText.equals("Endless")) {
                setLabel(GameMidlet.stringTable[31]);
            } else if (labelText.equals("Easy")) {
                setLabel(GameMidlet.stringTable[32]);
            } else if (labelText.equals("Medium")) {
                setLabel(GameMidlet.stringTable[33]);
            } else if (labelText.equals("Hard")) {
                setLabel(GameMidlet.stringTable[34]);
            } else if (labelText.equals("Grasslands")) {
                setLabel(GameMidlet.stringTable[35]);
            } else if (labelText.equals("Crossroads")) {
                setLabel(GameMidlet.stringTable[36]);
            } else if (labelText.equals("Drylands")) {
                setLabel(GameMidlet.stringTable[37]);
            } else if (labelText.equals("Sound")) {
                setLabel(GameMidlet.stringTable[72]);
            } else if (labelText.equals("Yes")) {
                setLabel(GameMidlet.stringTable[20]);
            } else if (labelText.equals("No")) {
                setLabel(GameMidlet.stringTable[21]);
            } else if (labelText.equals("MoreGames")) {
                setLabel(GameMidlet.stringTable[73]);
            } else if (labelText.equals("Sound On")) {
                setLabel(GameMidlet.stringTable[64]);
            } else if (labelText.equals("Sound Off")) {
                setLabel(GameMidlet.stringTable[65]);
            } else if (labelText.equals("Buy")) {
                setLabel(GameMidlet.stringTable[86]);
            } else if (labelText.equals("Language")) {
                setLabel(GameMidlet.stringTable[94]);
            } else if (labelText.equals("English")) {
                setLabel(GameMidlet.stringTable[42]);
            } else if (labelText.equals("French")) {
                setLabel(GameMidlet.stringTable[43]);
            } else if (labelText.equals("Italian")) {
                setLabel(GameMidlet.stringTable[44]);
            } else if (labelText.equals("German")) {
                setLabel(GameMidlet.stringTable[45]);
            } else if (labelText.equals("Spanish")) {
                setLabel(GameMidlet.stringTable[46]);
            } else {
                System.out.println("ERROR!. Button with label (" + labelText + "). has no translation!");
                setLabel(labelText);
            }
        }
        // Asks the VM to collect garbage after the image loads; the VM may ignore the hint.
        System.gc();
    }

    /**
     * Nothing is drawn when this button or its parent is hidden. It is also skipped when fade
     * animation is on and fade * 255 truncates to 0, which is any fade below about 0.0039.
     */
    public final void render(Graphics g, float dt) {
        if (!hidden && (parent == null || !parent.hidden) && (!fadeAnimation || (int) (fade * 255) != 0)) {
            Image imageToDraw = null;
            // PRESSED draws the same image as NORMAL. Among the other states only SELECTED draws
            // an image; any other state draws only the label.
            if (state != ButtonState.NORMAL && state != ButtonState.PRESSED) {
                if (state == ButtonState.SELECTED) {
                    if (disabled) {
                        imageToDraw = disabledImage;
                    } else {
                        imageToDraw = selectionImage;
                    }
                }
            } else if (disabled) {
                imageToDraw = disabledImage;
            } else {
                imageToDraw = toggled ? toggleImage : image;
            }
            int iX = 0;
            int iY = 0;
            if (imageToDraw != null) {
                // Positions are normalised to the screen, so x = 0.5 and y + offsetY = 0.25 give
                // the pixel (160, 60).
                iX = (int) (x * 320);
                iY = (int) ((y + offsetY) * 240);
                g.drawImage(imageToDraw, iX, iY, Graphics.VCENTER | Graphics.HCENTER);
            }
            // With translate animation on, the label waits until fade reaches 0.999, so it does
            // not appear while the button is still sliding.
            if (label != null && !labelHidden && (!translateAnimation || fade >= 0.999f)) {
                label.scale = 1.0f;
                if (alignLabelToImage && imageToDraw != null) {
                    // Passes the image's top edge: an image 40 pixels high centred at iY 60 gives
                    // a top of 40. Without an image, iX and iY stay 0, so the plain paint path is
                    // used instead.
                    label.paintAligned(g, iX, iY - (imageToDraw.getHeight() >> 1), imageToDraw.getHeight());
                } else {
                    label.paint(g);
                }
            }
        }
    }

    /**
     * A non-null string replaces the whole label with a new TextLabel built from the current size,
     * alignment and font settings. null removes the label.
     */
    public final void setLabel(String labelStr) {
        if (labelStr != null) {
            label = null;
            label = new TextLabel(labelStr, layout, labelWidth, labelHeight, labelAlignment, labelFontSize);
            if (label != null) {
                if (toggleImage != null) {
                    // Fits the text to the toggle image less 15 pixels on each side, so a
                    // 120-pixel image leaves 90.
                    label.fitToWidth((toggleImage.getWidth() - 15) - 15, toggleImage.getHeight());
                }
                // The label position is its top-left corner: x = 0.5 with labelWidth 0.05 gives
                // posX 0.475.
                label.posX = x - labelWidth * 0.5f;
                label.posY = y - labelHeight * 0.5f;
                label.shiftX = labelOffsetX;
                label.shiftY = labelOffsetY;
                // The constructor sets labelColor to black, so white is used only when labelColor
                // has been set to null.
                if (labelColor != null) {
                    label.colorR = labelColor.getRed();
                    label.colorG = labelColor.getGreen();
                    label.colorB = labelColor.getBlue();
                } else {
                    label.colorR = 255;
                    label.colorG = 255;
                    label.colorB = 255;
                }
            }
        } else {
            label = null;
        }
    }

    /**
     * s is the time step. With fadeSpeed 0.2, a full fade takes s values summing to 0.2, and with
     * scaleSpeed 0.1 a full press shrink takes 0.1.
     */
    public final void update(float s) {
        if (parent != null) {
            if (parent.collapsed) {
                fade -= s / fadeSpeed;
                fade = Math.max(fade, 0.0f);
            } else {
                fade += s / fadeSpeed;
                fade = Math.min(fade, 1.0f);
            }
            if (translateAnimation) {
                // Only translate-animated children are hidden automatically, once fade falls below
                // 0.001.
                if (fade < 0.001f) {
                    hidden = true;
                } else {
                    hidden = false;
                }
                // Parent centre 0.5, offset 0.2 and fade 0.5 give x = 0.6; the child reaches its
                // full offset at fade 1.
                x = parent.centerX + (centerX * fade);
                y = parent.centerY + (centerY * fade);
            } else {
                // Without translate animation, the child sits at its final place at once and
                // hidden is left unchanged.
                x = parent.centerX + centerX;
                y = parent.centerY + centerY;
            }
        }
        if (state == ButtonState.PRESSED) {
            // pressScale shrinks toward 0 while pressed and grows back toward 1 otherwise, clamped
            // to that range.
            pressScale -= s / scaleSpeed;
            pressScale = Math.max(pressScale, 0.0f);
        } else {
            pressScale += s / scaleSpeed;
            pressScale = Math.min(pressScale, 1.0f);
        }
        if (label != null) {
            label.posX = x - (labelWidth * 0.5f);
            label.posY = y - (labelHeight * 0.5f);
            // While the parent is collapsed, the parent's centre is added to the label shift on
            // top of the configured offset.
            if (parent != null) {
                if (parent.collapsed) {
                    label.shiftX = parent.centerX + labelOffsetX;
                    label.shiftY = parent.centerY + labelOffsetY;
                } else {
                    label.shiftX = labelOffsetX;
                    label.shiftY = labelOffsetY;
                }
            } else {
                label.shiftX = labelOffsetX;
                label.shiftY = labelOffsetY;
            }
        }
    }
    /**
     * Shared by every button: the fade change per unit of s is s / fadeSpeed.
     */
    private static float fadeSpeed = 0.2f;
    private static float scaleSpeed = 0.1f;
    String name;
    private Layout layout;
    private Button parent;
    /**
     * Normalised to the screen. For a child it is the offset from the parent's centre; for a root
     * button it is the absolute position.
     */
    float centerX;
    float centerY;
    float x;
    float y;
    private float halfWidth;
    private float halfHeight;
    /**
     * Half extents of the touch area, which is the drawn half size plus expandHitRegion.
     */
    float hitHalfWidth;
    float hitHalfHeight;
    Image image;
    private Image disabledImage;
    private Image selectionImage;
    Image toggleImage;
    String pressSelector = null;
    String releaseSelector = null;
    String toggleSelector = null;
    String exitSelector = null;
    TextLabel label;
    private Alignment labelAlignment;
    Color labelColor;
    private float labelOffsetX;
    float labelOffsetY;
    private int labelFontSize;
    private float labelWidth;
    private float labelHeight;
    boolean alignLabelToImage;
    private AnimationType animationType;
    ButtonState state;
    /**
     * Kept within 0 to 1 by update; render and the label test read it.
     */
    float fade;
    private float pressScale;
    float offsetY;
    boolean hidden;
    boolean disabled;
    boolean collapsed;
    private boolean fadeAnimation;
    private boolean translateAnimation;
    boolean toggleable;
    boolean toggled;
    public boolean labelHidden = false;
    // Set while the button cannot be pressed now (a tower the player cannot afford).
    boolean pressed;
}
