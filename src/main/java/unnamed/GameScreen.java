package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Static fields (header image, menu state, splash frames, the two random sources, menu positions)
 * are shared by all instances; per-game state sits in instance fields that startLevel and
 * resetRound set up again.
 */
public class GameScreen extends BaseScreen {

	/**
	 * Loaded by loadGroundImages and cleared by unloadGroundImages; initBounds reads its height,
	 * so refreshLayout, which renderFrame calls every frame, needs it loaded.
	 */
	public static Image imgHeader;

	/**
	 * Built in activate when the screen is not interrupted and set to null on focus loss; paint
	 * updates it only in state 2.
	 */
	public static CState menuState;

	/**
	 * Current menu page: enterMenu configures page 0 with the resume and sound entries, page 2
	 * with scrolling text and page 3 with a message; drawState also renders the game under pages 1
	 * and 3.
	 */
	public static int menuIndex;
	public static int pendingMenu;
	public static int pendingState;
	public static int pendingCountdown;

	/**
	 * Filled once by loadStateImages at loading step 5; each alpha entry is withAlpha(255) applied
	 * to the frame at the same index.
	 */
	public static FrameImage[] splashFrames;
	public static FrameImage[] splashFramesAlpha;

	/**
	 * Feeds randomInt only; randomRange draws from randomSource, so the two sequences advance
	 * independently.
	 */
	public static Random rng = new Random();

	public static Random randomSource = new Random();

	// Menu button positions
	public static int[] menuX = new int[6];
	public static int[] menuY = new int[6];

	public static int minGap = 10;
	public static int maxGap = 50;

	Image imgGroundTop;
	Image imgGroundTile;
	Image imgGroundBottom;
	Image imgSide;
	Animation hudAnim;
	AnimState hudAnimState;
	/**
	 * Width in pixels of the red damage bar, recomputed by drawHud each frame; handleAction
	 * compares it with the transform threshold, awardRoundScore adds it to the lives score, and
	 * resetRound respawns in place when it is zero or less.
	 */
	int hpBarWidth;
	/**
	 * Platform grid: buildPlatforms gives each of the first nine rows its own array whose length
	 * is that row's platform count; release and releaseResources set the grid to null.
	 */
	Platform[][] platforms;
	/**
	 * Sequence value handed to each platform created or re-laid; startLevel resets it to 0,
	 * buildPlatforms adds one per row and layoutRow one per platform.
	 */
	short platformSeq;
	/**
	 * Start row of every platform scan; startLevel and resetRound set it to 0.
	 */
	short firstRow;
	/**
	 * y of the row being laid out, taken in layoutRow from the first platform of lastRow, one
	 * rowHeight away.
	 */
	short rowY;
	Player player;
	int respawnRow;
	int startRow;
	/**
	 * Counts up while the player falls, by 1 per call on level type 2 and by 5 otherwise;
	 * checkFallOut ends the fall once it reaches 30 and the player is low enough.
	 */
	int fallTimer;
	int prevMenuIndex;
	public boolean cutsceneActive;
	Enemy[] enemies;
	/**
	 * Free spawn lanes; startLevel fills it with lanes 1 to 4, and enemies of kinds 1 and 3 take a
	 * lane when spawned and give it back when hit or off screen.
	 */
	LanePool spawnPool;
	/**
	 * Width of one lane column, screenWidth / Config.columns; lane n starts n - 1 widths from x 0.
	 */
	Rect spawnArea;
	int enemyCount;
	/**
	 * Size of one frame per enemy kind; each sheet holds three frames side by side, so the width
	 * is a third of the image.
	 */
	public int[] enemyFramesWidth;
	public int[] enemyFramesHeight;
	Image imgEnemy0;
	Image imgEnemy1;
	Image imgEnemy2;
	Image imgEnemy3;
	AnimState hitState;
	Animation creditsAnimA;
	AnimState creditsStateA;
	Animation creditsAnimB;
	AnimState creditsStateB;
	/**
	 * Frames since the fill level last dropped; updateFill resets it at Config.fillTickInterval.
	 */
	int fillTicks;
	/**
	 * Platform the player last landed on, set in updatePlayer; resetRound starts its respawn
	 * search from it.
	 */
	public int currentRow;
	public int currentCol;
	Image levelOverlayA;
	Image levelOverlayB;
	Image levelTitle;
	Image levelPropA;
	Image levelPropB;
	Animation creditsAnimC;
	Image fadeImage;
	Image levelBackground;
	int titleOffset;
	/**
	 * Incremented by each move or jump; handleAction wraps it to 0 once it reaches
	 * Config.rowCount, and buildPlatforms starts it at 2.
	 */
	int activeRow;
	/**
	 * Set when infectPlayer turns type 2 into type 5, so a second hit leaves that type 5 as it is.
	 */
	boolean infectedFromTypeTwo;
	/**
	 * Row laid out most recently; the next row is placed one rowHeight beyond its first platform.
	 */
	int lastRow;
	Item itemSystem;
	Animation transformAnim;
	AnimState transformState;
	Background background;
	public boolean endingPending;
	public boolean endingFinal;
	/**
	 * Parts of the round result shown by drawScoreBoard; awardRoundScore and awardFailScore fill
	 * them, startLevel and resetRound clear them.
	 */
	public int livesScore;
	public int timeScore;
	public int roundScore;
	public Image imgEndingBottom;
	public Image imgEndingTop;
	public Image imgEndingCenter;
	Animation hitAnim;
	/**
	 * Bottom edge of the player, captured in checkFallOut; platforms lower than it are hidden
	 * during a fall.
	 */
	public int playerBottomY;
	/**
	 * Loading progress 0 to 100 from drawSplash; drawEnding clears the screen only once it has
	 * reached 100.
	 */
	int loadingPercent;
	int headerDrawWidth;
	/**
	 * Height of the progress bar, screenHeight minus twice Config.groundY; a round ends when
	 * scrollOffset reaches it.
	 */
	int groundHeight;
	int[] counters = new int[5];
	/**
	 * Enemy animation counter cycling 0 to 12, mapped to one of three sprite frames in
	 * drawEnemies.
	 */
	int animFrame = 0;
	/**
	 * Amount scrollOffset grows per move or jump, set by computeScrollStep.
	 */
	public int scrollStep = 0;
	public int distanceMoved = 0;
	int headerX = 0;
	int headerY = 0;
	int headerScroll = 0;
	int headerOverflow = 0;
	int headerTotalWidth = 0;
	public int bonusPoints = 0;
	int stepCount = 0;
	boolean leftHeld = false;
	boolean rightHeld = false;
	boolean upHeld = false;
	boolean downHeld = false;
	/**
	 * Set when a left, right or down move starts and cleared by advancePlayerFrame when its
	 * animation ends; while any of the three is set, new moves, fall checks and landings are held
	 * off.
	 */
	boolean actionLeftActive = false;
	boolean actionRightActive = false;
	boolean actionDownActive = false;
	/**
	 * Cleared when a move starts and set again when updatePlayer finds the player on a usable
	 * platform; if it is still false once no move runs, checkFallOut treats the player as falling.
	 */
	boolean scrollEnabled = false;
	int idleTicks = 0;
	public int flashTimer = 0;
	/**
	 * Progress toward the round end: moves and jumps add scrollStep, checkLevelEnd ends the round
	 * at groundHeight, and drawGround shows it as the filled part of the bar.
	 */
	public int scrollOffset = 0;
	/**
	 * Grid position of the platform the item sits on; updateItem moves the item with that platform
	 * and draws it only while that platform is visible.
	 */
	public int itemRow = 0;
	public int itemCol = 0;
	int creditsY = 0;
	int creditsY2 = 0;
	int creditsGap = 15;
	/**
	 * Set by awardFailScore after it adds a failed attempt's score; the next awardRoundScore takes
	 * CommonData.savedScore back off the total and clears the flag.
	 */
	public boolean scorePending = false;
	int outroFrame = 0;
	int loadingFrame = 0;
	int introTicks = 0;
	int endingTicks = 0;
	/**
	 * Taken from the shared data holder when the object is built; it carries damage, fill level,
	 * bonus score and the row counter.
	 */
	CommonData gameData = getCommonData();
	ScreenManager screenManager;
	Rect bounds;
	/**
	 * Distance added to distanceMoved per side move, one row height.
	 */
	public int moveStep;
	public int stateCounter;
	/**
	 * Counts frames up to 10 while the ending screen shows in credits mode 2.
	 */
	public int endingCounter;

	/**
	 * Resources, the player and the menu are created later by activate, not here.
	 */
	public GameScreen() {
		GameCanvas.repaintAll = true;
		screenManager = ScreenManager.instance;
		bounds = new Rect();
		moveStep = Config.rowHeight;
		initBase();
		stateCounter = 0;
		gameData.bonusScore = 0;
		CommonData.modeStarted = false;
		CommonData.modeFirstRun = false;
		endingCounter = 0;
		// Number of platform columns depends on the screen width
		if (CommonData.screenWidth == 540) {
			Config.columns = 5;
		} else if (CommonData.screenWidth == 600) {
			Config.columns = 6;
		} else {
			Config.columns = 8;
		}
	}

	/**
	 * The graphics argument is not used; it only recomputes the menu positions from the screen
	 * size and header height.
	 */
	public static void refreshLayout(Graphics g) {
		initBounds();
	}

	public static void setPendingState(int state) {
		pendingState = state;
		pendingCountdown = 4;
	}

	/**
	 * Returns a value from min to max inclusive. For min 2 and max 3 the range is 2, nextInt() % 2
	 * lies in -1..1, its absolute value in 0..1, so the result is 2 or 3. When max is min - 1 the
	 * range would be zero, so it becomes 1 and the result is always min.
	 */
	public static int randomRange(int min, int max) {
		int range = max + 1 - min == 0 ? Math.abs(max + 1 - min + 1) : Math.abs(max + 1 - min);
		return Math.abs(randomSource.nextInt() % range) + min;
	}

	/**
	 * Raw value that can be negative; callers testing randomInt() % 2 == 1 see -1, 0 or 1, so that
	 * test passes on about a quarter of calls.
	 */
	public static int randomInt() {
		return rng.nextInt();
	}

	/**
	 * Sets entries 2 to 5 only. On a 600 px wide screen entry 3 sits at x 400 and entry 4 at x
	 * 200, both just under the header; entry 5 sits 60 px above the bottom.
	 */
	public static void initBounds() {
		menuX[2] = 0;
		menuY[2] = imgHeader.getHeight();
		menuX[3] = CommonData.screenWidth - CommonData.screenWidth / 3;
		menuY[3] = imgHeader.getHeight();
		menuX[4] = CommonData.screenWidth / 3;
		menuY[4] = imgHeader.getHeight();
		menuX[5] = 0;
		menuY[5] = CommonData.screenHeight - 60;
	}

	/**
	 * Tests every active enemy in state 0 against the player's hit box, scanning from the last
	 * slot down. A hit removes the enemy, starts the hit animation, adds damage for some player
	 * types and refills empty slots through spawnEnemies.
	 */
	public void checkCollisions(Graphics g) {
		for (int i = enemies.length - 1; i >= 0; i--) {
			if (enemies[i].active && enemies[i].state == 0) {
				// On level type 2 the hit box is shifted by collisionShift - 2, down in direction
				// 0 and up in direction 1; the shift is applied to player.hitBox itself once for
				// each enemy checked.
				if (CommonData.levelType == 2) {
					switch (CommonData.scrollDirection) {
					case 0:
						player.hitBox.y += Config.collisionShift - 2;
						break;
					case 1:
						player.hitBox.y -= Config.collisionShift - 2;
						break;
					default:
						break;
					}
				}
				// Player has hit an enemy
				if (gameData.intersects(player.hitBox, enemies[i].box)) {
					enemies[i].state = 2;
					enemies[i].xSpeed = 0;
					enemies[i].ySpeed = 0;
					enemies[i].active = false;
					hitState.active = true;
					// Only player types 1, 2, 3 and 5 take damage from an enemy. The other types
					// still end the enemy and start the hit animation.
					if (player.type == 3 || player.type == 5 || player.type == 2 || player.type == 1) {
						gameData.damage += Config.enemyDamage;
						CommonData.playerHurt = true;
					}
					// Return the lane to the pool (kinds 1 and 3 took one) and respawn
					if (enemies[i].kind == 1 || enemies[i].kind == 3) {
						spawnPool.add(enemies[i].lane);
					}
					// Done before spawnEnemies, which refills every inactive slot while lanes
					// remain, this one included.
					enemies[i].reset();
					spawnEnemies();
				}
			}
		}
	}

	/**
	 * Draws the damage bar, the fill bar, the header with lives and coins, and the animation shown
	 * while the fill is up; it also loads and unloads that animation as the fill crosses its
	 * limits.
	 */
	void drawHud(Graphics g) {
		headerDrawWidth = 0;
		Rect viewport = new Rect();
		headerTotalWidth = imgHeader.getWidth() + imgSide.getWidth();
		// The bar shrinks linearly with damage: with a full width of 100, a maximum of 50 and
		// damage 10 it is 100 * 40 / 50 = 80; damage past the maximum makes it negative.
		hpBarWidth = Config.hpBarWidth * (Config.maxDamage - gameData.damage) / Config.maxDamage;
		g.setColor(0xff0000);
		g.fillRect(Config.hpBarX + 1, Config.hpBarY + 1, hpBarWidth, Config.hpBarHeight - 2);
		// Below minFill the fill level is pulled back up to minFill and no fill rectangle is set
		// up.
		if (gameData.fillLevel >= Config.minFill) {
			viewport.set(Config.fillBarX, Config.fillBarY, Config.fillBarWidth * gameData.fillLevel / Config.maxFill,
					Config.fillBarHeight);
			g.setColor(0xff0000);
			g.fillRect(viewport.x, viewport.y, viewport.width, viewport.height);
		} else {
			gameData.fillLevel = Config.minFill;
		}
		g.setColor(0x2CA2DE);
		g.fillRect(viewport.x, viewport.y, viewport.width, viewport.height);
		// Both branches draw lives and coins at x 425; only the wider case records how far the
		// header and side image overrun the screen.
		if (imgHeader.getWidth() + imgSide.getWidth() > CommonData.screenWidth) {
			headerDrawWidth = imgHeader.getWidth();
			headerOverflow = headerTotalWidth - CommonData.screenWidth;
			ScreenManager.font.drawString(g, "" + CommonData.lives, 425, 50, 20);
			ScreenManager.font.drawString(g, "" + CommonData.coins, 425, 88, 20);
		} else {
			headerDrawWidth = imgHeader.getWidth();
			ScreenManager.font.drawString(g, "" + CommonData.lives, 425, 50, 20);
			ScreenManager.font.drawString(g, "" + CommonData.coins, 425, 88, 20);
		}
		g.drawImage(imgHeader, headerX, headerY, 20);
		// The animation is loaded once when the fill first reaches maxFill and stays until the
		// fill falls to minFill or below, when it is unloaded.
		if (gameData.fillLevel == Config.maxFill && !hudAnimState.active) {
			loadHudAnim();
			hudAnimState.active = true;
		}
		if (gameData.fillLevel > Config.minFill) {
			if (hudAnimState.active) {
				hudAnim.draw(g, CommonData.drawContext, false, hudAnimState.action, hudAnimState.frame, 0, -56, 0);
			}
		} else {
			hudAnimState.active = false;
			unloadHudAnim();
		}
	}

	/**
	 * Draws the vertical progress bar: a green fill scrollOffset pixels tall, then the tiled body
	 * with its top and bottom caps over it.
	 */
	void drawGround(Graphics g) {
		g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		g.setColor(0x33CA62);
		// In direction 0 the fill grows up from the bar's bottom; in direction 1 it grows down
		// from the top.
		if (CommonData.scrollDirection == 0) {
			g.fillRect(Config.groundX, Config.groundY + groundHeight - scrollOffset + 3, imgGroundTop.getWidth(),
					scrollOffset);
		} else {
			g.fillRect(Config.groundX, Config.groundY, imgGroundTop.getWidth(), scrollOffset);
		}
		// Tiles are stacked from groundY every tile height until groundHeight is covered; the last
		// tile may run past it.
		for (int i = 0; i < groundHeight; i += imgGroundTile.getHeight()) {
			g.drawImage(imgGroundTile, Config.groundX, Config.groundY + i, 20);
		}
		g.drawImage(imgGroundTop, Config.groundX, Config.groundY, 20);
		g.drawImage(imgGroundBottom, Config.groundX,
				Config.groundY + (groundHeight - imgGroundBottom.getHeight() + 5), 20);
	}

	/**
	 * Draws each active enemy with one of three frames from its kind's sheet, chosen from
	 * animFrame.
	 */
	void drawEnemies(Graphics g) {
		// The counter advances only in the play state, so enemies hold their frame on screens that
		// draw the game frozen.
		if (CommonData.state == 4) {
			if (animFrame >= 12) {
				animFrame = 0;
			} else {
				animFrame++;
			}
		}
		for (int i = enemies.length - 1; i >= 0; i--) {
			if (enemies[i].active) {
				Image image;
				switch (enemies[i].kind) {
				case 0:
					image = imgEnemy0;
					break;
				case 1:
					image = imgEnemy1;
					break;
				case 2:
					image = imgEnemy2;
					break;
				case 3:
					image = imgEnemy3;
					break;
				default:
					continue;
				}
				// Each enemy sheet holds 3 frames side by side
				switch (animFrame) {
				// The clip is one frame wide at the enemy's box; shifting the image left by 0, 1
				// or 2 frame widths shows frame 0, 1 or 2. With a 90 px sheet, frame 2 is drawn
				// from box.x - 60. Counter values 0, 1, 6 and 7 show frame 0.
				case 0:
				case 1:
				case 6:
				case 7:
					g.setClip(enemies[i].box.x, enemies[i].box.y, image.getWidth() / 3, image.getHeight());
					g.drawImage(image, enemies[i].box.x, enemies[i].box.y, 20);
					g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
					break;
				// Counter values 2, 3, 8 and 9 show the middle frame.
				case 2:
				case 3:
				case 8:
				case 9:
					g.setClip(enemies[i].box.x, enemies[i].box.y, image.getWidth() / 3, image.getHeight());
					g.drawImage(image, enemies[i].box.x - image.getWidth() / 3, enemies[i].box.y, 20);
					g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
					break;
				// Counter values 4, 5 and 10 to 12 show the last frame, so it is held one tick
				// longer per cycle.
				case 4:
				case 5:
				case 10:
				case 11:
				case 12:
					g.setClip(enemies[i].box.x, enemies[i].box.y, image.getWidth() / 3, image.getHeight());
					g.drawImage(image, enemies[i].box.x - (image.getWidth() / 3 << 1), enemies[i].box.y, 20);
					g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The order is fixed. Background (which also checks the level end), item, platforms and player
	 * update, then player, effects, enemies and hit animation, then the HUD on top and the ground
	 * bar last in mode 0.
	 */
	void renderFrame(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		drawBackground(g);
		updateItem(g);
		updatePlayer(g);
		drawPlayer(g);
		if (CommonData.itemEffectActive) {
			drawItemEffect(g);
		}
		drawTransformAnim(g);
		drawEnemies(g);
		drawHitAnim(g);
		// Collisions are skipped while player.action is 5, the fall action of types 4 to 6 and a
		// move action of types 1 to 3.
		if (player.action != 5) {
			checkCollisions(g);
		}
		drawHud(g);
		if (CommonData.gameMode == 0) {
			drawGround(g);
		}
		if (CommonData.debugMode) {
			g.setColor(0);
			g.fillRect(CommonData.screenWidth / 2, CommonData.screenHeight - 30, 30, 30);
		}
		// flashTimer counts down to 0 each frame except during action 8.
		if (player.action != 8) {
			if (flashTimer > 0) {
				flashTimer--;
			} else {
				flashTimer = 0;
			}
		}
		if (CommonData.state != 32) {
			checkFallOut();
		}
		// Runs last, so the menu positions follow the header every frame.
		refreshLayout(g);
	}

	/**
	 * Plays the pickup effect once, centred on the player and bottom-aligned with the player box;
	 * on its last frame it stops the effect and deactivates the item.
	 */
	void drawItemEffect(Graphics g) {
		int x = player.box.x + (player.box.width - CommonData.itemEffectAnim.sequences[0].width) / 2;
		int y = player.box.y + player.box.height - CommonData.itemEffectAnim.sequences[0].height;
		CommonData.itemEffectAnim.draw(g, CommonData.drawContext, false, 0, CommonData.itemEffectFrame, x, y, 0);
		if (CommonData.itemEffectFrame < CommonData.itemEffectAnim.sequences[0].frameCount - 1) {
			CommonData.itemEffectFrame++;
		} else {
			CommonData.itemEffectActive = false;
			itemSystem.active = false;
		}
	}

	/**
	 * While loading, the splash runs first and bumps CommonData.loadingTicks, then loadStateImages
	 * receives the new count as its step; only steps 1, 3 and 5 load anything, so resources arrive
	 * over the first few frames.
	 */
	@Override
	public void paint(Graphics g) {
		if (!CommonData.loading) {
			CommonData.clock.update();
			if (CommonData.state == 2) {
				menuState.update();
			}
			drawFrame(g);
		} else {
			drawSplash(g);
			loadStateImages(CommonData.loadingTicks, 4);
		}
	}

	/**
	 * Shows a wrapped message in a vertically centred panel whose height is twice the text height
	 * plus two paddings; the text starts a quarter of the spare height below boxY. It writes the
	 * shared CState.boxHeight and boxY.
	 */
	public void drawMessage(Graphics g, String message) {
		ScreenManager.textBox.setText(ScreenManager.font, message, CommonData.screenWidth - (CState.padding << 1));
		ScreenManager.font.setStyle(ScreenManager.fontStyle);
		CState.boxHeight = (ScreenManager.font.getHeight("A") * ScreenManager.textBox.getLineCount() << 1)
				+ (CState.padding << 1);
		CState.boxY = CommonData.screenHeight - CState.boxHeight >> 1;
		gameData.drawPanel(g, 0, CState.boxY - CState.padding, CommonData.screenWidth, CState.boxHeight, 0);
		ScreenManager.textBox.draw(g, CState.padding, CState.boxY
				+ (CState.boxHeight - ScreenManager.font.getHeight("A") * ScreenManager.textBox.getLineCount() >> 2), 17);
	}

	/**
	 * Dropping the menu on focus loss means activate(false) must build a new one before the menu
	 * is used again.
	 */
	@Override
	public void focusChanged(boolean isFocus) {
		if (!isFocus) {
			menuState = null;
		}
	}

	/**
	 * True only when the column and both neighbours are free; an index past the end is never free.
	 * With taken = {F, T, F, F}, index 3 is free because index 4 is past the end, but index 2 is
	 * not, since column 1 is taken. The index must not be negative.
	 */
	boolean isSlotFree(boolean[] flags, int index) {
		if (index >= flags.length) {
			return false;
		}
		if (!flags[index] && (index - 1 < 0 || !flags[index - 1]) && (index + 1 >= flags.length || !flags[index + 1])) {
			return true;
		}
		return false;
	}

	/**
	 * Puts the item on the first platform of row i - 1, so i must be at least 1. It acts only when
	 * the item is inactive and has passed the bottom edge in direction 0 or the top edge in
	 * direction 1, and that platform's kind is not 0.
	 */
	void maybeSpawnItem(int i) {
		if ((itemSystem.y > CommonData.screenHeight && !itemSystem.active && CommonData.scrollDirection == 0
				|| itemSystem.y < 0 && !itemSystem.active && CommonData.scrollDirection == 1)
				&& platforms[i - 1][0].kind != 0) {
			// A coin is twice as likely as a bonus or a repair; type 1 is never chosen here.
			int[] types = {0, 0, 2, 3};
			int chosenType = types[randomRange(0, types.length - 1)];
			switch (chosenType) {
			case 0:
				itemSystem.image = CommonData.imgItemCoin;
				break;
			case 1:
				itemSystem.image = CommonData.imgItemVirus;
				break;
			case 2:
				itemSystem.image = CommonData.imgItemBonus;
				break;
			case 3:
				itemSystem.image = CommonData.imgItemRepair;
				break;
			default:
				break;
			}
			itemSystem.setVisible(true);
			itemSystem.setKind((short) chosenType, platforms[i - 1][0].moving);
			// Centres one frame of the item (image width / frameCount) over the platform and rests
			// it on the platform's top edge.
			itemSystem.setPosition((short) (platforms[i - 1][0].x + ((platforms[i - 1][0].image.getWidth() >> 1)
					- (itemSystem.image.getWidth() / itemSystem.frameCount >> 1))),
					(short) (platforms[i - 1][0].y - itemSystem.image.getHeight()));
			itemRow = i - 1;
			itemCol = 0;
		}
	}

	/**
	 * Re-lays a recycled row. It chooses one column per platform near the previous row's
	 * platforms, keeping a free column on each side where it can, then sorts the columns and
	 * re-initialises the platforms one rowHeight beyond lastRow. Nothing happens while the player
	 * is airborne.
	 */
	public void layoutRow(int row) {
		// Eight slots, one per possible platform, where -1 means no column chosen yet; taken marks
		// the columns in use.
		short[] slots = {-1, -1, -1, -1, -1, -1, -1, -1};
		boolean[] taken = new boolean[8];
		gameData.prepareRow(row);
		if (!CommonData.airborne) {
			boolean isGateRow;
			short platformCount;
			if (CommonData.levelType == 1) {
				platformCount = (short) platforms[row].length;
				// On level type 1, row 3 becomes a gate row once rowCounter has passed the gate
				// interval. The counter then restarts.
				if (gameData.rowCounter > gameData.getGateInterval() && row == 3) {
					isGateRow = true;
					gameData.rowCounter = 0;
				} else {
					isGateRow = false;
				}
				gameData.rowCounter++;
			} else {
				platformCount = (short) platforms[row].length;
				isGateRow = false;
			}
			// On auto-scrolling type 2 levels, each re-laid row also adds one scrollStep of
			// progress.
			if (CommonData.levelType == 2 && CommonData.autoScroll) {
				scrollOffset += scrollStep;
			}
			// The previous row wraps, so row 0 follows the last row of the grid.
			int checkRow = row - 1;
			if (checkRow < 0) {
				checkRow = Config.rowCount - 1;
			}
			// Place each slot next to the previous row's platforms
			int leftHalf = platforms[checkRow][0].column < Config.columns >> 1 ? 1 : 0;
			// Filling starts at the middle slot and wraps modulo platformCount.
			int slot = platformCount >> 1;
			// Four passes per platform; each pass walks the previous row from its middle platform,
			// downward when on the left half and upward on the right.
			for (int pass = 0; pass < platformCount << 2; pass++) {
				int current = platforms[checkRow].length >> 1;
				for (int k = 0; k < platforms[checkRow].length; k++) {
					Platform previous = platforms[checkRow][current];
					// For a left-half platform the column one to the right, toward the middle, is
					// tried first, then the same column, then one to the left; the right half
					// mirrors this.
					if (leftHalf != 0 && previous.column < Config.columns >> 1) {
						if (previous.column + 1 < Config.columns && isSlotFree(taken, previous.column + 1)) {
							slots[slot] = (short) (previous.column + 1);
						}
						if (slots[slot] == -1) {
							if (isSlotFree(taken, previous.column)) {
								slots[slot] = previous.column;
							}
							if (previous.column - 1 >= 0 && slots[slot] == -1 && isSlotFree(taken, previous.column - 1)) {
								slots[slot] = (short) (previous.column - 1);
							}
						}
					} else if (leftHalf == 0 && previous.column >= Config.columns >> 1) {
						if (previous.column - 1 >= 0 && isSlotFree(taken, previous.column - 1)) {
							slots[slot] = (short) (previous.column - 1);
						}
						if (slots[slot] == -1) {
							if (isSlotFree(taken, previous.column)) {
								slots[slot] = previous.column;
							}
							if (previous.column + 1 < Config.columns && slots[slot] == -1
									&& isSlotFree(taken, previous.column + 1)) {
								slots[slot] = (short) (previous.column + 1);
							}
						}
					}
					if (leftHalf == 0) {
						current++;
						current %= platforms[checkRow].length;
					} else if (--current < 0) {
						current = platforms[checkRow].length - 1;
					}
					// When a slot is filled its column is marked, the side is taken from the
					// platform now at current, the walk restarts from the middle and the next slot
					// is filled.
					if (slots[slot] != -1) {
						taken[slots[slot]] = true;
						leftHalf = platforms[checkRow][current].column >= Config.columns >> 1 ? 0 : 1;
						current = platforms[checkRow].length >> 1;
						slot++;
						slot %= platformCount;
					}
				}
				// Between passes the side follows the previous-row platform at the new slot index:
				// it stays on that platform's half if its column is still free, otherwise it
				// switches half.
				slot = (slot + 1) % platformCount;
				Platform next = platforms[checkRow][slot % platforms[checkRow].length];
				leftHalf = next.column >= Config.columns >> 1 ? isSlotFree(taken, next.column) ? 0 : 1
						: isSlotFree(taken, next.column) ? 1 : 0;
			}
			// Bubble sort into ascending order, swapping by addition and subtraction: for 5 and 2,
			// slot c becomes 7, slot c + 1 becomes 7 - 2 = 5, then slot c becomes 7 - 5 = 2.
			// Unfilled -1 entries move to the front.
			if (platformCount > 1) {
				for (int a = 0; a < platformCount - 1; a++) {
					for (int c = platformCount - 2; c >= a; c--) {
						if (slots[c] > slots[c + 1]) {
							slots[c] += slots[c + 1];
							slots[c + 1] = (short) (slots[c] - slots[c + 1]);
							slots[c] -= slots[c + 1];
						}
					}
				}
			}
			// Slots still empty are searched outward from the middle: direction 0 scans left for a
			// taken column and uses the free column or gap beside it, direction 1 scans right; the
			// direction and the gap allowance alternate on every try.
			int balanceDirection = Math.abs(randomInt() % 2);
			for (int a = 0; a < platformCount; a++) {
				int allowGap = 0;
				if (slots[a] == -1) {
					for (int u = 0; u < Config.columns; u++) {
						switch (balanceDirection) {
						case 0:
							// Stops at the first taken column that yields a place; setting r to -1
							// ends the scan. Column r - 1 alone is accepted only when r is 1 and
							// gaps are allowed; otherwise r - 2 must be free, its neighbours
							// unchecked.
							for (int r = Config.columns >> 1; r >= 1; r--) {
								if (taken[r]) {
									if (isSlotFree(taken, r - 1)) {
										slots[a] = (short) (r - 1);
										r = -1;
									} else if (r - 1 >= 0) {
										if (!taken[r - 1] && allowGap != 0 && r - 2 < 0) {
											slots[a] = (short) (r - 1);
											r = -1;
										} else if (r - 2 >= 0 && !taken[r - 2]) {
											slots[a] = (short) (r - 2);
											r = -1;
										}
									}
								}
							}
							break;
						case 1:
							// Mirror of the scan above toward the right edge; setting r to
							// Config.columns ends it.
							for (int r = Config.columns >> 1; r < Config.columns - 1; r++) {
								if (taken[r]) {
									if (isSlotFree(taken, r + 1)) {
										r++;
										slots[a] = (short) r;
										r = Config.columns;
									} else if (r + 1 < Config.columns) {
										if (!taken[r + 1] && allowGap != 0 && r + 2 >= Config.columns) {
											r++;
											slots[a] = (short) r;
											r = Config.columns;
										} else if (r + 2 < Config.columns && !taken[r + 2]) {
											r += 2;
											slots[a] = (short) r;
											r = Config.columns;
										}
									}
								}
							}
							break;
						default:
							break;
						}
						// Once a column is found, the outer loop ends by jumping u to
						// Config.columns.
						if (slots[a] != -1) {
							u = Config.columns;
						}
						if (allowGap != 0) {
							allowGap = 0;
						} else {
							allowGap = 1;
						}
						if (++balanceDirection > 1) {
							balanceDirection = 0;
						}
					}
					if (slots[a] != -1) {
						taken[slots[a]] = true;
					}
				}
			}
			// Any slot still missing takes the first free column from the middle
			int middleLine = Config.columns >> 1;
			int moveRight = 0;
			// Since randomInt can be negative, % 2 == 1 holds for about one call in four, so the
			// leftward scan is the usual case.
			if (randomInt() % 2 == 1) {
				moveRight = 1;
			}
			// Takes the first untaken column from the middle, wrapping around the edges;
			// neighbours are not checked here. If every column is taken the slot keeps -1.
			for (int a = 0; a < platformCount; a++) {
				if (slots[a] == -1) {
					int tries = 0;
					int column = middleLine;
					while (tries < Config.columns) {
						if (!taken[column]) {
							slots[a] = (short) column;
							taken[slots[a]] = true;
							column = Config.columns;
							tries = Config.columns;
						}
						tries++;
						if (moveRight != 0) {
							column++;
							if (column >= Config.columns) {
								column = 0;
							}
							continue;
						}
						if (--column < 0) {
							column = Config.columns - 1;
						}
					}
				}
			}
			// Sorted again so the platforms of a row are initialised left to right.
			if (platformCount > 1) {
				for (int a = 0; a < platformCount - 1; a++) {
					for (int c = platformCount - 2; c >= a; c--) {
						if (slots[c] > slots[c + 1]) {
							slots[c] += slots[c + 1];
							slots[c + 1] = (short) (slots[c] - slots[c + 1]);
							slots[c] -= slots[c + 1];
						}
					}
				}
			}
			// rowY is computed once, from lastRow's first platform: in direction 0 the new row
			// lies one rowHeight above it, in direction 1 below. With that platform at y 100 and
			// rowHeight 80, direction 0 gives 20.
			for (int i = 0; i < platformCount; i++) {
				switch (CommonData.scrollDirection) {
				case 0:
					if (i == 0) {
						rowY = (short) (platforms[lastRow][i].y - Config.rowHeight);
					}
					break;
				case 1:
					if (i == 0) {
						rowY = (short) (platforms[lastRow][i].y + Config.rowHeight);
					}
					break;
				default:
					break;
				}
				// Every platform in the row gets its own sequence value.
				platforms[row][i].init(slots[i], platformSeq, platformCount, rowY, isGateRow, true);
				platformSeq++;
				// The item on a recycled platform is dropped
				if (itemRow == row && itemCol == i) {
					itemSystem.active = false;
					CommonData.itemEffectActive = false;
				}
			}
			// lastRow changes only after the loop, so every platform of this row was placed from
			// the previous row's height.
			lastRow = row;
			// An item is tried only for rows after row 0 whose previous row is not moving, and
			// randomInt() % 2 == 1 passes about a quarter of the time; maybeSpawnItem adds its own
			// checks.
			if (row != 0 && !itemSystem.active && randomInt() % 2 == 1 && !platforms[row - 1][0].moving) {
				maybeSpawnItem(row);
			}
		}
	}

	/**
	 * Drops references for one screen: 2 resets the menus, 4 drops the level's objects and images,
	 * 30 the ending images. After case 4 the player and the platform grid are null.
	 */
	public void releaseResources(int state) {
		switch (state) {
		case 2:
			menuState.resetMenus();
			break;
		case 4:
			background = null;
			player = null;
			CommonData.imgHudSlot = null;
			CommonData.imgHudIcon = null;
			gameData.hudItemAnim = null;
			for (int i = 0; i < Config.rowCount; i++) {
				for (int j = 0; j < platforms[i].length; j++) {
					platforms[i][j] = null;
				}
			}
			platforms = null;
			unloadEnemyImages();
			unloadGroundImages();
			unloadLevelImages();
			itemSystem.release();
			hitAnim = null;
			creditsAnimA = null;
			splashFrames = null;
			break;
		case 30:
			imgEndingBottom = null;
			imgEndingCenter = null;
			imgEndingTop = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a move, a jumpPlayer call or a transform from a key code; nothing happens while the
	 * transform animation runs or input is locked. Keys 1/18 call jumpPlayer only in scroll
	 * direction 0, 6/24 only in direction 1 and 8/21 in either; 2/20 and 5/22 start side moves, 19
	 * a transform.
	 */
	public void handleAction(int keyCode) {
		if (!transformState.active && !CommonData.inputLocked) {
			leftHeld = false;
			rightHeld = false;
			upHeld = false;
			downHeld = false;
			switch (keyCode) {
			case 1:
			case 18:
				if (CommonData.scrollDirection == 0) {
					jumpPlayer();
				}
				break;
			case 2:
			case 20:
				// A move starts only from action 0 or 1 with no move running. lastBox keeps the
				// box from before the move, and box is recomputed for the current action before
				// the new action is set; the left move below recomputes it afterward.
				if (!actionRightActive && !actionDownActive && !actionLeftActive
						&& (player.action == 0 || player.action == 1)) {
					player.lastBox.x = player.box.x;
					player.lastBox.y = player.box.y;
					player.lastBox.width = player.box.width;
					player.lastBox.height = player.box.height;
					player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
					player.box.x += player.position.x;
					player.box.y += player.position.y;
					actionRightActive = true;
					scrollOffset += scrollStep;
					player.facing = 1;
					scrollEnabled = false;
					activeRow++;
					// Types 1 to 3 use action 3 in both directions; types 4 to 6 use action 1 in
					// direction 0 and action 2 in direction 1, mirrored.
					if (CommonData.scrollDirection == 0) {
						if (player.type != 1 && player.type != 3 && player.type != 2) {
							if (player.type == 5 || player.type == 4 || player.type == 6) {
								player.mirrored = true;
								player.action = 1;
							}
						} else {
							player.mirrored = false;
							player.action = 3;
						}
					} else if (player.type != 1 && player.type != 3 && player.type != 2) {
						if (player.type == 5 || player.type == 4 || player.type == 6) {
							player.mirrored = true;
							player.action = 2;
						}
					} else {
						player.mirrored = false;
						player.action = 3;
					}
					distanceMoved += moveStep;
				}
				// These two lines run for key 2/20 even when no move starts; handleKeyEvent only
				// calls in at frame 0.
				CommonData.airborne = false;
				player.frame = 0;
				break;
			case 5:
			case 22:
				if (!actionRightActive && !actionDownActive && !actionLeftActive
						&& (player.action == 0 || player.action == 1)) {
					actionLeftActive = true;
					scrollOffset += scrollStep;
					player.facing = 0;
					scrollEnabled = false;
					activeRow++;
					// Types 1 to 3 use action 2 in direction 0 and action 4 in direction 1; types
					// 4 to 6 use actions 1 and 2 unmirrored.
					if (CommonData.scrollDirection == 0) {
						if (player.type != 1 && player.type != 3 && player.type != 2) {
							if (player.type == 5 || player.type == 4 || player.type == 6) {
								player.mirrored = false;
								player.action = 1;
							}
						} else {
							player.mirrored = false;
							player.action = 2;
						}
					} else if (player.type != 1 && player.type != 3 && player.type != 2) {
						if (player.type == 5 || player.type == 4 || player.type == 6) {
							player.mirrored = false;
							player.action = 2;
						}
					} else {
						player.mirrored = false;
						player.action = 4;
					}
					player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
					player.box.x += player.position.x;
					player.box.y += player.position.y;
					CommonData.airborne = false;
					player.frame = 0;
					distanceMoved += moveStep;
				}
				break;
			case 6:
			case 24:
				if (CommonData.scrollDirection == 1) {
					jumpPlayer();
				}
				break;
			case 8:
			case 21:
				jumpPlayer();
				break;
			// The held flags were cleared at the top of this method, so this test passes and the
			// return below is not reached from here.
			case 19:
				if (!leftHeld && !rightHeld && !upHeld && !downHeld) {
					// A transform needs the first frame, no fall (action 8), a damage bar wider
					// than the threshold, and type 1 or 5.
					if (player.frame == 0 && player.action != 8 && hpBarWidth > Config.transformThreshold
							&& (player.type == 1 || player.type == 5)) {
						// Order matters: setPlayerBoxSize records the current size,
						// finishPlayerAction swaps the type because transformState is now active,
						// and alignPlayerToPlatform moves the player by the size change.
						loadTransformAnim();
						transformState.active = true;
						setPlayerBoxSize();
						finishPlayerAction();
						alignPlayerToPlatform();
					}
					break;
				}
				return;
			default:
				break;
			}
			// activeRow wraps here and not in jumpPlayer, so jumps made through this method are
			// wrapped too.
			if (activeRow >= Config.rowCount) {
				activeRow = 0;
			}
		}
	}

	/**
	 * Handles keys outside menu state 2. In state 18 keys go to the score board. Otherwise play
	 * keys in state 4 go to handleAction, and a second switch moves between screens: 8, 21 and 27
	 * confirm, and 29 (with 15 mapped to it) goes back.
	 */
	public void handleKeyEvent(int key) {
		if (CommonData.state == 18) {
			switch (key) {
			case 29:
				MainMenu.selection = 0;
				CommonData.menuSelection = 0;
				changeScreen(1, true);
				break;
			default:
				// Map keypad codes to the digit characters
				if (key == 16) {
					key = 48;
				}
				if (key == 17) {
					key = 49;
				}
				if (key == 18) {
					key = 50;
				}
				if (key == 19) {
					key = 51;
				}
				if (key == 20) {
					key = 52;
				}
				if (key == 21) {
					key = 53;
				}
				if (key == 22) {
					key = 54;
				}
				if (key == 23) {
					key = 55;
				}
				if (key == 24) {
					key = 56;
				}
				if (key == 25) {
					key = 57;
				}
				// Key 3 becomes 35, the '#' character, and flags the board; key 19, for example,
				// has become 51, the digit '3'.
				if (key == 3) {
					key = 35;
					CommonData.scoreBoard.hashPressed = true;
				}
				CommonData.scoreBoard.inputKey(key);
				break;
			}
		} else {
			switch (CommonData.state) {
			case 4:
				// Debug keys: 3 jumps to the ending screen, and 17 fills the progress bar past
				// groundHeight so checkLevelEnd ends the round.
				if (CommonData.debugMode) {
					switch (key) {
					case 3:
						CommonData.creditsMode = 2;
						CommonData.state = 30;
						loadStateImages(0, CommonData.state);
						break;
					case 17:
						scrollOffset = groundHeight + 2;
						break;
					default:
						break;
					}
				}
				// Play keys are taken only at frame 0, so presses during a move's animation are
				// dropped.
				if (player.frame == 0) {
					handleAction(key);
				}
				break;
			default:
				break;
			}
			if (key == 15) {
				key = 29;
			}
			switch (key) {
			case 1:
			case 18:
				if (CommonData.state == 7) {
					screenManager.scroller.scroll(true);
				}
				break;
			case 6:
			case 24:
				if (CommonData.state == 7) {
					screenManager.scroller.scroll(false);
				}
				break;
			case 8:
			case 21:
			case 27:
				switch (CommonData.state) {
				// Key 27 pauses: it opens menu page 0 and switches to state 2; keys 8 and 21 do
				// nothing here.
				case 4:
					if (key == 27) {
						enterMenu(0, true);
						CommonData.state = 2;
						loadStateImages(0, CommonData.state);
						CommonData.imgSoftkeyIcon = null;
					}
					break;
				// Level intro screen. Outside levels 0 and 8 a confirm starts the next level, or
				// the ending after level 19; levels 0 and 8 page through several intro screens
				// first.
				case 7:
					if (CommonData.level != 0 && CommonData.level != 8) {
						if (CommonData.level == 19) {
							release();
							CommonData.state = 30;
							loadStateImages(0, 30);
							CommonData.creditsMode = 2;
							screenManager.playSound((byte) 4);
							break;
						}
						// The next intro images are loaded only long enough for setIntroText to
						// size its text from the background height.
						release();
						CommonData.cutsceneIndex++;
						loadLevelImages();
						setIntroText();
						CommonData.state = 4;
						unloadLevelImages();
						CommonData.level++;
						saveScore();
						startLevel();
						break;
					}
					// Level 0 pages on until cutsceneIndex is 2 and level 8 until it is 5; the
					// next confirm goes to the loading state 31 and moves the index past that
					// page.
					if (CommonData.cutsceneIndex >= 2 && CommonData.level == 0
							|| CommonData.cutsceneIndex >= 5 && CommonData.level == 8) {
						CommonData.state = 31;
						CommonData.loading = true;
						CommonData.loadingTicks = 0;
						CommonData.cutsceneIndex++;
						setIntroText();
						unloadLevelImages();
						System.out.println(" cutsceneIndex ==" + CommonData.cutsceneIndex);
						break;
					}
					unloadLevelImages();
					CommonData.cutsceneIndex++;
					loadLevelImages();
					setIntroText();
					break;
				// Round result screen. Levels 3, 7, 11, 15 and 19 lead to an intro screen; any
				// other level goes straight to the next level.
				case 11:
					if (CommonData.level != 3 && CommonData.level != 7 && CommonData.level != 11
							&& CommonData.level != 15 && CommonData.level != 19) {
						CommonData.state = 4;
						release();
						unloadOverlayImages();
						CommonData.level++;
						saveScore();
						startLevel();
						break;
					}
					// After level 7 the level advances to 8 at once and its intro shows. For 3,
					// 11, 15 and 19 the intro shows first and the state 7 handler then advances
					// the level, or starts the ending after 19.
					if (CommonData.level == 7) {
						release();
						CommonData.state = 7;
						CommonData.level++;
						saveScore();
						startLevel();
						loadLevelImages();
						setIntroText();
						break;
					}
					CommonData.state = 7;
					loadLevelImages();
					setIntroText();
					scrollOffset = 0;
					break;
				// Only key 27 gets through, since 21 and 8 are excluded; the level restarts behind
				// the loading screen.
				case 25:
					if (key != 21 && key != 8) {
						CommonData.showLevelText = false;
						startLevel();
						cutsceneActive = false;
						CommonData.loading = true;
						CommonData.loadingTicks = 0;
					}
					break;
				case 26:
					CommonData.showIntro = false;
					CommonData.state = 18;
					break;
				// Lost-life screen when lives remain, game over when none do; only key 27 acts.
				case 27:
					if (key == 27) {
						if (CommonData.lives > 0) {
							CommonData.state = 4;
							resetRound();
							scrollEnabled = false;
							if (CommonData.gameMode == 2) {
								CommonData.autoScroll = true;
							}
						} else {
							// awardFailScore has just set scorePending, so the first branch below
							// does not run here; lives and coins come from the save unless
							// savedLives is 1, when they restart at the starting values.
							awardFailScore();
							CommonData.state = 4;
							if (CommonData.gameMode == 0) {
								if (!scorePending) {
									if (CommonData.scoreBoard.hasSave()) {
										CommonData.scoreBoard.loadSave();
										if (CommonData.totalScore > CommonData.savedScore) {
											CommonData.totalScore = CommonData.savedScore;
										}
										CommonData.lives = CommonData.savedLives;
										CommonData.coins = CommonData.savedCoins;
									}
								} else if (CommonData.savedLives != 1) {
									CommonData.lives = CommonData.savedLives;
									CommonData.coins = CommonData.savedCoins;
								} else {
									CommonData.lives = Config.startLives;
									CommonData.coins = 0;
								}
							}
							startLevel();
							scrollEnabled = true;
							if (CommonData.gameMode == 2) {
								CommonData.autoScroll = true;
							}
						}
					}
					break;
				// Ending step: with endingFinal set it goes to the ending screen and drops the
				// level; otherwise the loading screen leads back to play.
				case 28:
					if (endingPending) {
						if (endingFinal) {
							CommonData.state = 30;
							releaseResources(28);
							releaseResources(4);
							loadStateImages(0, CommonData.state);
							unloadOverlayImages();
						} else {
							releaseResources(28);
							CommonData.state = 31;
							CommonData.loading = true;
							CommonData.loadingTicks = 0;
							unloadOverlayImages();
							endingPending = false;
							distanceMoved = 0;
						}
					}
					break;
				// Only a positive total is submitted; with a zero total this key does nothing.
				case 29:
					if (CommonData.totalScore > 0L) {
						CommonData.scoreBoard.submitScore(CommonData.totalScore);
						onRestart();
						CommonData.state = 18;
						releaseResources(4);
						if (CommonData.gameMode == 2) {
							CommonData.autoScroll = true;
						}
					}
					break;
				case 30:
					if (CommonData.totalScore > 0L) {
						releaseResources(30);
						CommonData.scoreBoard.submitScore(CommonData.totalScore);
						CommonData.state = 18;
						CommonData.scoreBoard.showTable();
					}
					break;
				case 31:
					CommonData.state = 4;
					startLevel();
					break;
				// Key 27 starts the loading screen; when a save exists the level also restarts
				// with the saved lives and coins and a zero level score.
				case 32:
					if (key == 27) {
						CommonData.loadingTicks = 0;
						CommonData.loading = true;
						scrollEnabled = false;
						if (CommonData.scoreBoard.hasSave()) {
							startLevel();
							CommonData.scoreBoard.loadSave();
							CommonData.levelScore = 0L;
							CommonData.lives = CommonData.savedLives;
							CommonData.coins = CommonData.savedCoins;
						}
					}
					break;
				default:
					break;
				}
				break;
			// Back key per state: leave for screen 1, submit the score, restart from level 0, or
			// start a fresh game with its intro.
			case 29:
				switch (CommonData.state) {
				case 25:
					changeScreen(1, true);
					break;
				// With a positive total the score goes to the board in state 18; with none the
				// main menu opens.
				case 27:
					awardFailScore();
					if (CommonData.totalScore > 0L) {
						CommonData.scoreBoard.submitScore(CommonData.totalScore);
						CommonData.state = 18;
						if (CommonData.gameMode == 2) {
							CommonData.autoScroll = true;
						}
						break;
					}
					MainMenu.selection = 0;
					CommonData.menuSelection = 0;
					changeScreen(1, true);
					break;
				case 29:
					CommonData.levelScore = 0L;
					CommonData.level = 0;
					startLevel();
					CommonData.state = 4;
					break;
				// Fresh game: score, cutscene index and level are reset, the reset values are
				// saved, and the first intro screen shows.
				case 32:
					CommonData.totalScore = 0L;
					background.reset();
					background.offset = 0;
					CommonData.cutsceneIndex = 0;
					CommonData.level = 0;
					CommonData.scoreBoard.save();
					CommonData.lives = Config.startLives;
					CommonData.coins = 0;
					startLevel();
					CommonData.state = 7;
					loadLevelImages();
					setIntroText();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Menu keys: 1/18 and 6/24 move the selection, or scroll the text on page 2, and each resets
	 * the item's marquee; 15/29 go back and 21/27 select.
	 */
	public void handleMenuAction(int c) {
		switch (c) {
		case 1:
		case 18:
			if (menuIndex == 2) {
				screenManager.scroller.scroll(true);
			} else {
				menuState.selectPrevious(menuIndex);
			}
			menuState.scrollX = 0;
			menuState.scrollTicks = 0;
			break;
		case 6:
		case 24:
			if (menuIndex == 2) {
				screenManager.scroller.scroll(false);
			} else {
				menuState.selectNext(menuIndex);
			}
			menuState.scrollX = 0;
			menuState.scrollTicks = 0;
			break;
		case 15:
		case 29:
			checkMenuReturn();
			break;
		case 21:
		case 27:
			handleMenuSelect(c);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the chosen item of the current page, then follows the page's target page unless the
	 * item resumed play.
	 */
	public void handleMenuSelect(int c) {
		menuState.pages[menuIndex].selected = (byte) ScreenManager.selectedItem;
		boolean keepEntering = false;
		switch (menuIndex) {
		case 0:
			int action = menuState.items[menuState.pages[menuIndex].selected].action;
			if (action != -1 && action != -2) {
				switch (action) {
				// Action 10 sets soundOption to 11 and action 11 sets it to 10; page 0 lists
				// soundOption as its second item, so the next build of the page shows the other
				// entry.
				case 10:
					CommonData.soundOption = 11;
					ScreenManager.soundEnabled = false;
					screenManager.stopSound();
					break;
				case 11:
					CommonData.soundOption = 10;
					ScreenManager.soundEnabled = true;
					screenManager.stopSound();
					screenManager.playSound((byte) 3);
					break;
				case 21:
					// Resume game
					CommonData.clock.reset();
					menuState.resetMenus();
					CommonData.state = 4;
					CommonData.pendingKey = -1;
					keepEntering = true;
					break;
				default:
					break;
				}
			}
			break;
		case 3:
			// On page 3, keys 8 and 21 return before any navigation; the other selecting keys
			// leave for screen 1 and drop the game.
			if (c == 8 || c == 21) {
				return;
			}
			MainMenu.selection = 0;
			CommonData.menuSelection = 0;
			changeScreen(1, true);
			releaseResources(4);
			releaseResources(2);
			if (CommonData.level == 0) {
				CommonData.cutsceneIndex = 0;
			}
			release();
			break;
		default:
			break;
		}
		if (!keepEntering && menuState.hasTarget(menuIndex)) {
			int menu = menuState.getTarget(menuIndex);
			enterMenu(menu, menu != menuIndex);
		}
	}

	/**
	 * A moving row is handled as one platform, so loops over it see only slot 0.
	 */
	public int rowSlotCount(int i) {
		return platforms[i][0].moving ? 1 : platforms[i].length;
	}

	/**
	 * The panel fills the space between the level picture and the softkey bar; the text parameter
	 * is not used, since the scroller holds the text set by setIntroText.
	 */
	public void drawLevelText(Graphics g, String text) {
		ScreenManager.font.setStyle(ScreenManager.fontStyle);
		CState.boxHeight = CommonData.screenHeight - levelBackground.getHeight()
				- CommonData.imgSoftkeyBar.getHeight();
		CState.boxY = levelBackground.getHeight();
		gameData.drawPanel(g, 0, CState.boxY - CState.padding, CommonData.screenWidth, CState.boxHeight, 0);
		screenManager.scroller.draw(g, CState.boxY + 14, true);
		g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		gameData.drawSoftkeys(39, -1, g, false);
	}

	/**
	 * A fresh start (interrupted false) builds the menu and helpers, then picks the first screen
	 * from the game mode and state; returning from an interruption while playing opens the pause
	 * menu instead.
	 */
	@Override
	public void activate(boolean interrupted) {
		if (!interrupted) {
			menuState = new CState(gameData);
			menuState.setup(8, 4);
			enterMenu(0, true);
			CommonData.imgSoftkeyIcon = null;
			pendingMenu = 0;
			CommonData.loadingTicks = 0;
			createHelpers();
			screenManager.stopSound();
			// Mode 0: state 4 becomes the menu, 12 starts play, a level above 0 shows the continue
			// prompt, and otherwise level 0 starts with its intro.
			switch (CommonData.gameMode) {
			case 0:
				CommonData.autoScroll = true;
				if (CommonData.state == 4) {
					CommonData.state = 2;
					break;
				}
				if (CommonData.state == 12) {
					CommonData.state = 4;
					startLevel();
					break;
				}
				if (CommonData.level > 0) {
					startLevel();
					CommonData.state = 32;
					break;
				}
				CommonData.level = 0;
				startLevel();
				CommonData.cutsceneIndex = 0;
				CommonData.state = 7;
				loadLevelImages();
				setIntroText();
				break;
			// Modes 1 and 2 start at level 0 with full lives behind the loading screen; mode 2
			// also turns auto-scroll on.
			case 1:
				CommonData.loading = true;
				CommonData.level = 0;
				startLevel();
				CommonData.lives = Config.startLives;
				CommonData.state = 4;
				scorePending = false;
				break;
			case 2:
				CommonData.loading = true;
				CommonData.level = 0;
				startLevel();
				CommonData.lives = Config.startLives;
				CommonData.state = 4;
				CommonData.autoScroll = true;
				scorePending = false;
				break;
			default:
				break;
			}
		} else if (CommonData.state == 4) {
			menuState.resetMenus();
			menuState.loadMenus();
			CommonData.state = 2;
		}
	}

	/**
	 * Rebuilds the hit box from the current frame's collision box; the += form comes to hitBox.x =
	 * position.x + frameBox.x. When mirrored, frameBox.x is ignored and the box starts at
	 * position.x.
	 */
	public void updatePlayerBox() {
		player.frameBox = player.anim.getBox(player.action, player.frame, Config.collisionBoxIndex, player.mirrored);
		if (!player.mirrored) {
			player.hitBox.x += player.position.x + player.frameBox.x - player.hitBox.x;
			player.hitBox.y += player.position.y + player.frameBox.y - player.hitBox.y;
			player.hitBox.width = player.frameBox.width;
			player.hitBox.height = player.frameBox.height;
		} else {
			player.hitBox.x += player.position.x - player.hitBox.x;
			player.hitBox.y += player.position.y + player.frameBox.y - player.hitBox.y;
			player.hitBox.width = player.frameBox.width;
			player.hitBox.height = player.frameBox.height;
		}
	}

	/**
	 * Runs each play frame during a move. It carries the airborne player with auto-scroll,
	 * recomputes the boxes, and on frame 0 shifts the position so the new action's frame lines up
	 * with the old one.
	 */
	public void applyPlayerMotion() {
		if (actionLeftActive || actionDownActive || actionRightActive) {
			// Auto-scroll moves the airborne player up in direction 0 and down in direction 1 by
			// Config.scrollSpeed.
			if ((CommonData.gameMode == 2 || CommonData.levelType == 2) && CommonData.autoScroll
					&& CommonData.airborne) {
				switch (CommonData.scrollDirection) {
				case 0:
					player.position.y -= Config.scrollSpeed;
					break;
				case 1:
					player.position.y += Config.scrollSpeed;
					break;
				default:
					break;
				}
			}
			player.lastBox.x = player.box.x;
			player.lastBox.y = player.box.y;
			player.lastBox.width = player.box.width;
			player.lastBox.height = player.box.height;
			player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
			player.box.x += player.position.x;
			player.box.y += player.position.y;
			player.frameBox = player.anim.getBox(player.action, player.frame, Config.collisionBoxIndex,
					player.mirrored);
			if (!player.mirrored) {
				player.hitBox.x += player.position.x + player.frameBox.x - player.hitBox.x;
				player.hitBox.y += player.position.y + player.frameBox.y - player.hitBox.y;
				player.hitBox.width = player.frameBox.width;
				player.hitBox.height = player.frameBox.height;
			} else {
				player.hitBox.x += player.position.x - player.hitBox.x;
				player.hitBox.y += player.position.y + player.frameBox.y - player.hitBox.y;
				player.hitBox.width = player.frameBox.width;
				player.hitBox.height = player.frameBox.height;
			}
			// Sync the position with the animation box on the first frame
			if (player.frame == 0) {
				// For types 1 to 3, actions 2 and 4 move the position by the box change and
				// actions 3 and 5 by its opposite; with lastBox.x 100 and a new box.x 90, action 2
				// moves the position 10 px left. Types 4 to 6 flip the x sign when mirrored.
				if (player.type != 1 && player.type != 3 && player.type != 2) {
					if (player.type == 5 || player.type == 4 || player.type == 6) {
						if (player.mirrored) {
							player.position.x += player.lastBox.x - player.box.x;
							player.position.y += player.box.y - player.lastBox.y;
						} else {
							player.position.x += player.box.x - player.lastBox.x;
							player.position.y += player.box.y - player.lastBox.y;
						}
					}
				} else if (player.action != 2 && player.action != 4) {
					if (player.action == 3 || player.action == 5) {
						player.position.x += player.lastBox.x - player.box.x;
						player.position.y += player.lastBox.y - player.box.y;
					}
				} else {
					player.position.x += player.box.x - player.lastBox.x;
					player.position.y += player.box.y - player.lastBox.y;
				}
			}
		}
	}

	/**
	 * Steps the current action one frame. For types 1 to 3, actions 0 and 1 loop; the other move
	 * actions set airborne for frames 3 to 6 and, when their sequence ends, save the box, fall
	 * back to action 0 or 1, clear their move flag and snap. Action 8 drops the player 9 px a
	 * frame.
	 */
	public void advancePlayerFrame() {
		if (player.type == 1 || player.type == 3 || player.type == 2) {
			switch (player.action) {
			// Moves ending in actions 2, 4, 6 and 9 return to action 0; those in 3, 5, 7 and 10
			// return to action 1.
			case 0:
				player.frame++;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					player.frame = 0;
					player.action = 0;
				}
				break;
			case 1:
				player.frame++;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					player.frame = 0;
					player.action = 1;
				}
				break;
			case 2:
				player.frame++;
				// airborne is true only while frames 3 to 6 play; layoutRow, updateEnemies and
				// applyPlayerMotion read it.
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					// The box is saved before the action changes, so snapPlayerToBox can keep the
					// player where the move ended.
					copyBoxToLast();
					player.action = 0;
					player.frame = 0;
					actionLeftActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 3:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.action = 1;
					player.frame = 0;
					actionRightActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 4:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.action = 0;
					player.frame = 0;
					actionLeftActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 5:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					player.frame = 0;
					player.action = 1;
					copyBoxToLast();
					actionRightActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 6:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.frame = 0;
					player.action = 0;
					actionDownActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 7:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.frame = 0;
					player.action = 1;
					actionDownActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 8:
				// Falling out
				player.frame = 0;
				player.position.y += 9;
				break;
			case 9:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.frame = 0;
					player.action = 0;
					actionDownActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 10:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.frame = 0;
					player.action = 1;
					actionDownActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			default:
				break;
			}
		}
		// Types 4 to 6 have a single idle frame in action 0; actions 1 and 2 end both side moves,
		// 3 and 4 end the down move, and action 5 is the fall, held at frame 2.
		if (player.type == 5 || player.type == 4 || player.type == 6) {
			switch (player.action) {
			case 0:
				player.frame++;
				if (player.frame >= 1) {
					player.frame = 0;
					player.action = 0;
				}
				break;
			case 1:
			case 2:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					player.frame = 0;
					player.action = 0;
					actionLeftActive = false;
					actionRightActive = false;
					CommonData.dashing = false;
					snapPlayerToBox();
				}
				break;
			case 3:
			case 4:
				player.frame++;
				CommonData.airborne = player.frame == 3 || player.frame == 4 || player.frame == 5 || player.frame == 6;
				if (player.frame >= player.anim.sequences[player.action].frameCount) {
					copyBoxToLast();
					actionDownActive = false;
					CommonData.dashing = false;
					player.frame = 0;
					player.action = 0;
					snapPlayerToBox();
				}
				break;
			case 5:
				// Falling out
				player.frame = 2;
				player.position.y += 9;
				break;
			default:
				break;
			}
		}
	}

	private void copyBoxToLast() {
		player.lastBox.x = player.box.x;
		player.lastBox.y = player.box.y;
		player.lastBox.width = player.box.width;
		player.lastBox.height = player.box.height;
	}

	/**
	 * Ends a move in place: the new action's box is computed, position.x is shifted so that box
	 * starts at lastBox.x, and box is set back to lastBox. The hit box takes the new frame's size
	 * keeping its horizontal centre and bottom: from width 20 to 30 its x drops by 5, from height
	 * 40 to 50 its y drops by 10.
	 */
	public void snapPlayerToBox() {
		player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
		player.box.x += player.position.x;
		player.box.y += player.position.y;
		player.position.x += player.lastBox.x - player.box.x;
		player.box.x = player.lastBox.x;
		player.box.y = player.lastBox.y;
		player.box.width = player.lastBox.width;
		player.box.height = player.lastBox.height;
		player.frameBox = player.anim.getBox(player.action, player.frame, Config.collisionBoxIndex, player.mirrored);
		player.hitBox.x -= (player.frameBox.width - player.hitBox.width) / 2;
		player.hitBox.y -= player.frameBox.height - player.hitBox.height;
		player.hitBox.width = player.frameBox.width;
		player.hitBox.height = player.frameBox.height;
	}

	/**
	 * Keeps the feet at the same height after a type change. lastBox must hold the old size from
	 * setPlayerBoxSize, so an old height of 60 and a new one of 80 move the player up 20. The hit
	 * box is resized about its centre and bottom, and lastBox's position is refreshed.
	 */
	public void alignPlayerToPlatform() {
		player.sizeBox.width = player.anim.sequences[player.action].width;
		player.sizeBox.height = player.anim.sequences[player.action].height;
		player.position.y -= player.sizeBox.height - player.lastBox.height;
		player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
		player.box.x += player.position.x;
		player.box.y += player.position.y;
		Rect collisionBox = player.anim.getBox(player.action, player.frame, Config.collisionBoxIndex, player.mirrored);
		player.hitBox.x -= collisionBox.width - player.hitBox.width >> 1;
		player.hitBox.y -= collisionBox.height - player.hitBox.height;
		player.hitBox.width = collisionBox.width;
		player.hitBox.height = collisionBox.height;
		player.lastBox.x = player.box.x;
		player.lastBox.y = player.box.y;
	}

	/**
	 * Stores the current action's frame size in lastBox; call it before a type change so
	 * alignPlayerToPlatform can compare sizes.
	 */
	public void setPlayerBoxSize() {
		player.lastBox.width = player.anim.sequences[player.action].width;
		player.lastBox.height = player.anim.sequences[player.action].height;
	}

	/**
	 * Plays sequence 0 once, then deactivates the state and drops the animation.
	 */
	public void updateTransformAnim() {
		if (transformState.active) {
			switch (transformState.action) {
			case 0:
				transformState.frame++;
				if (transformState.frame >= transformAnim.sequences[transformState.action].frameCount) {
					transformState.frame = 0;
					transformState.action = 0;
					transformState.active = false;
					// The animation is dropped when it ends; loadTransformAnim loads it again next
					// time.
					transformAnim = null;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loops sequence 0 while active; drawHud loads and unloads the animation.
	 */
	public void updateHudAnim() {
		if (hudAnimState.active) {
			switch (hudAnimState.action) {
			case 0:
				hudAnimState.frame++;
				if (hudAnimState.frame >= hudAnim.sequences[hudAnimState.action].frameCount) {
					hudAnimState.frame = 0;
					hudAnimState.action = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loops the first credits animation; drawCredits also steps the same frame counter each time
	 * it draws.
	 */
	public void updateCreditsAnim() {
		if (creditsStateA.active) {
			switch (creditsStateA.action) {
			case 0:
				creditsStateA.frame++;
				if (creditsStateA.frame >= creditsAnimA.sequences[creditsStateA.action].frameCount) {
					creditsStateA.frame = 0;
					creditsStateA.action = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Completes a transform started from handleAction. With transformState active, the old
	 * animation is released, type 1 becomes 5 and 5 becomes 1, and setType is applied; in every
	 * case the hit box and position size are then refreshed for the current action.
	 */
	public void finishPlayerAction() {
		CommonData.transforming = false;
		if (transformState.active) {
			releasePlayerFrame();
			// Type 5 faces by mirroring action 0; type 1 faces by choosing action 0 or 1
			// unmirrored.
			switch (player.type) {
			case 1:
				player.type = 5;
				if (player.facing == 0) {
					player.mirrored = false;
					player.action = 0;
					break;
				}
				player.mirrored = true;
				player.action = 0;
				break;
			case 5:
				player.type = 1;
				if (player.facing == 0) {
					player.mirrored = false;
					player.action = 0;
					break;
				}
				player.mirrored = false;
				player.action = 1;
				break;
			default:
				break;
			}
			player.lastBox.x = player.box.x;
			player.lastBox.y = player.box.y;
			player.frame = 0;
			player.setType(player.type);
		}
		player.frameBox = player.anim.getBox(player.action, player.frame, Config.collisionBoxIndex, player.mirrored);
		player.hitBox.x -= (player.frameBox.width - player.hitBox.width) / 2;
		player.hitBox.y -= player.frameBox.height - player.hitBox.height;
		player.hitBox.width = player.frameBox.width;
		player.hitBox.height = player.frameBox.height;
		player.position.width = player.anim.sequences[player.action].width;
		player.position.height = player.anim.sequences[player.action].height;
	}

	/**
	 * Releases the current animation, if any, before a type change.
	 */
	public void releasePlayerFrame() {
		if (player.anim != null) {
			player.anim.release();
		}
	}

	/**
	 * Creates the fixed opening layout for rows 0 to 8, with 3, 2, 3, 2, 1, 2, 3, 3 and 4
	 * platforms. All platforms of a row share one sequence value, which rises by one per row. Rows
	 * 9 and up keep their eight-slot arrays of null.
	 */
	public void buildPlatforms() {
		platforms = new Platform[25][8];
		activeRow = 2;
		for (int i = 0; i < Config.rowCount; i++) {
			switch (i) {
			case 0:
				platforms[i] = new Platform[3];
				platforms[i][0] = new Platform((short) 0, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][2] = new Platform((short) 4, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 1:
				platforms[i] = new Platform[2];
				platforms[i][0] = new Platform((short) 1, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 3, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 2:
				platforms[i] = new Platform[3];
				platforms[i][0] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 3, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][2] = new Platform((short) 4, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 3:
				platforms[i] = new Platform[2];
				platforms[i][0] = new Platform((short) 1, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 3, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 4:
				platforms[i] = new Platform[1];
				platforms[i][0] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 5:
				platforms[i] = new Platform[2];
				platforms[i][0] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 3, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 6:
				platforms[i] = new Platform[3];
				platforms[i][0] = new Platform((short) 1, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][2] = new Platform((short) 5, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 7:
				platforms[i] = new Platform[3];
				platforms[i][0] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 4, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][2] = new Platform((short) 7, platformSeq, (short) 1, (short) 0, false, true);
				break;
			case 8:
				platforms[i] = new Platform[4];
				platforms[i][0] = new Platform((short) 2, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][1] = new Platform((short) 3, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][2] = new Platform((short) 5, platformSeq, (short) 1, (short) 0, false, true);
				platforms[i][3] = new Platform((short) 6, platformSeq, (short) 1, (short) 0, false, true);
				break;
			default:
				break;
			}
			platformSeq++;
			gameData.rowCounter++;
		}
		// startLevel resets platformSeq first, so lastRow becomes Config.rowCount - 1.
		lastRow = platformSeq - 1;
	}

	/**
	 * Each image loads only if missing, but the size arrays are rebuilt on every call.
	 */
	public void loadEnemyImages() {
		enemyFramesWidth = new int[4];
		enemyFramesHeight = new int[4];
		if (imgEnemy0 == null) {
			imgEnemy0 = Resources.getImage(43008);
		}
		enemyFramesWidth[0] = imgEnemy0.getWidth() / 3;
		enemyFramesHeight[0] = imgEnemy0.getHeight();
		if (imgEnemy1 == null) {
			imgEnemy1 = Resources.getImage(41984);
		}
		enemyFramesWidth[1] = imgEnemy1.getWidth() / 3;
		enemyFramesHeight[1] = imgEnemy1.getHeight();
		if (imgEnemy2 == null) {
			imgEnemy2 = Resources.getImage(45056);
		}
		enemyFramesWidth[2] = imgEnemy2.getWidth() / 3;
		enemyFramesHeight[2] = imgEnemy2.getHeight();
		if (imgEnemy3 == null) {
			imgEnemy3 = Resources.getImage(44032);
		}
		enemyFramesWidth[3] = imgEnemy3.getWidth() / 3;
		enemyFramesHeight[3] = imgEnemy3.getHeight();
	}

	/**
	 * Fills every inactive enemy slot while the lane pool is not empty. The kind is drawn from a
	 * set that depends on the level band, the enemy is placed by kind, and setEnemyMotion gives it
	 * a speed.
	 */
	public void spawnEnemies() {
		if (!spawnPool.isEmpty()) {
			for (int i = 0; i < enemies.length; i++) {
				if (!enemies[i].active) {
					enemies[i].active = true;
					enemies[i].state = 0;
					// Levels 0-3 use kinds 0 and 2, 4-7 kinds 1 and 3, 8-11 kinds 0, 1 and 2,
					// 12-15 kinds 0, 2 and 3, 16-18 all four; other levels do not set the kind
					// here.
					switch (CommonData.level) {
					case 0:
					case 1:
					case 2:
					case 3: {
						byte[] randomEnemy = {0, 2};
						enemies[i].kind = randomEnemy[randomRange(0, randomEnemy.length - 1)];
						break;
					}
					case 4:
					case 5:
					case 6:
					case 7: {
						byte[] randomEnemy = {1, 3};
						enemies[i].kind = randomEnemy[randomRange(0, randomEnemy.length - 1)];
						break;
					}
					case 8:
					case 9:
					case 10:
					case 11: {
						byte[] randomEnemy = {0, 1, 2};
						enemies[i].kind = randomEnemy[randomRange(0, randomEnemy.length - 1)];
						break;
					}
					case 12:
					case 13:
					case 14:
					case 15: {
						byte[] randomEnemy = {0, 2, 3};
						enemies[i].kind = randomEnemy[randomRange(0, randomEnemy.length - 1)];
						break;
					}
					case 16:
					case 17:
					case 18: {
						byte[] randomEnemy = {0, 1, 2, 3};
						enemies[i].kind = randomEnemy[randomRange(0, randomEnemy.length - 1)];
						break;
					}
					default:
						break;
					}
					// Kind 2 starts at x 10, one eighth down the screen, and kind 0 at the right
					// edge at the top; neither takes a lane from the pool.
					if (enemies[i].kind == 2) {
						enemies[i].lane = 0;
						enemies[i].box.x = 10;
						enemies[i].box.y = CommonData.screenHeight >> 3;
						enemies[i].box.width = enemyFramesWidth[enemies[i].kind];
						enemies[i].box.height = enemyFramesHeight[enemies[i].kind];
					}
					if (enemies[i].kind == 3) {
						enemies[i].lane = spawnPool.take(randomRange(0, spawnPool.size() - 1));
						// Lane n is centred in column n - 1: on a 600 px screen with 6 columns
						// each lane is 100 px wide, so lane 3 with a 40 px frame starts at x 200 +
						// 30 = 230.
						enemies[i].box.x = spawnArea.x + (enemies[i].lane - 1) * spawnArea.width
								+ ((spawnArea.width >> 1) - (enemyFramesWidth[enemies[i].kind] >> 1));
						// Starts above the screen, farther up per slot: on a 640 px screen, slot 2
						// starts at -(640 + 320 * 2) = -1280.
						enemies[i].box.y = -(CommonData.screenHeight + (CommonData.screenHeight >> 1) * i);
						enemies[i].box.width = enemyFramesWidth[enemies[i].kind];
						enemies[i].box.height = enemyFramesHeight[enemies[i].kind];
					}
					if (enemies[i].kind == 0) {
						enemies[i].lane = 3;
						enemies[i].box.x = CommonData.screenWidth - enemyFramesWidth[0];
						enemies[i].box.y = 0;
						enemies[i].box.width = enemyFramesWidth[enemies[i].kind];
						enemies[i].box.height = enemyFramesHeight[enemies[i].kind];
					}
					if (enemies[i].kind == 1) {
						enemies[i].lane = spawnPool.take(randomRange(0, spawnPool.size() - 1));
						enemies[i].box.x = spawnArea.x + (enemies[i].lane - 1) * spawnArea.width
								+ ((spawnArea.width >> 1) - (enemyFramesWidth[enemies[i].kind] >> 1));
						enemies[i].box.y = -(CommonData.screenHeight + (CommonData.screenHeight >> 1) * i);
						enemies[i].box.width = enemyFramesWidth[enemies[i].kind];
						enemies[i].box.height = enemyFramesHeight[enemies[i].kind];
					}
					setEnemyMotion(enemies[i].kind, i);
				}
			}
		}
	}

	/**
	 * Moves each active enemy that has not been hit: down by its speed, sideways with a bounce at
	 * the edges for direction 1 (left) and 2 (right), and back into the spawn cycle once it passes
	 * twice the screen height.
	 */
	public void updateEnemies() {
		for (int i = enemies.length - 1; i >= 0; i--) {
			if (enemies[i].active && enemies[i].state != 2) {
				// On normal levels in direction 0, enemies also move Config.scrollSpeed further
				// while the player is airborne.
				if (CommonData.gameMode != 2 && CommonData.levelType != 2) {
					if (CommonData.airborne) {
						switch (CommonData.scrollDirection) {
						case 0:
							enemies[i].box.y += enemies[i].ySpeed + Config.scrollSpeed;
							break;
						case 1:
							enemies[i].box.y += enemies[i].ySpeed;
							break;
						default:
							break;
						}
					} else {
						enemies[i].box.y += enemies[i].ySpeed;
					}
				} else {
					enemies[i].box.y += enemies[i].ySpeed;
				}
				if (enemies[i].direction == 1) {
					enemies[i].box.x -= enemies[i].xSpeed;
					if (enemies[i].box.x < 0) {
						enemies[i].box.x = 0;
						enemies[i].direction = 2;
					}
				} else if (enemies[i].direction == 2) {
					enemies[i].box.x += enemies[i].xSpeed;
					if (enemies[i].box.x + enemies[i].box.width > CommonData.screenWidth) {
						enemies[i].box.x = CommonData.screenWidth - enemies[i].box.width;
						enemies[i].direction = 1;
					}
				}
				// Push the lane back into the pool once the enemy is off screen, if it took one
				if (enemies[i].box.y >= CommonData.screenHeight << 1) {
					if (enemies[i].kind == 1 || enemies[i].kind == 3) {
						spawnPool.add(enemies[i].lane);
					}
					enemies[i].reset();
					spawnEnemies();
				}
			}
			// Inside the enemy loop, the hit animation advances once per enemy slot each frame.
			if (hitState.active) {
				updateHitAnim();
			}
		}
	}

	/**
	 * Loads only what is missing; these CommonData images are not cleared by release or
	 * releaseResources.
	 */
	public void loadItemImages() {
		if (CommonData.imgItemCoin == null) {
			CommonData.imgItemCoin = Resources.getImage(53248);
		}
		if (CommonData.imgItemVirus == null) {
			CommonData.imgItemVirus = Resources.getImage(53249);
		}
		if (CommonData.imgItemBonus == null) {
			CommonData.imgItemBonus = Resources.getImage(53250);
		}
		if (CommonData.imgItemRepair == null) {
			CommonData.imgItemRepair = Resources.getImage(53251);
		}
		if (CommonData.itemEffectAnim == null) {
			CommonData.itemEffectAnim = new Animation();
			CommonData.itemEffectAnim.loadImage(52224);
			CommonData.itemEffectAnim.loadData(52226);
		}
	}

	/**
	 * Loads only what is missing; releaseResources(4) clears them.
	 */
	public void loadHudImages() {
		if (CommonData.imgHudSlot == null) {
			CommonData.imgHudSlot = Resources.getImage(52245);
		}
		if (CommonData.imgHudIcon == null) {
			CommonData.imgHudIcon = Resources.getImage(52227);
		}
		if (gameData.hudItemAnim == null) {
			gameData.hudItemAnim = new Animation();
			gameData.hudItemAnim.loadImage(52225);
			gameData.hudItemAnim.loadData(52244);
		}
	}

	public void loadGroundImages() {
		if (imgHeader == null) {
			imgHeader = Resources.getImage(28675);
		}
		if (imgSide == null) {
			imgSide = Resources.getImage(28676);
		}
		if (imgGroundTop == null) {
			imgGroundTop = Resources.getImage(28678);
		}
		if (imgGroundTile == null) {
			imgGroundTile = Resources.getImage(28679);
		}
		if (imgGroundBottom == null) {
			imgGroundBottom = Resources.getImage(28680);
		}
	}

	/**
	 * Prepares the round result screen drawn by drawCredits; checkLevelEnd calls it when a round
	 * ends.
	 */
	public void loadOverlayImages() {
		if (creditsStateA == null) {
			creditsStateA = new AnimState();
		}
		if (creditsStateB == null) {
			creditsStateB = new AnimState();
		}
		if (creditsAnimA == null) {
			creditsAnimA = new Animation();
			creditsAnimA.loadImage(40960);
			creditsAnimA.loadData(40961);
		}
		if (creditsAnimB == null) {
			creditsAnimB = new Animation();
			creditsAnimB.loadImage(39936);
			creditsAnimB.loadData(39937);
		}
		if (fadeImage == null) {
			fadeImage = Resources.getImage(63488);
		}
	}

	public void unloadOverlayImages() {
		creditsStateA = null;
		creditsStateB = null;
		creditsAnimA = null;
		creditsAnimB = null;
		fadeImage = null;
	}

	/**
	 * Creates a fresh animation on every call; drawHud calls it only while the state is inactive.
	 */
	public void loadHudAnim() {
		hudAnim = new Animation();
		hudAnim.loadImage(28672);
		hudAnim.loadData(28677);
	}

	public void unloadHudAnim() {
		hudAnim = null;
	}

	public void loadTransformAnim() {
		if (transformAnim == null) {
			transformAnim = new Animation();
			transformAnim.loadImage(34816);
			transformAnim.loadData(34817);
		}
	}

	/**
	 * Called at loading step 3; drawHitAnim and updateHitAnim need it.
	 */
	public void createHitAnim() {
		hitAnim = new Animation();
		hitAnim.loadImage(46080);
		hitAnim.loadData(46081);
	}

	/**
	 * Loads the pictures for the current intro page; pages using fewer images leave the other
	 * fields as they were, and indexes above 8 load nothing.
	 */
	public void loadLevelImages() {
		switch (CommonData.cutsceneIndex) {
		case 0:
		case 1:
			levelBackground = Resources.getImage(27650);
			levelOverlayA = Resources.getImage(25601);
			levelOverlayB = Resources.getImage(25602);
			levelTitle = Resources.getImage(25600);
			titleOffset = 0;
			break;
		case 2:
			levelBackground = Resources.getImage(63489);
			levelTitle = Resources.getImage(26624);
			break;
		case 3:
			levelBackground = Resources.getImage(63489);
			levelTitle = Resources.getImage(27648);
			break;
		case 4:
			levelBackground = Resources.getImage(27650);
			levelTitle = Resources.getImage(25600);
			levelOverlayA = Resources.getImage(25601);
			break;
		case 5:
			levelBackground = Resources.getImage(27650);
			levelPropA = Resources.getImage(50176);
			levelTitle = Resources.getImage(27649);
			break;
		case 6:
			levelBackground = Resources.getImage(27650);
			levelPropA = Resources.getImage(50176);
			levelTitle = Resources.getImage(63488);
			break;
		case 7:
			levelBackground = Resources.getImage(63489);
			levelPropB = Resources.getImage(51200);
			break;
		case 8:
			levelBackground = Resources.getImage(63489);
			levelPropB = Resources.getImage(51200);
			levelTitle = Resources.getImage(27649);
			break;
		default:
			break;
		}
	}

	/**
	 * Damage at the maximum clears scrollEnabled and runs the fall check; in mode 0 a full
	 * progress bar ends the round once, switching to state 11 and counting the score.
	 */
	public void checkLevelEnd() {
		if (gameData.damage >= Config.maxDamage) {
			scrollEnabled = false;
			checkFallOut();
		} else if (CommonData.gameMode == 0) {
			switch (CommonData.scrollDirection) {
			case 0:
				if (scrollOffset >= groundHeight && CommonData.state != 11) {
					CommonData.state = 11;
					awardRoundScore();
					loadOverlayImages();
				}
				break;
			case 1:
				if (scrollOffset >= groundHeight && CommonData.state != 11) {
					CommonData.state = 11;
					awardRoundScore();
					loadOverlayImages();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Empty; the constructor calls it.
	 */
	public void initBase() {
	}

	/**
	 * Restarts the round after a lost life: clears scores and move state, shows active platforms
	 * again, picks a respawn platform, places the player on it and resets currentRow to 0.
	 */
	void resetRound() {
		CommonData.levelScore = 0L;
		CommonData.lastLevelScore = 0L;
		roundScore = 0;
		livesScore = 0;
		timeScore = 0;
		this.firstRow = 0;
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		actionLeftActive = false;
		actionRightActive = false;
		actionDownActive = false;
		CommonData.airborne = false;
		CommonData.autoScroll = true;
		gameData.damage = 0;
		player.resetType(player.type);
		for (int j = this.firstRow; j < Config.rowCount; j++) {
			int slotCount = rowSlotCount(j);
			for (int i = 0; i < slotCount; i++) {
				if (platforms[j] != null && platforms[j][i].active) {
					platforms[j][i].visible = true;
				}
			}
		}
		// Find the platform on which the player comes back
		int freeRow;
		int freeCol;
		// Normal levels: from a platform whose kind is not 0, the respawn is a platform exactly
		// one row ahead that lies horizontally on screen; from a landed kind 0 platform it must
		// also lie between screenHeight/2 - screenHeight/8 and 7/8 of the screen, 240 to 560 on a
		// 640 px screen. The last match wins; with none, row 0 column 0 is used.
		if (CommonData.gameMode != 2 && CommonData.levelType != 2) {
			Platform current = platforms[this.currentRow][currentCol];
			if (current.kind != 0) {
				freeCol = 0;
				freeRow = 0;
				for (int j = this.currentRow; j < Config.rowCount; j++) {
					int slotCount = rowSlotCount(j);
					for (int i = 0; i < slotCount; i++) {
						switch (CommonData.scrollDirection) {
						case 0:
							if (platforms[j][i] != null && platforms[j][i].column <= Config.columns - 1
									&& platforms[j][i].y == current.y - Config.rowHeight && platforms[j][i].x > 0
									&& platforms[j][i].x < CommonData.screenWidth - platforms[j][i].image.getWidth() / 2) {
								freeCol = i;
								freeRow = j;
							}
							break;
						case 1:
							if (platforms[j][i] != null && platforms[j][i].column <= Config.columns - 1
									&& platforms[j][i].y == current.y + Config.rowHeight && platforms[j][i].x > 0
									&& platforms[j][i].x < CommonData.screenWidth - platforms[j][i].image.getWidth() / 2) {
								freeCol = i;
								freeRow = j;
							}
							break;
						default:
							break;
						}
					}
				}
			} else if (current.landed) {
				freeCol = 0;
				freeRow = 0;
				for (int j = this.currentRow; j < Config.rowCount; j++) {
					int slotCount = rowSlotCount(j);
					for (int i = 0; i < slotCount; i++) {
						switch (CommonData.scrollDirection) {
						case 0:
							if (platforms[j][i] != null && platforms[j][i].column <= Config.columns - 1
									&& platforms[j][i].y > CommonData.screenHeight / 2 - CommonData.screenHeight / 8
									&& platforms[j][i].y < CommonData.screenHeight - CommonData.screenHeight / 8
									&& platforms[j][i].y == current.y - Config.rowHeight && platforms[j][i].x > 0
									&& platforms[j][i].x < CommonData.screenWidth - platforms[j][i].image.getWidth() / 2) {
								freeCol = i;
								freeRow = j;
							}
							break;
						case 1:
							if (platforms[j][i] != null && platforms[j][i].column <= Config.columns - 1
									&& platforms[j][i].y > CommonData.screenHeight / 2 - CommonData.screenHeight / 8
									&& platforms[j][i].y < CommonData.screenHeight - CommonData.screenHeight / 8
									&& platforms[j][i].y == current.y + Config.rowHeight && platforms[j][i].x > 0
									&& platforms[j][i].x < CommonData.screenWidth - platforms[j][i].image.getWidth() / 2) {
								freeCol = i;
								freeRow = j;
							}
							break;
						default:
							break;
						}
					}
				}
			} else {
				// A kind 0 platform not landed on keeps the current row, column 0.
				freeRow = this.currentRow;
				freeCol = 0;
			}
		} else if (CommonData.gameMode == 2 || CommonData.levelType == 2) {
			// Auto-scroll levels scan every row. In each row the first platform inside the band
			// from screenHeight/2 - screenHeight/8 to 3/4 of the screen, 240 to 480 on 640 px,
			// ends that row's scan and is used if visible and horizontally on screen; the last
			// such row wins.
			freeCol = 0;
			freeRow = 0;
			for (int j = this.firstRow; j < Config.rowCount; j++) {
				int slotCount = rowSlotCount(j);
				int i = 0;
				while (i < slotCount) {
					if (platforms[j][i] == null || platforms[j][i].column > Config.columns - 1
							|| platforms[j][i].y <= CommonData.screenHeight / 2 - CommonData.screenHeight / 8
							|| platforms[j][i].y >= CommonData.screenHeight - CommonData.screenHeight * 2 / 8) {
						i++;
						continue;
					}
					if (platforms[j][i].visible && platforms[j][i].x > 0
							&& platforms[j][i].x < CommonData.screenWidth - platforms[j][i].image.getWidth() / 2) {
						freeCol = i;
						freeRow = j;
					}
					break;
				}
			}
		} else {
			freeCol = 0;
			freeRow = 0;
		}
		// Types 4 to 6 face by mirroring action 0, types 1 to 3 by choosing action 0 or 1.
		if (player.type != 3 && player.type != 2 && player.type != 1) {
			switch (player.facing) {
			case 0:
				player.mirrored = false;
				player.action = 0;
				break;
			case 1:
				player.mirrored = true;
				player.action = 0;
				break;
			default:
				break;
			}
		} else {
			switch (player.facing) {
			case 0:
				player.action = 0;
				break;
			case 1:
				player.action = 1;
				break;
			default:
				break;
			}
			player.mirrored = false;
		}
		respawnRow = freeRow;
		// When the health bar is empty, the player comes back on the current platform.
		if (hpBarWidth <= 0) {
			respawnRow = this.currentRow;
			freeCol = currentCol;
		} else {
			respawnRow = freeRow;
		}
		// Kind 0 centres the player and marks the platform landed; a moving platform puts x half
		// an image left of the platform x; others line up from the centre, a full sprite width
		// left for types 1 to 3 and half for 4 to 6.
		if (platforms[respawnRow][freeCol].kind == 0) {
			player.position.x = platforms[respawnRow][freeCol].getCenterX()
					- (player.anim.sequences[player.action].width >> 1);
			platforms[respawnRow][freeCol].landed = true;
			scrollEnabled = true;
		} else if (platforms[respawnRow][freeCol].moving) {
			player.position.x = platforms[respawnRow][freeCol].x
					- (platforms[respawnRow][freeCol].image.getWidth() >> 1);
		} else {
			int width = player.anim.sequences[player.action].width;
			int subtract = player.type == 6 || player.type == 5 || player.type == 4
					? width / 2 : width;
			player.position.x = platforms[respawnRow][freeCol].getCenterX() - subtract;
		}
		// The sprite's bottom sits at the platform top plus Config.platformOffset.
		player.position.y = platforms[respawnRow][freeCol].y - player.anim.sequences[player.action].height
				+ Config.platformOffset;
		player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
		player.box.x += player.position.x;
		player.box.y += player.position.y;
		// Kind 0 platforms of the current row are marked landed, or the whole row when the respawn
		// platform is kind 0.
		int slotCount = rowSlotCount(this.currentRow);
		for (int x = 0; x < slotCount; x++) {
			if (platforms[this.currentRow][x].kind == 0 || platforms[respawnRow][freeCol].kind == 0) {
				platforms[this.currentRow][x].landed = true;
			}
		}
		updatePlayerBox();
		this.currentRow = 0;
	}

	/**
	 * Builds a new level. createHelpers must have run, because transformState and the previous
	 * player are used here.
	 */
	public void startLevel() {
		// Zero lives, or no save, restore the starting lives; modes 1 and 2 always start at level
		// 0 with no coins.
		if (CommonData.lives == 0) {
			CommonData.lives = Config.startLives;
		}
		if (!CommonData.scoreBoard.hasSave()) {
			CommonData.lives = Config.startLives;
			CommonData.coins = 0;
		}
		if (CommonData.gameMode != 0) {
			CommonData.coins = 0;
			CommonData.level = 0;
			CommonData.lives = Config.startLives;
		}
		CommonData.roundCounter = 0;
		CommonData.itemsCollected = 0;
		CommonData.airborne = false;
		CommonData.autoScroll = true;
		CommonData.levelScore = 0L;
		CommonData.lastLevelScore = 0L;
		roundScore = 0;
		livesScore = 0;
		timeScore = 0;
		firstRow = 0;
		gameData.bonusScore = 0;
		platformSeq = 0;
		scrollEnabled = true;
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		actionLeftActive = false;
		actionRightActive = false;
		actionDownActive = false;
		gameData.fillLevel = 0;
		transformState.active = false;
		// An unfinished virus effect ends with the level; type 6 goes back to 1, other types stay
		// as they are.
		if (CommonData.virusActive) {
			CommonData.virusActive = false;
			if (player.type == 6) {
				player.type = 1;
			}
		}
		// In modes 1 and 2 the first call marks the mode as started and first run; mode 0 clears
		// both flags.
		if (CommonData.gameMode != 1 && CommonData.gameMode != 2 || CommonData.modeStarted) {
			if (CommonData.gameMode == 0) {
				CommonData.modeStarted = false;
				CommonData.modeFirstRun = false;
			}
		} else {
			CommonData.modeStarted = true;
			CommonData.modeFirstRun = true;
		}
		// The direction is chosen and saved on the first run of modes 1 and 2 and reused
		// afterwards; mode 0 chooses per level.
		if (CommonData.modeStarted && CommonData.modeFirstRun) {
			CommonData.scrollDirection = chooseScrollDirection();
			CommonData.savedDirection = CommonData.scrollDirection;
			CommonData.modeFirstRun = false;
			CommonData.level = 0;
			CommonData.levelType = 0;
		} else if (CommonData.modeStarted && !CommonData.modeFirstRun) {
			CommonData.scrollDirection = CommonData.savedDirection;
		} else {
			CommonData.scrollDirection = chooseScrollDirection();
		}
		// Order matters: buildPlatforms must precede createPlayer and spawnItem, which read rows
		// startRow and 5, and createBackground must precede computeScrollStep, which uses its
		// height.
		gameData.rowCounter = 0;
		buildPlatforms();
		createPlayer();
		updatePlayerBox();
		createBackground();
		loadEnemyImages();
		fallTimer = 0;
		// Enemy count by level band; levels outside 0 to 20 keep the previous count.
		if (CommonData.level >= 0 && CommonData.level < 8) {
			enemyCount = Config.enemyCountEasy;
		} else if (CommonData.level >= 8 && CommonData.level < 16) {
			enemyCount = Config.enemyCountMedium;
		} else if (CommonData.level >= 16 && CommonData.level <= 20) {
			enemyCount = Config.enemyCountHard;
		}
		distanceMoved = 0;
		spawnPool = new LanePool(4);
		spawnPool.add((byte) 1);
		spawnPool.add((byte) 2);
		spawnPool.add((byte) 3);
		spawnPool.add((byte) 4);
		enemies = new Enemy[enemyCount];
		for (int i = 0; i < enemyCount; i++) {
			enemies[i] = new Enemy();
		}
		// Spawn lanes split the screen width into columns
		spawnArea = new Rect();
		spawnArea.x = 0;
		spawnArea.y = 0;
		spawnArea.width = CommonData.screenWidth / Config.columns;
		spawnArea.height = CommonData.screenHeight;
		spawnEnemies();
		gameData.damage = 0;
		spawnItem();
		groundHeight = CommonData.screenHeight - (Config.groundY << 1);
		scrollOffset = 0;
		computeScrollStep();
	}

	/**
	 * Returns the scroll direction and sets the level type as a side effect. In mode 0, levels 0-7
	 * use direction 0 and later levels direction 1; levels 2, 6, 10, 14 and 18 get type 1, which
	 * layoutRow checks for gate rows, and levels 3, 7, 11, 15 and 19 get type 2, which the
	 * auto-scroll paths check.
	 */
	public int chooseScrollDirection() {
		int result;
		switch (CommonData.gameMode) {
		case 0:
			if (CommonData.level <= 7) {
				if (CommonData.level != 2 && CommonData.level != 6) {
					if (CommonData.level != 3 && CommonData.level != 7) {
						CommonData.levelType = 0;
					} else {
						CommonData.levelType = 2;
					}
				} else {
					CommonData.levelType = 1;
				}
				result = 0;
				break;
			}
			if (CommonData.level != 10 && CommonData.level != 14 && CommonData.level != 18) {
				if (CommonData.level != 11 && CommonData.level != 15 && CommonData.level != 19) {
					CommonData.levelType = 0;
				} else {
					CommonData.levelType = 2;
				}
			} else {
				CommonData.levelType = 1;
			}
			result = 1;
			break;
		// Mode 1 turns auto-scroll off; mode 2 sets level type 3; both reset the level and let
		// CommonData pick the direction.
		case 1:
			CommonData.level = 0;
			CommonData.autoScroll = false;
			result = CommonData.pickDirection(1, 0);
			break;
		case 2:
			CommonData.level = 0;
			CommonData.levelType = 3;
			result = CommonData.pickDirection(1, 0);
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	public void onRestart() {
	}

	/**
	 * Places the level's first item on the first platform of row 5; coins are drawn 2 times in 5,
	 * each other kind 1 in 5.
	 */
	void spawnItem() {
		int[] itemTypes = {0, 0, 1, 2, 3};
		int chosenType = itemTypes[randomRange(0, itemTypes.length - 1)];
		itemSystem.setVisible(true);
		itemSystem.setKind((short) chosenType, platforms[5][0].moving);
		loadItemImages();
		switch (chosenType) {
		case 0:
			itemSystem.image = CommonData.imgItemCoin;
			break;
		case 1:
			itemSystem.image = CommonData.imgItemVirus;
			break;
		case 2:
			itemSystem.image = CommonData.imgItemBonus;
			break;
		case 3:
			itemSystem.image = CommonData.imgItemRepair;
			break;
		default:
			break;
		}
		if (itemSystem.image != null) {
			itemSystem.setPosition((short) (platforms[5][0].x + ((platforms[5][0].image.getWidth() >> 1)
					- (itemSystem.image.getWidth() / itemSystem.frameCount >> 1))),
					(short) (platforms[5][0].y - itemSystem.image.getHeight()));
		}
		itemRow = 5;
		itemCol = 0;
	}

	/**
	 * Called after the coin count rises; every coinsPerLife-th coin adds a life, so with 50 per
	 * life the 50th and 100th coins do.
	 */
	void collectCoin() {
		if (CommonData.coins % ItemValues.coinsPerLife == 0) {
			CommonData.lives++;
			screenManager.playSound((byte) 2);
		}
	}

	/**
	 * Replaces the player with a new one of the same type, so createHelpers must have made one
	 * first. It starts on the first platform of Config.startRow, x from that platform's centre
	 * minus the box x, and its bottom at the platform top plus Config.platformOffset.
	 */
	public void createPlayer() {
		player = new Player(player.type);
		startRow = Config.startRow;
		currentRow = startRow;
		currentCol = 0;
		respawnRow = startRow;
		player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
		player.box.x += player.position.x;
		player.box.y += player.position.y;
		player.position.x = platforms[respawnRow][0].getCenterX() - player.box.x;
		player.position.y = platforms[respawnRow][0].y - player.anim.sequences[player.action].height
				+ Config.platformOffset;
		player.position.width = player.anim.sequences[player.action].width;
		player.position.height = player.anim.sequences[player.action].height;
	}

	/**
	 * Switches to a menu page and configures it; -1 means return to page 0 with a reset, and
	 * prevMenuIndex keeps the page being left.
	 */
	public void enterMenu(int menu, boolean resetPage) {
		ScreenManager.font.setStyle(ScreenManager.fontStyle);
		if (menu == -1) {
			prevMenuIndex = 0;
			menuIndex = 0;
			menu = 0;
			resetPage = true;
		}
		prevMenuIndex = menuIndex;
		menuIndex = menu;
		menuState.setColumns(4);
		menuState.setRow(0);
		if (resetPage) {
			menuState.pages[menu].reset();
		}
		menuState.setSpacing(5);
		switch (menu) {
		case 0: {
			// Page 0 lists items 21, the current sound option, 16 and 75.
			int[] menuList = {21, CommonData.soundOption, 16, 75};
			int[] styles = {-1, 0, 2, 3};
			int menuListSize = menuList.length;
			menuState.configure(menu, menuList, styles, -1, -1, menuListSize, -1, -1, -1, -1);
			menuState.setItems(menu, menuList, menuListSize);
			break;
		}
		case 2: {
			// Lines that fit in the screen less 24 px at 1.25 line heights: a 640 px screen with a
			// 16 px font gives 616 / 20 = 30.
			int lineCount = (CommonData.screenHeight - 24) / (CommonData.fontHeight + (CommonData.fontHeight >> 2));
			String text = ScreenManager.texts.getText(51);
			screenManager.scroller.setText(text, lineCount, false);
			menuState.configure(menu, null, null, 16, -1, 0, -1, 0, -1, 1);
			break;
		}
		case 3: {
			ScreenManager.textBox.setText(ScreenManager.font, ScreenManager.texts.getText(45),
					CommonData.screenWidth - (CState.padding << 2));
			ScreenManager.font.setStyle(ScreenManager.fontStyle);
			CState.boxHeight = (ScreenManager.font.getHeight("A") * ScreenManager.textBox.getLineCount() << 1)
					+ (CState.padding << 1);
			CState.boxY = CommonData.screenHeight - CState.boxHeight >> 1;
			menuState.configure(menu, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Creates the item handler, the animation states and a default player; activate runs it before
	 * startLevel.
	 */
	public void createHelpers() {
		itemSystem = new Item(gameData);
		transformState = new AnimState();
		hitState = new AnimState();
		player = new Player();
		hudAnimState = new AnimState();
	}

	/**
	 * Starts the down move under the same guard as the side moves. Types 1 to 3 use action 6 or 7
	 * in direction 0 and 9 or 10 in direction 1, by facing; types 4 to 6 use action 3 or 4,
	 * mirrored when facing 1. It adds progress but not distanceMoved.
	 */
	public void jumpPlayer() {
		if (!actionRightActive && !actionDownActive && !actionLeftActive
				&& (player.action == 0 || player.action == 1)) {
			actionDownActive = true;
			scrollOffset += scrollStep;
			scrollEnabled = false;
			activeRow++;
			if (CommonData.scrollDirection == 0) {
				if (player.type != 1 && player.type != 3 && player.type != 2) {
					if (player.type == 5 || player.type == 4 || player.type == 6) {
						if (player.facing == 0) {
							player.mirrored = false;
							player.action = 3;
						} else {
							player.mirrored = true;
							player.action = 3;
						}
					}
				} else {
					player.mirrored = false;
					if (player.facing == 0) {
						player.action = 6;
					} else {
						player.action = 7;
					}
				}
			} else if (player.type != 1 && player.type != 3 && player.type != 2) {
				if (player.type == 5 || player.type == 4 || player.type == 6) {
					if (player.facing == 0) {
						player.mirrored = false;
						player.action = 4;
					} else {
						player.mirrored = true;
						player.action = 4;
					}
				}
			} else {
				player.mirrored = false;
				if (player.facing == 0) {
					player.action = 9;
				} else {
					player.action = 10;
				}
			}
		}
	}

	public void unloadGroundImages() {
		imgHeader = null;
		imgSide = null;
		imgGroundTop = null;
		imgGroundTile = null;
		imgGroundBottom = null;
	}

	public void unloadEnemyImages() {
		imgEnemy3 = null;
		imgEnemy2 = null;
		imgEnemy1 = null;
		imgEnemy0 = null;
	}

	/**
	 * Stores the last round's score with the current lives and coins before saving the board.
	 */
	public void saveScore() {
		CommonData.savedScore = CommonData.lastLevelScore;
		CommonData.savedLives = CommonData.lives;
		CommonData.savedCoins = CommonData.coins;
		CommonData.scoreBoard.save();
	}

	public void unloadLevelImages() {
		levelBackground = null;
		levelOverlayA = null;
		levelOverlayB = null;
		levelTitle = null;
		levelPropA = null;
		levelPropB = null;
	}

	/**
	 * Scores a finished round: 1000 for the round, the bar width plus 100 per life, and 100 per
	 * item plus the bonus. With bar 80, 3 lives, 5 items and bonus 200 the round is 1000 + 380 +
	 * 700 = 2080.
	 */
	public void awardRoundScore() {
		roundScore = 1000;
		if (bonusPoints < 0) {
			bonusPoints = 0;
		}
		// A retry after a failed attempt first removes that attempt's score from the total.
		if (scorePending) {
			CommonData.totalScore -= CommonData.savedScore;
			scorePending = false;
		}
		livesScore = hpBarWidth + CommonData.lives * 100;
		timeScore = CommonData.itemsCollected * 100 + gameData.bonusScore;
		CommonData.lastLevelScore = roundScore + livesScore + timeScore;
		// levelScore accumulates, and the whole accumulated value is added to totalScore.
		CommonData.levelScore += roundScore + livesScore + timeScore;
		CommonData.totalScore += CommonData.levelScore;
	}

	/**
	 * Scores a failed attempt with the item and bonus part only, and remembers it so a later
	 * awardRoundScore can take it back.
	 */
	public void awardFailScore() {
		roundScore = 0;
		if (bonusPoints < 0) {
			bonusPoints = 0;
		}
		livesScore = 0;
		timeScore = CommonData.itemsCollected * 100 + gameData.bonusScore;
		CommonData.levelScore += roundScore + livesScore + timeScore;
		CommonData.totalScore += CommonData.levelScore;
		// Remembered so a retry can take the score back
		CommonData.savedScore = CommonData.levelScore;
		scorePending = true;
	}

	/**
	 * Sets the scroller text for the current intro page, sized to the panel between
	 * levelBackground and the softkey bar; levelBackground must be loaded.
	 */
	public void setIntroText() {
		CState.boxHeight = CommonData.screenHeight - levelBackground.getHeight()
				- CommonData.imgSoftkeyBar.getHeight();
		int lineCount = CState.boxHeight / (CommonData.fontHeight + (CommonData.fontHeight >> 2));
		screenManager.scroller.setText(ScreenManager.texts.getText(CommonData.cutsceneIndex + 82), lineCount, false);
	}

	/**
	 * Per-frame updates by state: in play, motion, player frames, enemies, the transform and the
	 * virus fill; in state 28 the credits animation.
	 */
	void updateByState() {
		switch (CommonData.state) {
		case 4:
			applyPlayerMotion();
			advancePlayerFrame();
			updateEnemies();
			// The transform advances only while the player is in action 0 or 1, so it pauses
			// during moves.
			if (transformState.active && (player.action == 1 || player.action == 0)) {
				updateTransformAnim();
			}
			if (CommonData.virusActive) {
				updateFill();
				updateHudAnim();
			}
			break;
		case 28:
			updateCreditsAnim();
			break;
		default:
			break;
		}
	}

	/**
	 * hitAnim must be loaded by createHitAnim while the state is active.
	 */
	public void updateHitAnim() {
		if (hitState.active) {
			switch (hitState.action) {
			case 0:
				hitState.frame++;
				if (hitState.frame >= hitAnim.sequences[hitState.action].frameCount) {
					hitState.frame = 0;
					hitState.active = false;
					// After the hit animation, types 1, 2, 3 and 5 are marked as hurt.
					if (player.type != 5 && player.type != 3 && player.type != 2 && player.type != 1) {
						break;
					}
					CommonData.playerHurt = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs each play frame while the virus is active: every Config.fillTickInterval frames the
	 * fill drops by Config.fillDecrease, and at or below minFill the player is cured. With
	 * interval 10 and a drop of 5, a fill going from 100 to 0 takes 200 frames.
	 */
	public void updateFill() {
		if (CommonData.virusActive) {
			fillTicks++;
			if (fillTicks == Config.fillTickInterval) {
				fillTicks = 0;
				gameData.fillLevel -= Config.fillDecrease;
			}
			// curePlayer does nothing during a move and leaves virusActive set, so this retries
			// every frame until it runs.
			if (gameData.fillLevel <= Config.minFill) {
				setPlayerBoxSize();
				curePlayer();
				alignPlayerToPlatform();
			}
		}
	}

	/**
	 * Reverses infectPlayer when no move is running: type 4 back to 3, 5 to 2 and 6 to 1, facing
	 * through action 0 or 1 unmirrored. Other types keep their type, but the transform animation
	 * still plays and the virus ends.
	 */
	public void curePlayer() {
		if (!actionLeftActive && !actionDownActive && !actionRightActive) {
			releasePlayerFrame();
			loadTransformAnim();
			transformState.active = true;
			switch (player.type) {
			case 4:
				player.type = 3;
				player.frame = 0;
				player.mirrored = false;
				if (player.facing == 0) {
					player.action = 0;
					break;
				}
				player.action = 1;
				break;
			case 5:
				player.type = 2;
				player.frame = 0;
				player.mirrored = false;
				if (player.facing == 0) {
					player.mirrored = false;
					player.action = 0;
				} else {
					player.mirrored = false;
					player.action = 1;
				}
				infectedFromTypeTwo = false;
				break;
			case 6:
				player.type = 1;
				player.frame = 0;
				player.mirrored = false;
				if (player.facing == 0) {
					player.mirrored = false;
					player.action = 0;
					break;
				}
				player.mirrored = false;
				player.action = 1;
				break;
			default:
				break;
			}
			CommonData.airborne = false;
			player.setType(player.type);
			CommonData.virusActive = false;
			player.position.width = player.anim.sequences[player.action].width;
			player.position.height = player.anim.sequences[player.action].height;
		}
	}

	/**
	 * Changes type 1 to 6, 2 to 5, 3 to 4, and 5 to 6 unless that 5 came from 2; types 4 and 6
	 * stay as they are. The new type faces by mirroring action 0, the transform animation plays
	 * and any move is cancelled.
	 */
	public void infectPlayer() {
		loadTransformAnim();
		transformState.active = true;
		releasePlayerFrame();
		switch (player.type) {
		case 1:
			player.type = 6;
			player.frame = 0;
			player.mirrored = false;
			if (player.facing == 0) {
				player.mirrored = false;
				player.action = 0;
				break;
			}
			player.mirrored = true;
			player.action = 0;
			break;
		case 2:
			infectedFromTypeTwo = true;
			player.type = 5;
			player.frame = 0;
			player.mirrored = false;
			if (player.facing == 0) {
				player.mirrored = false;
				player.action = 0;
				break;
			}
			player.mirrored = true;
			player.action = 0;
			break;
		case 3:
			player.type = 4;
			player.frame = 0;
			player.mirrored = false;
			if (player.facing == 0) {
				player.mirrored = false;
				player.action = 0;
				break;
			}
			player.mirrored = true;
			player.action = 0;
			break;
		case 5:
			if (!infectedFromTypeTwo) {
				player.type = 6;
				player.frame = 0;
				player.mirrored = false;
				if (player.facing == 0) {
					player.mirrored = false;
					player.action = 0;
					break;
				}
				player.mirrored = true;
				player.action = 0;
			}
			break;
		default:
			break;
		}
		CommonData.airborne = false;
		// Releases the input lock set in updateItem before this call.
		CommonData.inputLocked = false;
		player.setType(player.type);
		player.position.width = player.anim.sequences[player.action].width;
		player.position.height = player.anim.sequences[player.action].height;
		actionLeftActive = false;
		actionDownActive = false;
		actionRightActive = false;
	}

	/**
	 * Sets the progress added per move or jump from the bar height and the background height. The
	 * background must be taller than four screens, and in the second branch taller by at least one
	 * row, or the divisor is zero or negative.
	 */
	public void computeScrollStep() {
		if (CommonData.gameMode != 2 && CommonData.levelType != 2) {
			// With groundHeight 500, speed 2, a 4000 px background and a 640 px screen this is
			// 4000 / 1440 = 2 by integer division.
			scrollStep = groundHeight * (Config.scrollSpeed * 4) / (background.getHeight() - CommonData.screenHeight * 4);
		} else {
			// Auto-scroll levels split the bar over the rows in that extra height: 1440 / 80 = 18
			// rows gives 500 / 18 = 27 per step.
			int rows = (background.getHeight() - CommonData.screenHeight * 4) / Config.rowHeight;
			scrollStep = groundHeight / rows;
		}
	}

	/**
	 * Detects and plays out a fall while no move runs and neither state 27 nor 29 shows. Leaving
	 * the screen clears scrollEnabled, and a cleared flag starts or continues the fall, which
	 * costs a life once it is over.
	 */
	public void checkFallOut() {
		if (CommonData.state != 27 && CommonData.state != 29 && !actionLeftActive && !actionDownActive
				&& !actionRightActive) {
			// Out of bounds means more than half a sprite above the top, the bottom at or past the
			// screen bottom, x below -30, or the right edge more than 50 px past the screen.
			if (player.position.y < -player.anim.sequences[player.action].height / 2) {
				scrollEnabled = false;
			}
			if (player.position.y + player.anim.sequences[player.action].height >= CommonData.screenHeight) {
				scrollEnabled = false;
			}
			if (player.position.x < -30
					|| player.position.x + player.anim.sequences[player.action].width - 50 > CommonData.screenWidth) {
				scrollEnabled = false;
			}
			// The timer reaches 30 in 6 calls at 5 per call on most levels, and in 30 calls on
			// type 2 levels.
			if (!scrollEnabled) {
				if (CommonData.levelType == 2) {
					fallTimer++;
				} else {
					fallTimer += 5;
				}
				CommonData.autoScroll = false;
				if (transformState != null) {
					transformState.active = false;
				}
				// Platforms lower than the player's bottom edge are hidden.
				for (int j = this.firstRow; j < Config.rowCount; j++) {
					int slotCount = rowSlotCount(j);
					for (int i = 0; i < slotCount; i++) {
						if (j == this.firstRow) {
							playerBottomY = player.position.y + player.position.height;
						}
						if (platforms[j][i] != null && platforms[j][i].active && platforms[j][i].y > playerBottomY) {
							platforms[j][i].visible = false;
						}
					}
				}
				if (player.type != 1 && player.type != 3 && player.type != 2) {
					player.action = 5;
				} else {
					player.action = 8;
				}
				// On the last frame of the fall sequence the player drops a further 12 px and the
				// hit box follows.
				if (player.frame >= player.anim.sequences[player.action].frameCount - 1) {
					player.position.y += 12;
					player.hitBox.y = player.position.y + player.frameBox.y;
				}
				// A life is lost once the timer is up and more than half the sprite is below the
				// screen; with none left the game over state 27 plays sound 1, otherwise play
				// continues after resetRound.
				if (fallTimer >= 30 && player.position.y > CommonData.screenHeight - (player.position.height >> 1)) {
					fallTimer = 0;
					if (CommonData.gameMode == 2) {
						CommonData.autoScroll = false;
					}
					CommonData.lives--;
					CommonData.autoScroll = false;
					if (CommonData.lives <= 0) {
						CommonData.state = 27;
						screenManager.stopSound();
						screenManager.playSound((byte) 1);
						resetRound();
						return;
					}
					CommonData.state = 4;
					resetRound();
					scrollEnabled = false;
					if (CommonData.gameMode == 2) {
						CommonData.autoScroll = true;
						return;
					}
				}
				return;
			}
		}
	}

	/**
	 * Keys are ignored during loading; menu state 2 has its own handler.
	 */
	@Override
	public void onKeyPressed(int keyCode) {
		if (!CommonData.loading) {
			switch (CommonData.state) {
			case 2:
				handleMenuAction(keyCode);
				break;
			default:
				handleKeyEvent(keyCode);
				break;
			}
		}
	}

	/**
	 * Mode 0 picks the background by level from the table, so the level must be 0 to 19; modes 1
	 * and 2 use the default background.
	 */
	public void createBackground() {
		int[] levelBG = {8, 8, 9, 9, 10, 11, 10, 11, 11, 12, 13, 14, 15, 16, 16, 16, 16, 16, 16, 16};
		switch (CommonData.gameMode) {
		case 0:
			background = new Background((short) levelBG[CommonData.level]);
			break;
		case 1:
		case 2:
			background = new Background();
			break;
		default:
			break;
		}
	}

	/**
	 * Every background draw outside state 28 also runs the level end check.
	 */
	void drawBackground(Graphics g) {
		background.draw(g);
		if (CommonData.state != 28) {
			checkLevelEnd();
		}
	}

	/**
	 * Moves the item with its platform, draws it while the platform is visible, and applies a
	 * pickup when the player touches it.
	 */
	public void updateItem(Graphics g) {
		if (itemSystem.moving) {
			if (platforms[itemRow][itemCol].movingLeft) {
				itemSystem.x -= 4;
			} else {
				itemSystem.x += 4;
			}
		}
		if (platforms[itemRow][itemCol].visible) {
			itemSystem.draw(g);
		}
		// Check to see if the player has hit the bonus
		if (itemSystem.active && CommonData.lives > 0 && gameData.intersects(gameData.getPlayerBox(), itemSystem.getBox())) {
			switch (itemSystem.kind) {
			case 0:
				CommonData.itemsCollected++;
				CommonData.coins++;
				collectCoin();
				itemSystem.active = false;
				break;
			// The virus sets the fill and the virus flag on any pickup, but infects only types 1,
			// 2, 3 and 5 with no move running; input is locked and the size recorded before
			// infectPlayer, and the player is aligned after it.
			case 1:
				gameData.fillLevel = Config.maxFill;
				CommonData.virusActive = true;
				if (player.type != 3 && player.type != 2 && player.type != 1 && player.type != 5
						|| actionLeftActive || actionDownActive || actionRightActive) {
					break;
				}
				CommonData.inputLocked = true;
				setPlayerBoxSize();
				infectPlayer();
				alignPlayerToPlatform();
				break;
			case 2:
				gameData.bonusScore += ItemValues.timeBonus;
				itemSystem.active = false;
				break;
			case 3:
				gameData.damage = 0;
				itemSystem.active = false;
				break;
			default:
				break;
			}
			// Every pickup starts the effect; drawItemEffect clears the item when the effect
			// ends.
			CommonData.itemEffectActive = true;
			itemSystem.frame = 0;
		}
	}

	public void drawPlayer(Graphics g) {
		if (CommonData.state != 27) {
			player.draw(g);
		}
	}

	/**
	 * Each frame it moves the player with auto-scroll, publishes the player box, hides platforms
	 * below the player, draws the platforms while checking landings and gate damage, then re-lays
	 * rows holding an inactive platform.
	 */
	public void updatePlayer(Graphics g) {
		int fallCondition = 0;
		switch (player.type) {
		case 1:
		case 2:
		case 3:
			if (player.action == 8) {
				fallCondition = 1;
			}
			break;
		case 4:
		case 5:
		case 6:
			if (player.action == 5) {
				fallCondition = 1;
			}
			break;
		default:
			break;
		}
		Rect playerGateBox = new Rect();
		Rect landingBox = new Rect();
		// Landing box: 16 px wider on the left, 34 px on the right and 14 px taller on top, with
		// the same bottom edge. Gate box: 6 px wider on the left, 4 px on the right and 10 px
		// deeper below.
		landingBox.x = player.box.x - 16;
		landingBox.y = player.box.y - 14;
		landingBox.width = player.box.width + 50;
		landingBox.height = player.box.height + 14;
		playerGateBox.x = player.box.x - 6;
		playerGateBox.y = player.box.y;
		playerGateBox.width = player.box.width + 10;
		playerGateBox.height = player.box.height + 10;
		// On auto-scroll levels the player drifts with the screen each frame; in mode 2 with
		// direction 1, a player above the top clears scrollEnabled.
		if ((CommonData.gameMode == 2 || CommonData.levelType == 2) && CommonData.autoScroll) {
			if (CommonData.scrollDirection == 1 && CommonData.gameMode == 2 && player.position.y < 0) {
				scrollEnabled = false;
			}
			switch (CommonData.scrollDirection) {
			case 0:
				player.position.y += Config.autoScrollSpeed;
				break;
			case 1:
				player.position.y -= Config.autoScrollSpeed;
				break;
			default:
				break;
			}
			player.lastBox.y = player.box.y;
			player.lastBox.width = player.box.width;
			player.lastBox.height = player.box.height;
			player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex, player.mirrored);
			player.box.x += player.position.x;
			player.box.y += player.position.y;
		}
		gameData.setPlayerBox(player.box);
		gameData.updateBounds(player.box);
		// Only direction 0 hides platforms lower than the player's bottom.
		for (int j = this.firstRow; j < Config.rowCount; j++) {
			int slotCount = rowSlotCount(j);
			for (int i = 0; i < slotCount; i++) {
				if (platforms[j][i] != null && platforms[j][i].y > player.position.y + player.position.height
						&& CommonData.scrollDirection == 0) {
					platforms[j][i].visible = false;
				}
			}
		}
		for (int j = this.firstRow; j < Config.rowCount; j++) {
			int slotCount = rowSlotCount(j);
			for (int i = 0; i < slotCount; i++) {
				if (platforms[j][i] != null) {
					platforms[j][i].draw(g);
					// No landings or gate hits on the continue prompt, game over, menu or score
					// screens.
					if (CommonData.state != 32 && CommonData.state != 27 && CommonData.state != 2
							&& CommonData.state != 29) {
						// Landing needs no fall, no move, and an overlap with the landing box.
						if (player.action != 8 && !actionLeftActive && !actionDownActive && !actionRightActive
								&& gameData.intersects(landingBox, platforms[j][i].getBox()) && fallCondition == 0) {
							scrollEnabled = true;
							platforms[j][i].visible = true;
							if (platforms[j][i].active && !platforms[j][i].locked) {
								currentRow = j;
								currentCol = i;
								// A moving platform carries the player: x follows the platform and
								// the boxes are rebuilt.
								if (platforms[j][i].moving) {
									player.position.x = platforms[j][i].x;
									player.lastBox.y = player.box.y;
									player.lastBox.width = player.box.width;
									player.lastBox.height = player.box.height;
									player.box = player.anim.getBox(player.action, player.frame, Config.animBoxIndex,
											player.mirrored);
									player.box.x += player.position.x;
									player.box.y += player.position.y;
									player.hitBox.x = player.position.x + player.frameBox.x;
								}
							} else if (platforms[j][i].active && platforms[j][i].landed) {
								scrollEnabled = true;
								currentRow = j;
							} else {
								// A platform that is inactive, or locked without being landed on,
								// clears scrollEnabled, which checkFallOut treats as a fall.
								scrollEnabled = false;
							}
							// Types 1 to 3 are lined up so the sprite's right edge sits at the
							// platform's middle.
							if (player.type == 3 || player.type == 2 || player.type == 1) {
								player.position.x = platforms[currentRow][currentCol].x
										+ (platforms[currentRow][currentCol].image.getWidth() / 2
												- player.anim.sequences[player.action].width);
							}
						}
						// Gates hurt the player while closing
						if ((platforms[j][i].kind == 1 || platforms[j][i].kind == 2)
								&& platforms[j][i].gateTimer > Config.gateCycle >> 2 && scrollEnabled
								&& gameData.intersects(playerGateBox, platforms[j][i].getBox())
								&& (player.type == 3 || player.type == 5 || player.type == 2 || player.type == 1)) {
							// The gate hurts once its timer passes a quarter of Config.gateCycle,
							// so above 10 for a cycle of 40, while scrollEnabled is set; the
							// damage repeats every frame this holds.
							CommonData.playerHurt = true;
							gameData.damage += Config.gateDamage;
						}
						if (platforms[j][i].y > player.position.y + player.position.height
								&& CommonData.scrollDirection == 0) {
							platforms[j][i].visible = false;
						}
					}
				}
			}
		}
		// Re-laying runs after drawing; layoutRow is called once for each inactive platform found.
		for (int j = this.firstRow; j < Config.rowCount; j++) {
			int slotCount = rowSlotCount(j);
			for (int i = 0; i < slotCount; i++) {
				if (platforms[j][i] != null && !platforms[j][i].active) {
					layoutRow(j);
				}
			}
		}
	}

	@Override
	public void onKeyReleased(int keyCode) {
	}

	/**
	 * Aligns the transform animation's bottom-right corner with the player sprite's, shifted 40 px
	 * right for types 1 and 3.
	 */
	public void drawTransformAnim(Graphics g) {
		if (transformState.active) {
			int xpos = player.type != 1 && player.type != 3 ? 0 : 40;
			int x = player.position.x - (transformAnim.sequences[transformState.action].width
					- player.anim.sequences[player.action].width) + xpos;
			int y = player.position.y - (transformAnim.sequences[transformState.action].height
					- player.anim.sequences[player.action].height);
			transformAnim.draw(g, CommonData.drawContext, false, transformState.action, transformState.frame, x, y, 0);
		}
	}

	/**
	 * Round result screen: the first animation loops at the top, the second plays once below it,
	 * and the score board appears once the second has finished.
	 */
	public void drawCredits(Graphics g) {
		creditsY = 0;
		if (creditsAnimC != null) {
			creditsY2 = creditsY + creditsAnimB.sequences[0].height + 40;
		}
		creditsGap = 15;
		creditsAnimA.draw(g, CommonData.drawContext, false, 0, creditsStateA.frame, CommonData.centerX - 400,
				creditsY, 0);
		int x = CommonData.centerX - 175;
		creditsAnimB.draw(g, CommonData.drawContext, false, 0, creditsStateB.frame, x,
				Config.creditsTop + creditsAnimA.getHeight(0), 0);
		if (creditsStateB.frame < creditsAnimB.sequences[0].frameCount - 1) {
			creditsStateB.frame++;
		} else {
			drawScoreBoard(g);
		}
		if (creditsStateA.frame >= creditsAnimA.sequences[0].frameCount - 1) {
			creditsStateA.frame = 0;
		} else {
			creditsStateA.frame++;
		}
	}

	/**
	 * Drops the background, the platform grid and the level and enemy images; the player stays.
	 */
	public void release() {
		background = null;
		platforms = null;
		unloadEnemyImages();
		unloadLevelImages();
	}

	/**
	 * Sets direction and speed for a fresh enemy by level band: direction 1 moves left, 2 right
	 * and 3 straight down, with ySpeed from randomRange, inclusive. Kinds not listed for a band
	 * keep their old values, and levels above 18 set nothing.
	 */
	public void setEnemyMotion(int type, int i) {
		switch (CommonData.level) {
		case 0:
		case 1:
		case 2:
		case 3:
			switch (type) {
			case 0:
				enemies[i].direction = 1;
				enemies[i].ySpeed = randomRange(2, 3);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 2:
				enemies[i].direction = 2;
				enemies[i].ySpeed = randomRange(2, 3);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			default:
				break;
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			switch (type) {
			case 1:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(2, 5);
				enemies[i].xSpeed = 0;
				break;
			case 3:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(2, 5);
				enemies[i].xSpeed = 0;
				break;
			default:
				break;
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			switch (type) {
			case 0:
				enemies[i].direction = 1;
				enemies[i].ySpeed = randomRange(3, 8);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 1:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(4, 8);
				enemies[i].xSpeed = 0;
				break;
			case 2:
				enemies[i].direction = 2;
				enemies[i].ySpeed = randomRange(3, 8);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			default:
				break;
			}
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			switch (type) {
			case 0:
				enemies[i].direction = 1;
				enemies[i].ySpeed = randomRange(4, 6);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 2:
				enemies[i].direction = 2;
				enemies[i].ySpeed = randomRange(4, 6);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 3:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(6, 8);
				enemies[i].xSpeed = 0;
				break;
			default:
				break;
			}
			break;
		case 16:
		case 17:
		case 18:
			switch (type) {
			case 0:
				enemies[i].direction = 1;
				enemies[i].ySpeed = randomRange(6, 8);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 1:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(6, 8);
				enemies[i].xSpeed = 0;
				break;
			case 2:
				enemies[i].direction = 2;
				enemies[i].ySpeed = randomRange(6, 8);
				enemies[i].xSpeed = Config.enemyXSpeed;
				break;
			case 3:
				enemies[i].direction = 3;
				enemies[i].ySpeed = randomRange(6, 8);
				enemies[i].xSpeed = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void drawHitAnim(Graphics g) {
		if (hitState.active) {
			g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			hitAnim.draw(g, CommonData.drawContext, false, hitState.action, hitState.frame,
					player.position.x, player.position.y, 0);
		}
	}

	/**
	 * Loads resources for a state. State 4 loads in steps so the loading screen can draw between
	 * them: step 1 menus, items and HUD, step 3 ground images and the hit animation, step 5 the
	 * splash frames.
	 */
	public void loadStateImages(int step, int state) {
		switch (state) {
		case 2:
			menuState.resetMenus();
			menuState.loadMenus();
			break;
		case 4:
			switch (step) {
			case 1:
				menuState.loadImages();
				loadItemImages();
				loadHudImages();
				return;
			case 3:
				loadGroundImages();
				createHitAnim();
				return;
			case 5:
				if (splashFrames == null) {
					splashFrames = Resources.loadFrames(28673);
					splashFramesAlpha = new FrameImage[splashFrames.length];
					for (int p = 0; p < splashFrames.length; p++) {
						splashFramesAlpha[p] = splashFrames[p].withAlpha(255);
					}
				}
				return;
			default:
				return;
			}
		case 30:
			if (imgEndingCenter == null) {
				imgEndingCenter = Resources.getImage(47104);
			}
			if (imgEndingBottom == null) {
				imgEndingBottom = Resources.getImage(49152);
			}
			if (imgEndingTop == null) {
				imgEndingTop = Resources.getImage(47105);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logic updates are skipped in states 32, 27, 2 and 29; drawing still happens.
	 */
	public void drawFrame(Graphics g) {
		if (CommonData.state != 32 && CommonData.state != 27 && CommonData.state != 2 && CommonData.state != 29) {
			updateByState();
		}
		drawState(g);
	}

	/**
	 * Loading screen: progress is loadingTicks * 5 percent, so it completes after 20 ticks; then
	 * play starts and the loading animation is released. Frames advance every second tick and wrap
	 * to 0 after the last one has been shown.
	 */
	public void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		loadingPercent = CommonData.loadingTicks * 100 / 20;
		if (loadingPercent >= 100) {
			loadingPercent = 100;
		}
		g.setColor(0xffffff);
		if (gameData.loadingAnim == null) {
			gameData.loadingAnim = new Animation();
			gameData.loadingAnim.loadData(2049);
			gameData.loadingAnim.loadImage(2048);
		}
		if (loadingPercent < 100) {
			if (loadingFrame < gameData.loadingAnim.sequences[0].frameCount) {
				gameData.loadingAnim.draw(g, CommonData.drawContext, false, 0, loadingFrame,
						CommonData.screenWidth - gameData.loadingAnim.getWidth(0) >> 1,
						CommonData.screenHeight - gameData.loadingAnim.getHeight(0) >> 1, 1);
			} else {
				gameData.loadingAnim.draw(g, CommonData.drawContext, false, 0,
						gameData.loadingAnim.sequences[0].frameCount - 1,
						CommonData.screenWidth - gameData.loadingAnim.getWidth(0) >> 1,
						CommonData.screenHeight - gameData.loadingAnim.getHeight(0) >> 1, 1);
				loadingFrame = 0;
			}
			CommonData.loadingTicks++;
			if (CommonData.loadingTicks % 2 == 0) {
				loadingFrame++;
			}
		} else {
			CommonData.state = 4;
			CommonData.loading = false;
			CommonData.loadingTicks = 0;
			if (gameData.loadingAnim != null) {
				gameData.loadingAnim.release();
				gameData.loadingAnim = null;
			}
		}
	}

	/**
	 * Clears the screen only once loading has reached 100 percent, then centres text 55 in the
	 * space above the bottom margin.
	 */
	public void drawEnding(Graphics g) {
		if (loadingPercent >= 100) {
			g.setColor(0x000000);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			g.setClip(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		}
		ScreenManager.font.setStyle(ScreenManager.fontStyle);
		ScreenManager.textBox.setText(ScreenManager.font, ScreenManager.texts.getText(55), CommonData.screenWidth);
		CState.boxHeight = ScreenManager.textBox.getHeight();
		CState.boxY = CommonData.screenHeight - CommonData.bottomMargin - CState.boxHeight >> 1;
		ScreenManager.textBox.draw(g,
				CommonData.screenWidth - ScreenManager.font.stringWidth(ScreenManager.texts.getText(55)) >> 1,
				CState.boxY, 20);
	}

	/**
	 * Goes to the page's back target, keeping its selection, when it has one.
	 */
	void checkMenuReturn() {
		if (menuState.hasBack(menuIndex)) {
			enterMenu(menuState.getBackTarget(menuIndex), false);
		}
	}

	/**
	 * Draws the current state; the play, game over and score states draw the game first and lay
	 * their panel over it.
	 */
	void drawState(Graphics g) {
		switch (CommonData.state) {
		case 1:
			renderFrame(g);
			break;
		case 2:
			if (menuIndex == 1 || menuIndex == 3) {
				renderFrame(g);
			}
			menuState.draw(g, menuIndex);
			break;
		case 4:
			renderFrame(g);
			if (CommonData.imgSoftkeyIcon == null) {
				CommonData.imgSoftkeyIcon = Resources.getImage(29696);
			}
			// Softkey bar and icon at the bottom left, or mirrored to the right when softkeysRight
			// is set. The right icon x is screenWidth - iconX - iconWidth / 2: with width 600,
			// iconX 30 and a 20 px icon that is 560, matching 20 on the left.
			if (!GameMIDlet.softkeysRight) {
				g.drawImage(CommonData.imgSoftkeyBar, 0,
						CommonData.screenHeight - CommonData.imgSoftkeyBar.getHeight(), 20);
				g.drawImage(CommonData.imgSoftkeyIcon,
						Config.softkeyIconX - (CommonData.imgSoftkeyIcon.getWidth() >> 1),
						CommonData.screenHeight - CommonData.imgSoftkeyBar.getHeight()
								+ ((CommonData.imgSoftkeyBar.getHeight() >> 1)
										- (CommonData.imgSoftkeyIcon.getHeight() >> 1)), 20);
				break;
			}
			CommonData.drawRegion(g, CommonData.imgSoftkeyBar,
					CommonData.screenWidth - CommonData.imgSoftkeyBar.getWidth(),
					CommonData.screenHeight - CommonData.imgSoftkeyBar.getHeight(),
					CommonData.imgSoftkeyBar.getWidth(), CommonData.imgSoftkeyBar.getHeight(), 0, 0,
					CommonData.softkeyTransform);
			g.drawImage(CommonData.imgSoftkeyIcon,
					CommonData.screenWidth - (Config.softkeyIconX << 1)
							+ (Config.softkeyIconX - (CommonData.imgSoftkeyIcon.getWidth() >> 1)),
					CommonData.screenHeight - CommonData.imgSoftkeyBar.getHeight()
							+ ((CommonData.imgSoftkeyBar.getHeight() >> 1)
									- (CommonData.imgSoftkeyIcon.getHeight() >> 1)), 20);
			break;
		case 7:
			drawLevelIntro(g);
			gameData.drawSoftkeys(39, -1, g, false);
			break;
		case 11:
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			drawCredits(g);
			gameData.drawSoftkeys(39, -1, g, false);
			break;
		case 18:
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			CommonData.scoreBoard.update();
			CommonData.scoreBoard.draw(g);
			break;
		case 25:
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			drawMessage(g, ScreenManager.texts.getText(12));
			break;
		case 26: {
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			ScreenManager.font.setStyle(ScreenManager.fontStyle);
			ScreenManager.textBox.setText(ScreenManager.font, ScreenManager.texts.getText(60),
					CommonData.screenWidth);
			int rectHeight = ScreenManager.font.getHeight("A") << 1;
			int rectY = (CommonData.screenHeight >> 1) - (rectHeight >> 1);
			gameData.drawPanel(g, 0, rectY, CommonData.screenWidth, rectHeight, 0);
			ScreenManager.textBox.draw(g, CommonData.screenWidth - ScreenManager.textBox.getTextWidth() >> 1,
					(ScreenManager.font.charHeight('R') >> 1) + rectY, 17);
			gameData.drawSoftkeys(62, -1, g, false);
			break;
		}
		// Message 76 with lives left, 80 without.
		case 27:
			renderFrame(g);
			if (CommonData.lives > 0) {
				drawMessage(g, ScreenManager.texts.getText(76));
			} else {
				drawMessage(g, ScreenManager.texts.getText(80));
			}
			gameData.drawSoftkeys(2, 3, g, false);
			break;
		case 28:
			renderFrame(g);
			drawScoreBoard(g);
			gameData.drawSoftkeys(39, -1, g, false);
			break;
		case 29:
			if (CommonData.totalScore > 0L) {
				renderFrame(g);
				drawScoreBoard(g);
				gameData.drawSoftkeys(35, 48, g, false);
				break;
			}
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			drawMessage(g, ScreenManager.texts.getText(80));
			gameData.drawSoftkeys(48, 7, g, false);
			break;
		// The centre image is centred on the screen (anchor 3, HCENTER | VCENTER); the top image
		// is placed two of its heights above a centred position and the bottom image two heights
		// below.
		case 30: {
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			g.drawImage(imgEndingCenter, CommonData.centerX, CommonData.centerY, 3);
			int topX = CommonData.centerX - (imgEndingTop.getWidth() >> 1);
			int topY = CommonData.centerY - (imgEndingTop.getHeight() >> 1)
					- (imgEndingTop.getHeight() + imgEndingTop.getHeight());
			g.drawImage(imgEndingTop, topX, topY, 20);
			int bottomX = CommonData.centerX - (imgEndingBottom.getWidth() >> 1);
			int bottomY = CommonData.centerY - (imgEndingBottom.getHeight() >> 1)
					+ (imgEndingBottom.getHeight() + imgEndingBottom.getHeight());
			g.drawImage(imgEndingBottom, bottomX, bottomY, 20);
			gameData.drawSoftkeys(39, -1, g, false);
			if (endingCounter < 10 && CommonData.creditsMode == 2) {
				endingCounter++;
			}
			break;
		}
		case 31:
			drawEnding(g);
			break;
		case 32:
			g.setColor(0);
			g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
			drawMessage(g, ScreenManager.texts.getText(77));
			gameData.drawSoftkeys(2, 3, g, false);
			break;
		default:
			break;
		}
	}

	/**
	 * drawBackground also runs checkLevelEnd while the intro shows; drawLevelBackdrop then clears
	 * the screen and draws the intro page.
	 */
	public void drawLevelIntro(Graphics g) {
		drawBackground(g);
		drawLevelBackdrop(g);
	}

	/**
	 * Draws the picture layout for the current intro page, then its text; the images come from
	 * loadLevelImages for the same index.
	 */
	public void drawLevelBackdrop(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, CommonData.screenWidth, CommonData.screenHeight);
		switch (CommonData.cutsceneIndex) {
		case 0:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - Config.titleOffsetX,
					levelBackground.getHeight() - levelTitle.getHeight() - 10, 20);
			g.drawImage(levelOverlayB, CommonData.screenWidth / 2 - levelTitle.getWidth() - 2,
					levelBackground.getHeight() - levelTitle.getHeight() - levelOverlayA.getHeight() - 10, 20);
			break;
		case 1:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - Config.titleOffsetX,
					levelBackground.getHeight() - levelTitle.getHeight() - 10, 20);
			g.drawImage(levelOverlayA, CommonData.screenWidth / 2 - levelTitle.getWidth() - 2,
					levelBackground.getHeight() - levelTitle.getHeight() - levelOverlayB.getHeight() - 10, 20);
			break;
		case 2:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - levelTitle.getWidth() / 2,
					levelBackground.getHeight() - levelTitle.getHeight(), 20);
			break;
		case 3:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - levelTitle.getWidth() / 2,
					levelBackground.getHeight() - levelTitle.getHeight(), 20);
			break;
		case 4:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - Config.titleOffsetX,
					levelBackground.getHeight() - levelTitle.getHeight() - 10, 20);
			g.drawImage(levelOverlayA, CommonData.screenWidth / 2 - levelTitle.getWidth() - 2,
					levelBackground.getHeight() - levelTitle.getHeight() - levelOverlayA.getHeight() - 10, 20);
			break;
		case 5:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelPropA, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2,
					levelBackground.getHeight() - levelTitle.getHeight() / 2 - levelTitle.getHeight(), 20);
			break;
		case 6:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelPropA, 0, 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth / 2 - levelTitle.getWidth(),
					levelBackground.getHeight() - levelTitle.getHeight() - levelTitle.getHeight() / 4, 20);
			break;
		case 7:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelPropB, CommonData.screenWidth - levelPropB.getWidth(), 0, 20);
			break;
		case 8:
			g.drawImage(levelBackground, 0, 0, 20);
			g.drawImage(levelPropB, CommonData.screenWidth - levelPropB.getWidth(), 0, 20);
			g.drawImage(levelTitle, CommonData.screenWidth - levelPropB.getWidth() + 20,
					levelBackground.getHeight() - levelTitle.getHeight() - levelTitle.getHeight() / 2, 20);
			break;
		default:
			break;
		}
		drawLevelText(g, ScreenManager.texts.getText(CommonData.cutsceneIndex + 82));
	}

	/**
	 * Score table for the round: a title with the 1-based level, then the round, lives and time
	 * parts, the level score and the total. Labels start at the left of a 320 px block, and values
	 * are drawn 310 px further with anchor 24.
	 */
	public void drawScoreBoard(Graphics g) {
		ScreenManager.font.setStyle(ScreenManager.fontStyle);
		int top = Config.creditsTop + creditsAnimA.getHeight(0);
		int lineGap = ScreenManager.font.getHeight("A") + (ScreenManager.font.getHeight("A") >> 2);
		int boxStartX = (CommonData.screenWidth - 320 >> 1) + 5;
		int boxStartY = top + 5;
		String title = ScreenManager.texts.getText(91) + " " + (CommonData.level + 1) + " "
				+ ScreenManager.texts.getText(92);
		ScreenManager.font.drawString(g, title, CommonData.screenWidth - ScreenManager.font.stringWidth(title) >> 1,
				boxStartY - (ScreenManager.font.getHeight(ScreenManager.texts.getText(50)) << 1), 20);
		int roundY = boxStartY + (lineGap + 12);
		ScreenManager.font.drawString(g, ScreenManager.texts.getText(78), boxStartX, roundY, 20);
		String point = Integer.toString(roundScore);
		ScreenManager.font.drawString(g, point, boxStartX + 310, roundY, 24);
		int livesY = roundY + (lineGap + 10);
		ScreenManager.font.drawString(g, ScreenManager.texts.getText(79), boxStartX, livesY, 20);
		point = Integer.toString(livesScore);
		ScreenManager.font.drawString(g, point, boxStartX + 310, livesY, 24);
		int timeY = livesY + (lineGap + 10);
		ScreenManager.font.drawString(g, ScreenManager.texts.getText(93), boxStartX, timeY, 20);
		point = Integer.toString(timeScore);
		ScreenManager.font.drawString(g, point, boxStartX + 310, timeY, 24);
		int lineRight;
		// The rule lines end at a fixed x for each supported width.
		if (CommonData.screenWidth == 540) {
			lineRight = 420;
		} else if (CommonData.screenWidth == 600) {
			lineRight = 450;
		} else {
			lineRight = 550;
		}
		int levelY = timeY + (ScreenManager.font.getHeight("A") + ScreenManager.font.getHeight("A") + 10);
		g.setColor(0x33CA62);
		g.drawLine(boxStartX - 5 + 4, levelY - (ScreenManager.font.getHeight("A") >> 1), lineRight,
				levelY - (ScreenManager.font.getHeight("A") >> 1));
		ScreenManager.font.drawString(g, ScreenManager.texts.getText(58), boxStartX, levelY, 20);
		String levelText = Long.toString(CommonData.levelScore);
		ScreenManager.font.drawString(g, levelText, boxStartX + 310, levelY, 24);
		int totalY = levelY + (ScreenManager.font.getHeight("A") + ScreenManager.font.getHeight("A") + 10);
		g.setColor(0x6D3218);
		g.drawLine(boxStartX - 5 + 4, totalY - (ScreenManager.font.getHeight("A") >> 1), lineRight,
				totalY - (ScreenManager.font.getHeight("A") >> 1));
		ScreenManager.font.drawString(g, ScreenManager.texts.getText(61), boxStartX, totalY, 20);
		String totalText = Long.toString(CommonData.totalScore);
		ScreenManager.font.drawString(g, totalText, boxStartX + 310, totalY, 24);
	}
}
