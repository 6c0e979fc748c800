package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. Its thread paints a frame every Config.frameTime milliseconds; a frame
 * hands the waiting key to the screen, makes a screen switch that was asked for, and paints the
 * screen. Raw key codes become the game's: 1 up, 2 left, 5 right, 6 down, 8 fire, 16 to 25 the
 * digits, 3 '#', 15 clear, 27 and 29 the left and right softkeys.
 */
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Set to clear the whole screen before the next frame.
	 */
	public static boolean repaintAll;

	ScreenManager screens;
	Thread thread;
	boolean running;
	boolean hidden;
	boolean resumed;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public void start(ScreenManager screens) {
		this.screens = screens;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Ends the frame thread after its current frame.
	 */
	public void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			// The game stands still while the canvas is hidden.
			if (!hidden) {
				repaint();
				serviceRepaints();
			}
			long wait = Config.frameTime - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		frame(g);
	}

	/**
	 * One frame, drawn with g.
	 */
	public void frame(Graphics g) {
		int key = takeKey();
		if (key != -1 && screens.screen != null) {
			screens.screen.onKeyPressed(key);
		}
		screens.switchScreen();
		if (resumed) {
			resumed = false;
			screens.screen.activate(true);
		}
		if (repaintAll) {
			repaintAll = false;
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		screens.screen.paint(g);
	}

	synchronized int takeKey() {
		int key = CommonData.pendingKey;
		CommonData.pendingKey = -1;
		return key;
	}

	protected synchronized void keyPressed(int keyCode) {
		int key = translate(keyCode);
		if (key != -1) {
			CommonData.pendingKey = key;
		}
	}

	protected void keyReleased(int keyCode) {
		int key = translate(keyCode);
		if (key != -1 && screens.screen != null) {
			screens.screen.onKeyReleased(key);
		}
	}

	/**
	 * The game's code of a raw key, -1 for a key the game does not use. Digits come before game
	 * actions, since some digits also report one.
	 */
	int translate(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 16 + keyCode - KEY_NUM0;
		}
		switch (keyCode) {
		case KEY_POUND:
			return 3;
		case -6:
			return 27;
		case -7:
			return 29;
		case -8:
			return 15;
		default:
			break;
		}
		int action = getGameAction(keyCode);
		return action == UP || action == LEFT || action == RIGHT || action == DOWN || action == FIRE ? action : -1;
	}

	/**
	 * The emulator sends '#' again only as a repeat.
	 */
	protected void keyRepeated(int keyCode) {
		if (keyCode == KEY_POUND) {
			keyPressed(keyCode);
		}
	}

	/**
	 * Also called by the MIDlet when it is paused.
	 */
	public void hideNotify() {
		hidden = true;
	}

	/**
	 * After hideNotify, the next frame activates the screen again with activate(true).
	 */
	public void showNotify() {
		if (hidden) {
			hidden = false;
			resumed = true;
		}
	}
}
