package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * State shared by the screens. The statics hold the game in progress; the one instance, made by
 * ScreenManager, holds what the play code changes from frame to frame.
 */
public class CommonData {

	// Screen
	public static short screenWidth;
	public static short screenHeight;
	public static short centerX;
	public static short centerY;
	public static int fontHeight;
	/**
	 * Height kept free at the bottom of the screen for the softkey bar.
	 */
	public static int bottomMargin;
	public static int softkeyTransform = Sprite.TRANS_MIRROR;
	public static Image imgSoftkeyBar;
	public static Image imgSoftkeyIcon;
	/**
	 * Area that animations are drawn in. Frames wholly outside it are skipped.
	 */
	public static Rect drawContext = new Rect();
	/**
	 * Key waiting for the next frame, -1 for none.
	 */
	public static int pendingKey = -1;
	public static int menuSelection;
	public static int soundOption = 10;

	// Game in progress
	public static byte state;
	public static int gameMode;
	public static int level;
	public static int levelType;
	public static int scrollDirection;
	public static int savedDirection;
	public static int cutsceneIndex;
	public static int creditsMode;
	public static int lives;
	public static int coins;
	public static int itemsCollected;
	public static int roundCounter;
	public static long totalScore;
	public static long levelScore;
	public static long lastLevelScore;
	public static long savedScore;
	public static int savedLives;
	public static int savedCoins;
	public static boolean loading;
	public static int loadingTicks;
	public static boolean airborne;
	public static boolean autoScroll;
	public static boolean dashing;
	public static boolean virusActive;
	public static boolean transforming;
	public static boolean playerHurt;
	public static boolean inputLocked;
	public static boolean modeStarted;
	public static boolean modeFirstRun;
	public static boolean showLevelText;
	public static boolean showIntro;
	public static boolean debugMode;
	public static ScoreBoard scoreBoard;
	public static Clock clock = new Clock();

	// Items and HUD
	public static Image imgItemCoin;
	public static Image imgItemVirus;
	public static Image imgItemBonus;
	public static Image imgItemRepair;
	public static Image imgHudSlot;
	public static Image imgHudIcon;
	public static Animation itemEffectAnim;
	public static int itemEffectFrame;
	public static boolean itemEffectActive;

	public int bonusScore;
	public int damage;
	public int fillLevel;
	public int rowCounter;
	public Animation hudItemAnim;
	public Animation loadingAnim;
	Rect playerBox = new Rect();

	public CommonData(int width, int height) {
		screenWidth = (short) width;
		screenHeight = (short) height;
		centerX = (short) (width >> 1);
		centerY = (short) (height >> 1);
		fontHeight = ScreenManager.font.charHeight('A');
		imgSoftkeyBar = Resources.getImage(29697);
		bottomMargin = imgSoftkeyBar.getHeight();
		drawContext.set(0, 0, width, height);
		scoreBoard = new ScoreBoard(this);
	}

	/**
	 * lcdui drawRegion of the part srcX, srcY, width, height of img at x, y, with a Sprite
	 * transform.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int width, int height, int srcX,
			int srcY, int transform) {
		g.drawRegion(img, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One of the two, at random.
	 */
	public static int pickDirection(int first, int second) {
		return (GameScreen.randomInt() & 1) == 0 ? first : second;
	}

	/**
	 * How far the platforms, background and item move this frame: autoScrollSpeed every frame on
	 * auto-scroll levels, otherwise scrollSpeed while the player is airborne. Down in direction 0,
	 * up in direction 1. The world stands still outside play (state 4), as the updates do.
	 */
	public static int worldStep() {
		int step = 0;
		if (state == 4 && (gameMode == 2 || levelType == 2) && autoScroll) {
			step = Config.autoScrollSpeed;
		} else if (state == 4 && airborne) {
			step = Config.scrollSpeed;
		}
		return scrollDirection == 0 ? step : -step;
	}

	public boolean intersects(Rect a, Rect b) {
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	/**
	 * The box items are picked up with.
	 */
	public void setPlayerBox(Rect box) {
		playerBox = box;
	}

	public Rect getPlayerBox() {
		return playerBox;
	}

	/**
	 * Widens drawContext from the screen to hold box, so the player is drawn while partly off
	 * the screen.
	 */
	public void updateBounds(Rect box) {
		int left = Math.min(0, box.x);
		int top = Math.min(0, box.y);
		drawContext.set(left, top, Math.max(screenWidth, box.x + box.width) - left,
				Math.max(screenHeight, box.y + box.height) - top);
	}

	/**
	 * Counts the rows built in the round.
	 */
	public void prepareRow(int row) {
		roundCounter++;
	}

	/**
	 * Rows between gate rows on level type 1: every second gate row in the first eight levels,
	 * every one after.
	 */
	public int getGateInterval() {
		return level < 8 ? 9 : 4;
	}

	/**
	 * A panel: a dark fill with a light border. Style 0 is the only one.
	 */
	public void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
		g.setColor(0x202040);
		g.fillRect(x, y, width, height);
		g.setColor(0xC0C0FF);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * The softkey bar with the labels of the two text ids, -1 for none. With labelsOnly the bar is
	 * left out.
	 */
	public void drawSoftkeys(int leftTextId, int rightTextId, Graphics g, boolean labelsOnly) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int y = screenHeight - imgSoftkeyBar.getHeight();
		if (!labelsOnly) {
			g.drawImage(imgSoftkeyBar, 0, y, Graphics.TOP | Graphics.LEFT);
		}
		y += imgSoftkeyBar.getHeight() - fontHeight >> 1;
		if (leftTextId != -1) {
			ScreenManager.font.drawString(g, ScreenManager.texts.getText(leftTextId), 8, y, Graphics.TOP | Graphics.LEFT);
		}
		if (rightTextId != -1) {
			ScreenManager.font.drawString(g, ScreenManager.texts.getText(rightTextId), screenWidth - 8, y,
					Graphics.TOP | Graphics.RIGHT);
		}
	}
}
