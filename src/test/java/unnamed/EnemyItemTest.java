package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Enemies, items and the HUD, through the play screen's own frames and keys. Only the place of an
 * enemy or an item is staged.
 */
public class EnemyItemTest {

	@BeforeClass
	public static void startGame() throws InterruptedException {
		Game.start();
		Game.frames(2);
	}

	static GameScreen start(int level) {
		return Game.begin(0, level);
	}

	/**
	 * The colour drawn at x, y in the last frame.
	 */
	static int rgb(int x, int y) {
		int[] pixel = new int[1];
		Game.screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	/**
	 * A fingerprint of the header counter drawn at y: lives at 50, coins at 88.
	 */
	static int counter(int y) {
		int[] pixels = new int[40 * 20];
		Game.screen.getRGB(pixels, 0, 40, 425, y, 40, 20);
		return java.util.Arrays.hashCode(pixels);
	}

	/**
	 * Moves the first enemy onto the player's hit box and runs the frame that finds the hit.
	 */
	static void hit(GameScreen s) {
		s.enemies[0].box.x = s.player.hitBox.x;
		s.enemies[0].box.y = s.player.hitBox.y;
		Game.frames(1);
	}

	/**
	 * Puts an item of kind under the player's feet box, as spawnItem sets one up, and runs the
	 * frame that picks it up.
	 */
	static void pickUp(GameScreen s, int kind, Image image) {
		Rect feet = s.gameData.getPlayerBox();
		s.itemSystem.setKind((short) kind, false);
		s.itemSystem.image = image;
		s.itemSystem.setPosition((short) feet.x, (short) feet.y);
		s.itemSystem.active = true;
		Game.frames(1);
	}

	/**
	 * The lanes held by the pool and by the enemies that take one (kinds 1 and 3), in order.
	 */
	static String lanes(GameScreen s) {
		StringBuffer held = new StringBuffer();
		for (int i = 0; i < s.spawnPool.size(); i++) {
			held.append(((Byte) s.spawnPool.lanes.elementAt(i)).byteValue());
		}
		for (int i = 0; i < s.enemies.length; i++) {
			if (s.enemies[i].active && s.enemies[i].kind % 2 == 1) {
				held.append(s.enemies[i].lane);
			}
		}
		char[] lanes = held.toString().toCharArray();
		java.util.Arrays.sort(lanes);
		return new String(lanes);
	}

	@Test
	public void enemyHitHurtsShrinksTheBarAndPlaysTheHitAnimation() {
		GameScreen s = start(0);
		int full = rgb(Config.hpBarX + 2, Config.hpBarY + 10);
		assertEquals(full, rgb(Config.hpBarX + 190, Config.hpBarY + 10));
		hit(s);
		assertEquals(Config.enemyDamage, s.gameData.damage);
		assertTrue(s.hitState.active);
		// The enemy that hit comes back at once.
		assertTrue(s.enemies[0].active);
		assertTrue(s.enemies[0].box.y < s.player.hitBox.y);
		// The bar is 200 * 40 / 50 = 160 pixels now.
		Game.frames(3);
		assertFalse(s.hitState.active);
		assertEquals(full, rgb(Config.hpBarX + 150, Config.hpBarY + 10));
		assertNotEquals(full, rgb(Config.hpBarX + 190, Config.hpBarY + 10));
	}

	@Test
	public void fullDamageMakesThePlayerFall() {
		GameScreen s = start(0);
		for (int i = 0; i < Config.maxDamage / Config.enemyDamage; i++) {
			assertEquals(1, s.player.type);
			hit(s);
		}
		Game.frames(1);
		assertEquals(8, s.player.action);
		for (int i = 0; i < 100 && CommonData.lives == 3; i++) {
			Game.frames(1);
		}
		assertEquals(2, CommonData.lives);
	}

	@Test
	public void enemiesMoveAsTheirMotionSays() {
		GameScreen s = start(0);
		int[] x = new int[2];
		int[] y = new int[2];
		for (int i = 0; i < 2; i++) {
			x[i] = s.enemies[i].box.x;
			y[i] = s.enemies[i].box.y;
		}
		Game.frames(1);
		for (int i = 0; i < 2; i++) {
			Enemy e = s.enemies[i];
			// Kind 0 goes left from the right edge, kind 2 right from the left edge.
			assertEquals(e.kind == 0 ? 1 : 2, e.direction);
			assertEquals(x[i] + (e.kind == 0 ? -Config.enemyXSpeed : Config.enemyXSpeed), e.box.x);
			assertEquals(y[i] + e.ySpeed, e.box.y);
		}
	}

	@Test
	public void enemiesLeaveAndGiveTheirLaneBack() {
		GameScreen s = start(4);
		assertEquals("1234", lanes(s));
		for (int i = 0; i < 6; i++) {
			Enemy e = s.enemies[i % 2];
			e.box.y = (CommonData.screenHeight << 1) - 1;
			Game.frames(1);
			assertTrue(e.active && e.box.y < 0);
			assertEquals("1234", lanes(s));
		}
		// Kinds 0 and 2 take no lane, so they give none back, whether they leave or hit.
		s = start(16);
		for (int i = 0; i < 8; i++) {
			Enemy e = s.enemies[i % s.enemies.length];
			if (i % 2 == 0) {
				e.box.y = (CommonData.screenHeight << 1) - 1;
			} else {
				e.box.x = s.player.hitBox.x;
				e.box.y = s.player.hitBox.y;
			}
			Game.frames(1);
			assertEquals("1234", lanes(s));
		}
	}

	@Test
	public void enemyKindsFollowTheLevelBand() {
		int[] levels = {0, 4, 8, 12, 16};
		// Bit k stands for kind k.
		int[] kinds = {5, 10, 7, 13, 15};
		int[] directions = {1, 3, 2, 3};
		for (int b = 0; b < levels.length; b++) {
			GameScreen s = start(levels[b]);
			int seen = 0;
			for (int i = 0; i < 30; i++) {
				for (int j = 0; j < s.enemies.length; j++) {
					Enemy e = s.enemies[j];
					seen |= 1 << e.kind;
					assertEquals(directions[e.kind], e.direction);
					assertEquals(e.direction == 3 ? 0 : Config.enemyXSpeed, e.xSpeed);
				}
				s.enemies[0].box.y = CommonData.screenHeight << 1;
				Game.frames(1);
			}
			assertEquals("level " + levels[b], kinds[b], seen);
		}
	}

	@Test
	public void coinsCountAndEveryTenthGivesALife() {
		GameScreen s = start(0);
		CommonData.coins = ItemValues.coinsPerLife - 2;
		Game.frames(1);
		int lives = counter(50);
		int coins = counter(88);
		pickUp(s, 0, CommonData.imgItemCoin);
		assertEquals(ItemValues.coinsPerLife - 1, CommonData.coins);
		assertEquals(3, CommonData.lives);
		// The header shows the new count of coins.
		assertEquals(lives, counter(50));
		assertNotEquals(coins, counter(88));
		assertFalse(s.itemSystem.active);
		// The item effect plays and ends.
		assertTrue(CommonData.itemEffectActive);
		Game.frames(6);
		assertFalse(CommonData.itemEffectActive);
		pickUp(s, 0, CommonData.imgItemCoin);
		assertTrue(CommonData.itemEffectActive);
		assertEquals(ItemValues.coinsPerLife, CommonData.coins);
		assertEquals(4, CommonData.lives);
		assertNotEquals(lives, counter(50));
		assertEquals(2, CommonData.itemsCollected);
	}

	@Test
	public void virusChangesTheTypeUntilTheFillDrains() {
		GameScreen s = start(0);
		int[] changed = {6, 5, 4};
		int fillX = Config.fillBarX + 2;
		int fillY = Config.fillBarY + 4;
		int empty = rgb(fillX, fillY);
		for (int t = 1; t <= 3; t++) {
			s.player.resetType(t);
			pickUp(s, 1, CommonData.imgItemVirus);
			assertEquals(changed[t - 1], s.player.type);
			assertEquals(Config.maxFill, s.gameData.fillLevel);
			assertNotEquals(empty, rgb(fillX, fillY));
			for (int i = 0; i < 10 && s.itemSystem.active; i++) {
				Game.frames(1);
			}
			int fill = s.gameData.fillLevel;
			Game.frames(Config.fillTickInterval);
			assertEquals(fill - Config.fillDecrease, s.gameData.fillLevel);
			int frames = 0;
			while (CommonData.virusActive && frames++ < 300) {
				Game.frames(1);
			}
			assertEquals(Config.minFill, s.gameData.fillLevel);
			assertEquals(t, s.player.type);
			Game.frames(1);
			assertEquals(empty, rgb(fillX, fillY));
		}
	}

	@Test
	public void bonusAddsToTheLevelResult() {
		GameScreen s = start(0);
		pickUp(s, 2, CommonData.imgItemBonus);
		assertEquals(ItemValues.timeBonus, s.gameData.bonusScore);
		assertFalse(s.itemSystem.active);
		Climber.climb(500);
		assertEquals(11, CommonData.state);
		assertEquals(1000 + s.hpBarWidth + CommonData.lives * 100 + CommonData.itemsCollected * 100
				+ ItemValues.timeBonus, CommonData.lastLevelScore);
	}

	@Test
	public void repairClearsTheDamage() {
		GameScreen s = start(0);
		int full = rgb(Config.hpBarX + 190, Config.hpBarY + 10);
		hit(s);
		hit(s);
		pickUp(s, 3, CommonData.imgItemRepair);
		assertEquals(0, s.gameData.damage);
		Game.frames(1);
		assertEquals(full, rgb(Config.hpBarX + 190, Config.hpBarY + 10));
	}

	@Test
	public void transformKeySwapsTypesWhileTheBarIsWide() {
		GameScreen s = start(0);
		Game.press(51);
		assertEquals(5, s.player.type);
		assertTrue(s.transformState.active);
		for (int i = 0; i < 10 && s.transformState.active; i++) {
			Game.frames(1);
		}
		assertFalse(s.transformState.active);
		Game.press(51);
		assertEquals(1, s.player.type);
		// Damage 30 leaves a bar of 80, not wider than transformThreshold.
		for (int i = 0; i < 3; i++) {
			hit(s);
		}
		Game.frames(10);
		Game.press(51);
		assertEquals(1, s.player.type);
		assertFalse(s.transformState.active);
	}
}
