package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a level: climbing, falling, gates, auto-scroll, direction 1, moving platforms and the
 * endless modes. Each test starts from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

	static int rebuilt;

	@BeforeClass
	public static void startGame() throws InterruptedException {
		Game.start();
		Game.frames(2);
	}

	static GameScreen start(int mode, int level) {
		rebuilt = 0;
		return Game.begin(mode, level);
	}

	/**
	 * One frame. A row it rebuilt must lie one rowHeight beyond the row built before, with a
	 * platform within one column of a platform of that row.
	 */
	static void frame(GameScreen s) {
		int last = s.lastRow;
		Game.frames(1);
		int row = s.lastRow;
		if (row != last) {
			int beyond = CommonData.scrollDirection == 0 ? -Config.rowHeight : Config.rowHeight;
			assertEquals(s.platforms[last][0].y + beyond, s.platforms[row][0].y);
			boolean next = false;
			for (int i = 0; i < s.rowSlotCount(row); i++) {
				for (int k = 0; k < s.rowSlotCount(last); k++) {
					next |= Math.abs(s.platforms[row][i].column - s.platforms[last][k].column) <= 1;
				}
			}
			assertTrue("row " + row, next);
			rebuilt++;
		}
	}

	/**
	 * Presses key and runs frames until the step is over.
	 */
	static void step(GameScreen s, int key) {
		Game.canvas.keyPressed(key);
		Game.canvas.keyReleased(key);
		for (int f = 0; f < 20 && CommonData.state == 4; f++) {
			frame(s);
			if (!s.actionLeftActive && !s.actionRightActive && !s.actionDownActive) {
				return;
			}
		}
	}

	/**
	 * Climbs until the player stands on a platform that passes the test.
	 */
	static Platform climbTo(GameScreen s, Predicate<Platform> test) {
		for (int f = 0; f < 2000 && CommonData.state == 4; f++) {
			Platform[] row = s.platforms[s.currentRow];
			if (s.player.frame == 0 && s.scrollEnabled && s.currentCol < row.length && test.test(row[s.currentCol])) {
				return row[s.currentCol];
			}
			int key = Climber.nextKey(s);
			if (key != 0) {
				step(s, key);
			} else {
				frame(s);
			}
		}
		throw new AssertionError("not reached");
	}

	/**
	 * How far the platform of the next row nearest to where a step by move ends is from it.
	 */
	static int gap(GameScreen s, int move) {
		Platform current = s.platforms[s.currentRow][s.currentCol];
		int y = current.y + (CommonData.scrollDirection == 0 ? -Config.rowHeight : Config.rowHeight);
		int gap = 1000;
		for (int j = 0; j < Config.rowCount; j++) {
			for (int i = 0; i < s.rowSlotCount(j); i++) {
				if (s.platforms[j][i].y == y) {
					gap = Math.min(gap, Math.abs(s.platforms[j][i].getCenterX() - current.getCenterX() - move));
				}
			}
		}
		return gap;
	}

	@Test
	public void climbsLevel0RowByRowToTheResults() {
		GameScreen s = start(0, 0);
		// Arrows and digits in turn: right, left, up / '6', '4', '2'.
		int[][] keys = {{-4, -3, -1}, {54, 52, 50}};
		int steps = 0;
		while (CommonData.state == 4 && steps < 20) {
			int key = Climber.nextKey(s);
			if (key == 0) {
				frame(s);
				continue;
			}
			int offset = s.scrollOffset;
			int row = s.currentRow;
			int y = s.platforms[row][s.currentCol].y;
			step(s, keys[steps % 2][key == -4 ? 0 : key == -3 ? 1 : 2]);
			steps++;
			assertEquals(offset + s.scrollStep, s.scrollOffset);
			if (CommonData.state == 4) {
				// The step carried the next row to where the player stood.
				assertEquals((row + 1) % Config.rowCount, s.currentRow);
				assertEquals(y, s.platforms[s.currentRow][s.currentCol].y);
			}
		}
		assertEquals(11, CommonData.state);
		assertEquals((s.groundHeight + s.scrollStep - 1) / s.scrollStep, steps);
		assertTrue(rebuilt >= steps - 2);
	}

	@Test
	public void aStepIntoEmptyAirCostsALifeAndTheLastEndsTheGame() {
		GameScreen s = start(0, 0);
		int lives = CommonData.lives;
		step(s, miss(s));
		assertEquals(8, s.player.action);
		assertEquals(lives, CommonData.lives);
		for (int f = 0; f < 200 && CommonData.lives == lives; f++) {
			Game.frames(1);
		}
		assertEquals(lives - 1, CommonData.lives);
		// Back on a platform, and staying there.
		Game.frames(10);
		Platform p = s.platforms[s.currentRow][s.currentCol];
		assertEquals(4, CommonData.state);
		assertEquals(lives - 1, CommonData.lives);
		assertTrue(s.player.action == 0 || s.player.action == 1);
		assertEquals(p.y + Config.platformOffset, s.player.position.y + s.player.position.height);
		// Missing with every life left ends the game.
		for (int f = 0; f < 1000 && CommonData.state == 4; f++) {
			if (s.player.frame == 0 && s.scrollEnabled && s.player.action <= 1) {
				step(s, miss(s));
			} else {
				frame(s);
			}
		}
		assertEquals(27, CommonData.state);
		assertEquals(0, CommonData.lives);
	}

	/**
	 * A key whose step ends far from any platform of the next row, or else one that lands.
	 */
	static int miss(GameScreen s) {
		int[] keys = {-4, -3, -1};
		int[] moves = {100, -100, 0};
		for (int k = 0; k < keys.length; k++) {
			if (gap(s, moves[k]) > 90) {
				return keys[k];
			}
		}
		return Climber.nextKey(s);
	}

	@Test
	public void level2BuildsGatesOnRow3ThatHurtWhileClosing() {
		GameScreen s = start(0, 2);
		assertEquals(1, CommonData.levelType);
		Platform gate = climbTo(s, p -> p.kind == 1 || p.kind == 2);
		assertEquals(3, s.currentRow);
		for (int j = 0; j < Config.rowCount; j++) {
			assertTrue(j == 3 || s.platforms[j][0].kind == 0 || s.platforms[j][0].kind == 3);
		}
		int damage = s.gameData.damage;
		for (int f = 0; f < Config.gateCycle; f++) {
			Game.frames(1);
			damage += gate.gateTimer > Config.gateCycle >> 2 ? Config.gateDamage : 0;
			assertEquals(damage, s.gameData.damage);
		}
		assertTrue(damage > 0);
	}

	@Test
	public void level3ScrollsTheWorldAndThePlayerUntilThePlayerFallsOut() {
		GameScreen s = start(0, 3);
		assertEquals(2, CommonData.levelType);
		Platform p = s.platforms[2][0];
		int y = p.y;
		int playerY = s.player.position.y;
		int lives = CommonData.lives;
		Game.frames(1);
		assertEquals(y + Config.autoScrollSpeed, p.y);
		assertEquals(playerY + Config.autoScrollSpeed, s.player.position.y);
		for (int f = 0; f < 300 && CommonData.lives == lives; f++) {
			Game.frames(1);
		}
		assertEquals(lives - 1, CommonData.lives);
	}

	@Test
	public void level8BuildsRowsDownwardAndJumpsWithDown() {
		GameScreen s = start(0, 8);
		assertEquals(1, CommonData.scrollDirection);
		assertTrue(s.platforms[2][0].y > s.platforms[1][0].y);
		// UP is no jump in direction 1.
		Game.press(-1);
		assertFalse(s.actionDownActive);
		// Jumps with DOWN, '8', FIRE and '5' in turn where one lands.
		int[] jumps = {-2, 56, -5, 53};
		int jumped = 0;
		while (CommonData.state == 4 && jumped < jumps.length && rebuilt < 20) {
			int row = s.currentRow;
			int key = gap(s, 0) < 30 ? jumps[jumped++] : Climber.nextKey(s);
			if (key == 0) {
				frame(s);
				continue;
			}
			step(s, key);
			assertEquals((row + 1) % Config.rowCount, s.currentRow);
		}
		assertEquals(jumps.length, jumped);
		assertTrue(rebuilt > 0);
	}

	@Test
	public void modes1And2StartEndlessLevelsAndMode2Scrolls() {
		for (int mode = 1; mode <= 2; mode++) {
			GameScreen s = start(mode, 0);
			assertEquals(mode, CommonData.gameMode);
			int[] pixel = new int[2];
			s.background.image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			Resources.getImage(17 << 10).getRGB(pixel, 1, 1, 0, 0, 1, 1);
			assertEquals(pixel[1], pixel[0]);
			// Rows are built up in direction 0 and down in direction 1.
			int up = s.platforms[1][0].y - s.platforms[2][0].y;
			assertEquals(CommonData.scrollDirection == 0 ? Config.rowHeight : -Config.rowHeight, up);
			Platform p = s.platforms[2][0];
			int y = p.y;
			Game.frames(1);
			int scroll = mode == 1 ? 0 : Config.autoScrollSpeed;
			assertEquals(y + (CommonData.scrollDirection == 0 ? scroll : -scroll), p.y);
		}
	}

	@Test
	public void oneplatformRowBuiltInPlayMovesAndCarriesThePlayer() {
		GameScreen s = start(1, 0);
		assertFalse(s.platforms[4][0].moving);
		Platform p = climbTo(s, q -> q.moving);
		for (int f = 0; f < 5; f++) {
			int x = p.x;
			int playerX = s.player.position.x;
			Game.frames(1);
			assertEquals(4, Math.abs(p.x - x));
			assertEquals(p.x - x, s.player.position.x - playerX);
		}
	}
}
