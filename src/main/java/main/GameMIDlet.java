package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ScreenManager;

/**
 * The MIDlet: it builds the canvas and the screen manager and opens the main menu.
 */
public class GameMIDlet extends MIDlet {

	/**
	 * The softkey bar of the play screen sits bottom-right, mirrored, when set.
	 */
	public static boolean softkeysRight;

	GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			ScreenManager screens = new ScreenManager(this, canvas.getWidth(), canvas.getHeight());
			screens.changeScreen(1, true);
			canvas.start(screens);
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
	}

	/**
	 * The emulator pauses the MIDlet when its window is minimized, and starts it again after.
	 */
	protected void pauseApp() {
		canvas.hideNotify();
		ScreenManager.instance.stopSound();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stop();
		ScreenManager.instance.stopSound();
	}

	/**
	 * Leaves the game.
	 */
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
