package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window and stops its frame thread; tests then run
 * frames and press raw keys through the canvas, as the thread and the emulator would.
 */
public class Game {

	static GameCanvas canvas;
	static Image screen;

	static void start() throws InterruptedException {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "600",
				"640", "main.GameMIDlet"});
		Display display = Display.getDisplay(ScreenManager.instance.midlet);
		while (display.getCurrent() == null) {
			Thread.sleep(10);
		}
		canvas = (GameCanvas) display.getCurrent();
		canvas.stop();
		canvas.thread.join();
		screen = Image.createImage(600, 640);
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.frame(new GameGraphics(screen.getGraphics()));
		}
	}

	/**
	 * Presses and releases a raw MIDP key, then runs the frame that takes it.
	 */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	static GameScreen play() {
		return (GameScreen) ScreenManager.instance.screen;
	}
}
