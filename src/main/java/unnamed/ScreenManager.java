package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;

import main.GameMIDlet;

/**
 * Holds the current screen and switches screens (1 the main menu, 2 the play screen), and holds
 * the font, texts and sound.
 */
public class ScreenManager {

	public static ScreenManager instance;
	public static GameFont font;
	public static int fontStyle = Font.STYLE_BOLD;
	/**
	 * The highlighted row of the menu shown.
	 */
	public static int selectedItem;
	public static boolean soundEnabled = true;
	public static TextBox textBox = new TextBox();
	public static Texts texts;

	public TextScroller scroller = new TextScroller();
	public CommonData commonData;
	public GameMIDlet midlet;
	public BaseScreen screen;
	int nextScreen = -1;
	boolean nextFresh;
	javax.microedition.media.Player sound;

	public ScreenManager(GameMIDlet midlet, int width, int height) {
		instance = this;
		this.midlet = midlet;
		font = new GameFont(fontStyle);
		texts = new Texts("/res/texts.txt");
		commonData = new CommonData(width, height);
	}

	/**
	 * Asks for screen id. The next frame switches to it before it paints. With fresh the new
	 * screen starts anew (activate(false)).
	 */
	public void changeScreen(int id, boolean fresh) {
		nextScreen = id;
		nextFresh = fresh;
	}

	/**
	 * Makes the switch asked for, if any: the old screen loses the focus, the new one is
	 * activated.
	 */
	public void switchScreen() {
		if (nextScreen != -1) {
			if (screen != null) {
				screen.focusChanged(false);
			}
			screen = nextScreen == 1 ? (BaseScreen) new MainMenu() : new GameScreen();
			nextScreen = -1;
			screen.activate(!nextFresh);
		}
	}

	/**
	 * Plays sound id (1 game over, 2 extra life, 3 sound on, 4 ending) if sound is on. Without a
	 * sound device the game goes on silent.
	 */
	public void playSound(byte id) {
		if (soundEnabled) {
			stopSound();
			try {
				InputStream in = getClass().getResourceAsStream("/res/sound" + id + ".wav");
				sound = Manager.createPlayer(in, "audio/x-wav");
				sound.start();
			} catch (Exception e) {
				sound = null;
			}
		}
	}

	public void stopSound() {
		if (sound != null) {
			sound.close();
			sound = null;
		}
	}
}
