/*
 * Shows a title and a wrapped help text with two buttons named Forward and Back, which the user
 * can move between with keys or tap directly. The field selected (0 for Forward, 1 for Back) holds
 * the choice, and updateSelection and update copy it onto the buttons' toggled flags. Confirming
 * Forward sets GameView.exitRequested. Confirming Back, or pressing either of two direct-advance
 * keys, switches to the title screen and clears the FrameTimer key masks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PageNavScreen extends BaseScreen {

	private String title = GameMidlet.stringTable[74];
	
	private Button forwardButton;

	private Button backButton;

	/**
	 * Index of the highlighted button: 0 is Forward and 1 is Back; the screen starts on Back.
	 */
	private int selected = 1;

	private Vector wrappedLines = null;

	private Font font = null;

	private int index = 0;

	private int last = 1;

	/**
	 * Number of selectable buttons, derived as last + 1 = 2; the wrap-around in onPointerOutside
	 * uses it.
	 */
	private int count = last + 1;

	public final void onActivated() {
		// The font and wrapped text are built on the first activation only and reused on later
		// ones.
		if (font == null) {
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			wrappedLines = GameMidlet.wrapText(GameMidlet.stringTable[75], font,
					Engine.helpTextWidth);
		}

		Button b;
		// Buttons are looked up by name on each activation; a name that isn't found leaves that
		// field as it was, and the null checks elsewhere skip a missing button.
		for (int i = 0; i < buttons.size(); ++i) {
			b = ((Button) buttons.elementAt(i));

			if (b.name.compareTo("Forward") == 0) {
				forwardButton = b;
				forwardButton.label.colorR = 0xff;
				forwardButton.label.colorG = 0xff;
				forwardButton.label.colorB = 0x1a;

				forwardButton.offsetY = -0.01f;

			} else if (b.name.compareTo("Back") == 0) {
				backButton = b;
				backButton.label.colorR = 0xff;
				backButton.label.colorG = 0xff;
				backButton.label.colorB = 0x1a;

				backButton.offsetY = -0.01f;
			}
		}

		updateSelection();
	}

	/**
	 * Any selected value other than 1 highlights Forward.
	 */
	private void updateSelection() {
		switch (selected) {
		case 1:
			if (backButton != null)
				backButton.toggled = true;

			if (forwardButton != null)
				forwardButton.toggled = false;
			break;

		default:
			if (backButton != null)
				backButton.toggled = false;

			if (forwardButton != null)
				forwardButton.toggled = true;
			break;
		}
	}

	private void openNextScreen() {
		BaseScreen newScreen;

		newScreen = manager.switchScreen(Constants.titleScreenId);
		newScreen.onActivated();

		// Both key masks are cleared after the switch, so FrameTimer no longer reports the press
		// that caused it.
		FrameTimer.pressedKeys = 0;
		FrameTimer.releasedKeys = 0;
	}

	public final void draw(Graphics canvas, float deltaTime) {
		super.draw(canvas, deltaTime);
		canvas.drawImage(game.backgroundImage, game.leftSoftKey.x,
				game.leftSoftKey.y, Graphics.VCENTER
						| Graphics.HCENTER);

		canvas.drawImage(game.overlayImage, game.rightSoftKey.x,
				game.rightSoftKey.y, Graphics.VCENTER
						| Graphics.HCENTER);
		
		// Shift binds more loosely than minus, so this is (320 - width) >> 1, centring the title
		// on a 320-pixel-wide screen.
		Assets.font.drawText(canvas, title, 320 - Assets.font.textWidth(title) >> 1, 20);
		
		canvas.setFont(font);
		canvas.setColor(0xff, 200, 36);
		int top = 20 + 32;
		// Before the first activation there is no wrapped text, so only the images and title are
		// drawn.
		if (wrappedLines == null)
			return;

		for (int i = 0; i < wrappedLines.size(); ++i) {
			canvas.drawString((String) wrappedLines.elementAt(i), 160,
					top, Graphics.TOP | Graphics.HCENTER);
			top += font.getHeight() + 1;
		}
	}

	/**
	 * Copies the button highlight back into selected so that it survives reactivation; if both
	 * buttons are toggled, Back wins because it is checked last.
	 */
	public final void onDeactivated() {
		if (forwardButton != null && forwardButton.toggled) {
			selected = 0;
		}

		if (backButton != null && backButton.toggled) {
			selected = 1;
		}
	}

	public final void onButtonTap(Button button, PointerEvent pointer) {
		// Taps with a negative coordinate are ignored.
		if (pointer.x > -1 && pointer.y > -1) {
			if (button == forwardButton) {
				GameView.exitRequested = true;
			} else {
				openNextScreen();
			}
		}
	}

	public final void onPointerOutside(PointerEvent pointer) {
		try {
			hitButton = null;
			activeButton = null;

			if (FrameTimer.pressedKeys == 2097152
					|| FrameTimer.pressedKeys == 32768) {
				// Goto Next Screen
				openNextScreen();
				return;
			}

			if (FrameTimer.pressedKeys == 1048576 || FrameTimer.pressedKeys == 4194304) {
				if (selected == 0) {
					GameView.exitRequested = true;
				} else {
					// Goto Next Screen
					openNextScreen();
				}
				return;
			}

			if (FrameTimer.pressedKeys == 131072) {
				// Wraps around: from 1, ++ gives 2, which equals count, so selected resets to 0.
				++selected;
				if(selected >= count)
					selected = 0;
				updateSelection();
				return;
			}

			if (FrameTimer.pressedKeys == 65536) {
				--selected;
				if(selected < 0)
					selected = count - 1;
				updateSelection();
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void onPointerReleasedOutside(PointerEvent pointer) {

	}

	/**
	 * Reapplies the selection to the buttons every frame, overriding any toggled change made
	 * elsewhere.
	 */
	public final void update(float deltaTime) {
		if (forwardButton != null) {
			forwardButton.toggled = (selected == 0);
		}

		if (backButton != null) {
			backButton.toggled = (selected == 1);
		}
	}
}
