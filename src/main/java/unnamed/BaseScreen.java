package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. GameCanvas hands it each frame to paint and the keys to react to.
 */
public abstract class BaseScreen {

	/**
	 * The one CommonData of the game.
	 */
	public CommonData getCommonData() {
		return ScreenManager.instance.commonData;
	}

	/**
	 * Asks for screen id; the switch happens before the next paint, not inside the caller.
	 */
	public void changeScreen(int id, boolean fresh) {
		ScreenManager.instance.changeScreen(id, fresh);
	}

	/**
	 * Updates and draws one frame.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Called with false when the screen is left.
	 */
	public void focusChanged(boolean isFocus) {
	}

	/**
	 * false: the screen starts anew; true: it comes back after an interruption.
	 */
	public abstract void activate(boolean interrupted);

	public abstract void onKeyPressed(int keyCode);

	public void onKeyReleased(int keyCode) {
	}
}
