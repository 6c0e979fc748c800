package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Random;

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
			canvas.frame(screen.getGraphics());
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

	/**
	 * Back to the main menu (as the pause menu's Quit leaves a game), seeds the random sources,
	 * leaves a story save at level with 3 lives and no coins, as an earlier session would, and
	 * chooses mode: the intro pages or the continue prompt and the loading splash are passed.
	 */
	static GameScreen begin(int mode, int level) {
		if (ScreenManager.instance.screen instanceof GameScreen) {
			CommonData.state = 2;
			play().changeScreen(1, true);
			frames(1);
		}
		GameScreen.rng = new Random(1);
		GameScreen.randomSource = new Random(2);
		CommonData.level = level;
		CommonData.cutsceneIndex = level < 4 ? 3 : level < 8 ? 4 : 6;
		CommonData.lives = CommonData.savedLives = 3;
		CommonData.coins = CommonData.savedCoins = 0;
		CommonData.scoreBoard.save();
		MainMenu.selection = 0;
		for (int i = 0; i < mode; i++) {
			press(-2);
		}
		press(-5);
		for (int i = 0; mode == 0 && i < (level == 0 ? 3 : 1); i++) {
			press(-6);
		}
		for (int i = 0; i < 40 && CommonData.loading; i++) {
			frames(1);
		}
		// One frame of play, so the player's box is known.
		frames(1);
		assertEquals(4, CommonData.state);
		return play();
	}
}
