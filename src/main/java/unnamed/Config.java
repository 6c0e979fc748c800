package unnamed;

/**
 * Layout and tuning of the play screen, for a 600x640 screen.
 */
public class Config {

	// Platform rows
	public static final int rowCount = 9;
	/**
	 * Platform columns across the screen; GameScreen sets it from the screen width.
	 */
	public static int columns = 6;
	/**
	 * One step is airborne on four frames and the world moves scrollSpeed on each, so it carries
	 * the next row to the player's feet.
	 */
	public static final int scrollSpeed = 20;
	public static final int rowHeight = 4 * scrollSpeed;
	public static final int autoScrollSpeed = 4;
	/**
	 * y of row 0 in direction 0. Rows above it follow every rowHeight.
	 */
	public static final int bottomRowY = 480;
	/**
	 * y of row 0 in direction 1. Rows below it follow every rowHeight.
	 */
	public static final int topRowY = 320;
	public static final int startRow = 1;
	public static final int platformOffset = 8;
	public static final int gateCycle = 40;
	public static final int gateDamage = 1;

	// Player
	public static final int collisionBoxIndex = 0;
	public static final int animBoxIndex = 1;
	public static final int startLives = 3;
	public static final int maxDamage = 50;
	public static final int transformThreshold = 100;
	public static final int minFill = 0;
	public static final int maxFill = 100;
	public static final int fillTickInterval = 10;
	public static final int fillDecrease = 5;

	// Enemies
	public static final int enemyDamage = 10;
	public static final int enemyXSpeed = 3;
	public static final int enemyCountEasy = 2;
	public static final int enemyCountMedium = 3;
	public static final int enemyCountHard = 4;
	/**
	 * On level type 2 the hit box moves by collisionShift - 2 for each enemy tested, which follows
	 * the auto-scroll.
	 */
	public static final int collisionShift = autoScrollSpeed + 2;

	// HUD and screens
	public static final int hpBarX = 20;
	public static final int hpBarY = 20;
	public static final int hpBarWidth = 200;
	public static final int hpBarHeight = 20;
	public static final int fillBarX = 20;
	public static final int fillBarY = 56;
	public static final int fillBarWidth = 200;
	public static final int fillBarHeight = 16;
	public static final int groundX = 572;
	public static final int groundY = 70;
	public static final int softkeyIconX = 30;
	public static final int titleOffsetX = 100;
	public static final int creditsTop = 60;
	/**
	 * Milliseconds a frame.
	 */
	public static final int frameTime = 60;
}
