package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saves, the score board and sound. Each test starts from the main menu with a save in the
 * RecordStore, as a later start of the program finds it: MainMenu reads it back, so the statics
 * are cleared after saving.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	/**
	 * An audio device with no line to give, as on this machine (so Manager.createPlayer still
	 * throws), that counts the sounds the game tries to play. Registered in
	 * META-INF/services/javax.sound.sampled.spi.MixerProvider.
	 */
	public static class Sounds extends MixerProvider {
		static int tries;
		static final Mixer.Info INFO = new Mixer.Info("count", "", "", "") {
		};

		public Mixer.Info[] getMixerInfo() {
			return new Mixer.Info[] {INFO};
		}

		public Mixer getMixer(Mixer.Info info) {
			return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, (p, m, a) -> {
				if (m.getName().equals("isLineSupported") && ((Line.Info) a[0]).getLineClass() == Clip.class) {
					tries++;
				}
				Class<?> type = m.getReturnType();
				return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
			});
		}
	}

	static CommonData data;

	@BeforeClass
	public static void start() throws InterruptedException {
		GameScreen.rng = new Random(1);
		GameScreen.randomSource = new Random(2);
		Game.start();
		Game.frames(2);
		data = ScreenManager.instance.commonData;
	}

	/**
	 * Saves a story game at level and chooses Story on the main menu.
	 */
	static void story(int level, int cutscene, int lives, int coins, long total) {
		menu();
		CommonData.level = level;
		CommonData.cutsceneIndex = cutscene;
		CommonData.savedLives = lives;
		CommonData.savedCoins = coins;
		CommonData.totalScore = total;
		CommonData.scoreBoard.save();
		clear();
		Game.press(-5);
	}

	/**
	 * Back on the main menu, with no game in play or loading (as Quit leaves it).
	 */
	static void menu() {
		ScreenManager.instance.changeScreen(1, true);
		Game.frames(1);
		CommonData.state = 0;
		CommonData.loading = false;
		MainMenu.selection = 0;
	}

	static void clear() {
		CommonData.level = CommonData.cutsceneIndex = CommonData.savedLives = CommonData.savedCoins = 0;
		CommonData.totalScore = CommonData.savedScore = 0;
	}

	/**
	 * story, then OK on the continue prompt and the loading splash.
	 */
	static void play(int level, int cutscene, int lives, int coins, long total) {
		story(level, cutscene, lives, coins, total);
		Game.press(-6);
		Game.frames(20);
		assertEquals(4, CommonData.state);
	}

	/**
	 * Plays on without a key until a life is lost: on an auto-scroll level (3) the world carries
	 * the player off the screen.
	 */
	static void fall() {
		int lives = CommonData.lives;
		for (int f = 0; f < 600 && CommonData.lives == lives; f++) {
			Game.frames(1);
		}
		assertEquals(lives - 1, CommonData.lives);
	}

	static void delete(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
			// There was none.
		}
	}

	@Test
	public void continuePromptGoesOnWithTheSavedLivesAndCoins() {
		story(5, 4, 2, 7, 4000);
		assertEquals(32, CommonData.state);
		Game.press(-6);
		assertTrue(CommonData.loading);
		Game.frames(20);
		assertEquals(4, CommonData.state);
		assertEquals(5, CommonData.level);
		assertEquals(2, CommonData.lives);
		assertEquals(7, CommonData.coins);
		assertEquals(4000, CommonData.totalScore);
	}

	@Test
	public void backOnThePromptClearsTheSaveAndStartsTheStory() {
		story(5, 4, 2, 7, 4000);
		Game.press(-7);
		assertEquals(7, CommonData.state);
		assertEquals(0, CommonData.cutsceneIndex);
		assertEquals(3, CommonData.lives);
		CommonData.level = 9;
		new ScoreBoard(data).loadSave();
		assertEquals(0, CommonData.level);
		assertEquals(0, CommonData.totalScore);
	}

	@Test
	public void eachLevelStartSavesTheGame() {
		play(1, 3, 2, 5, 0);
		Climber.climb(2000);
		assertEquals(11, CommonData.state);
		long last = CommonData.lastLevelScore;
		Game.press(-6);
		assertEquals(2, CommonData.level);
		long total = CommonData.totalScore;
		int lives = CommonData.lives;
		int coins = CommonData.coins;
		clear();
		new ScoreBoard(data).loadSave();
		assertEquals(2, CommonData.level);
		assertEquals(3, CommonData.cutsceneIndex);
		assertEquals(total, CommonData.totalScore);
		assertEquals(last, CommonData.savedScore);
		assertEquals(lives, CommonData.savedLives);
		assertEquals(coins, CommonData.savedCoins);
	}

	@Test
	public void gameOverOkRetriesTheLevelWithTheSavedLivesAndCoins() {
		play(3, 3, 2, 4, 1000);
		fall();
		fall();
		assertEquals(27, CommonData.state);
		Game.press(-6);
		assertEquals(4, CommonData.state);
		assertEquals(3, CommonData.level);
		assertEquals(2, CommonData.lives);
		assertEquals(4, CommonData.coins);
	}

	@Test
	public void scoreBoardTakesATypedNameAndKeepsTheTable() {
		delete("scores");
		play(3, 3, 1, 0, 2000);
		fall();
		Game.press(-7);
		assertEquals(18, CommonData.state);
		// 2 gives A, 2 again B, RIGHT a new letter, 2 an A, # ends the name.
		for (int key : new int[] {50, 50, -4, 50, 35}) {
			Game.press(key);
		}
		ScoreBoard board = new ScoreBoard(data);
		board.loadTable();
		assertEquals("BA", board.names[0]);
		assertEquals(CommonData.totalScore, board.scores[0]);
		Game.press(-7);
		Game.frames(1);
		assertTrue(ScreenManager.instance.screen instanceof MainMenu);
	}

	@Test
	public void tableKeepsTheBestFiveInOrderAndNamesAnEmptyEntry() {
		delete("scores");
		ScoreBoard board = new ScoreBoard(data);
		// A name left unfinished (back during the entry) does not stay in the table.
		board.submitScore(1000);
		int[] scores = {300, 100, 500, 200, 400, 50, 300};
		for (int i = 0; i < scores.length; i++) {
			board.submitScore(scores[i]);
			if (i > 0) {
				board.inputKey('2' + i);
			}
			board.showTable();
		}
		board = new ScoreBoard(data);
		board.loadTable();
		long[] table = {500, 400, 300, 300, 200};
		String[] names = {"G", "M", ScreenManager.texts.getText(107), "T", "J"};
		for (int i = 0; i < table.length; i++) {
			assertEquals(table[i], board.scores[i]);
			assertEquals(names[i], board.names[i]);
		}
	}

	@Test
	public void saveRoundTripAndNoSave() {
		menu();
		delete("save");
		clear();
		Game.press(-5);
		assertFalse(CommonData.scoreBoard.hasSave());
		assertEquals(7, CommonData.state);
		assertEquals(0, CommonData.level);
		CommonData.level = 4;
		CommonData.scoreBoard.loadSave();
		assertEquals(4, CommonData.level);
		CommonData.cutsceneIndex = 5;
		CommonData.totalScore = 6;
		CommonData.savedScore = 7;
		CommonData.savedLives = 8;
		CommonData.savedCoins = 9;
		CommonData.scoreBoard.save();
		clear();
		new ScoreBoard(data).loadSave();
		assertEquals(4, CommonData.level);
		assertEquals(5, CommonData.cutsceneIndex);
		assertEquals(6, CommonData.totalScore);
		assertEquals(7, CommonData.savedScore);
		assertEquals(8, CommonData.savedLives);
		assertEquals(9, CommonData.savedCoins);
	}

	@Test
	public void soundItemSwitchesSoundOffAndOn() {
		play(3, 3, 1, 0, 0);
		int tries = Sounds.tries;
		// Pause, the sound item, OK: sound off, and the extra life of a tenth coin is silent.
		Game.press(-6);
		Game.press(-2);
		Game.press(-6);
		assertFalse(ScreenManager.soundEnabled);
		assertEquals(ScreenManager.texts.getText(11), GameScreen.menuState.labels[1]);
		Game.press(-1);
		Game.press(-6);
		coin();
		assertEquals(2, CommonData.lives);
		assertEquals(tries, Sounds.tries);
		// Sound on plays sound 3, then the extra life sound 2 and game over sound 1.
		Game.press(-6);
		Game.press(-2);
		Game.press(-6);
		assertTrue(ScreenManager.soundEnabled);
		assertEquals(ScreenManager.texts.getText(10), GameScreen.menuState.labels[1]);
		assertTrue(Sounds.tries > tries);
		Game.press(-1);
		Game.press(-6);
		tries = Sounds.tries;
		coin();
		assertEquals(3, CommonData.lives);
		assertTrue(Sounds.tries > tries);
		fall();
		fall();
		tries = Sounds.tries;
		fall();
		assertEquals(27, CommonData.state);
		assertTrue(Sounds.tries > tries);
	}

	/**
	 * The tenth coin, staged under the player, gives a life.
	 */
	static void coin() {
		GameScreen s = Game.play();
		Rect box = s.gameData.getPlayerBox();
		CommonData.coins = 9;
		s.itemSystem.active = true;
		s.itemSystem.kind = 0;
		s.itemSystem.image = CommonData.imgItemCoin;
		s.itemSystem.setPosition((short) box.x, (short) box.y);
		Game.frames(1);
	}

	@Test
	public void clockCountsPlayAndLeavesOutPauses() {
		play(1, 3, 3, 0, 0);
		Clock clock = CommonData.clock;
		long time = clock.time;
		// A second goes by until the next frame.
		clock.last -= 1000;
		Game.frames(1);
		assertTrue(clock.time >= time + 1000);
		Game.press(-6);
		time = clock.time;
		// A minute in the pause menu without a frame, then Resume.
		clock.last -= 60000;
		Game.press(-6);
		assertEquals(4, CommonData.state);
		assertTrue(clock.time < time + 60000);
	}
}
