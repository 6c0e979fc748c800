/*
 * Drives the running game with key presses and frames, then checks the story pages, loading
 * splash, results, messages, pause menu and interruptions through CommonData state codes, the
 * scroller and text box lines, and pixels sampled from the last frame. Screens are reached by
 * saving with SaveTest.story or SaveTest.play, which first return to the main menu. The class
 * shares SaveTest's started game and its seeded randoms. The last three tests call TextBox.wrap,
 * TextScroller and CState directly, without frames.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Menus, texts and the story screens, each reached from the main menu through a save (see
 * SaveTest.story).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

	@BeforeClass
	public static void start() throws InterruptedException {
		SaveTest.start();
	}

	/**
	 * Texts are looked up by id, so each expected string follows the loaded text table.
	 */
	static String text(int id) {
		return ScreenManager.texts.getText(id);
	}

	/**
	 * Lines are joined with single spaces, so a whole text matches only when its line breaks fall
	 * where it had spaces; text 51 has its bars turned into spaces to match.
	 */
	static String shown(String[] lines) {
		return String.join(" ", lines);
	}

	/**
	 * Whether the last frame shows colour somewhere in the area.
	 */
	static boolean shows(int colour, int x, int y, int width, int height) {
		// getRGB fills the array row by row with a scan length of width; the mask drops alpha, so
		// only the RGB value is compared.
		int[] argb = new int[width * height];
		Game.screen.getRGB(argb, 0, width, x, y, width, height);
		for (int pixel : argb) {
			if ((pixel & 0xffffff) == colour) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the softkey bar shows a left and a right label (white text).
	 */
	static void softkeys(boolean left, boolean right) {
		// Each label area is 100 by 40 pixels at y 600 to 639, the left one at x 0 and the right
		// one at x 500.
		assertEquals(left, shows(0xffffff, 0, 600, 100, 40));
		assertEquals(right, shows(0xffffff, 500, 600, 100, 40));
	}

	/**
	 * Plays the level with three lives and no coins, then climbs for up to 2000 frames until state
	 * 11, the results.
	 */
	static void results(int level, int cutscene) {
		SaveTest.play(level, cutscene, 3, 0, 0);
		Climber.climb(2000);
		assertEquals(11, CommonData.state);
	}

	@Test
	public void introPagesShowTheirImagesAndTextThenTheLoadingSplash() {
		SaveTest.story(0, 0, 3, 0, 0);
		TextScroller scroller = ScreenManager.instance.scroller;
		// The story texts fit their box; a one-line window lets them scroll.
		scroller.lineCount = 1;
		// With a one-line window, the second DOWN leaves top at 1, so scrolling stops at the last
		// line.
		Game.press(-2);
		Game.press(-2);
		assertEquals(1, scroller.top);
		Game.press(-1);
		assertEquals(0, scroller.top);
		// Background colours sampled at (5, 5); pages 0 and 1 share one.
		int[] colours = {0x102040, 0x102040, 0x201020};
		for (int page = 0; page < 3; page++) {
			assertEquals(7, CommonData.state);
			assertEquals(page, CommonData.cutsceneIndex);
			assertEquals(text(82 + page), shown(scroller.lines));
			assertTrue(shows(colours[page], 5, 5, 1, 1));
			// White text somewhere in the lower area, y 360 to 599, where the page text is drawn.
			assertTrue(shows(0xffffff, 0, 360, 600, 240));
			softkeys(true, false);
			Game.press(-6);
		}
		// OK on the third page leads to state 31 with loading set, the loading splash.
		assertEquals(31, CommonData.state);
		assertTrue(CommonData.loading);
	}

	@Test
	public void loadingSplashShowsProgressThenPlay() {
		SaveTest.story(1, 3, 3, 0, 0);
		Game.press(-6);
		Game.frames(5);
		// The percent must be above 0 after five frames and grow over the next five; loading has
		// ended after fifteen more.
		int percent = Game.play().loadingPercent;
		assertTrue(percent > 0);
		assertTrue(shows(0xffffff, 300, 320, 1, 1));
		Game.frames(5);
		assertTrue(Game.play().loadingPercent > percent);
		assertTrue(CommonData.loading);
		Game.frames(15);
		assertFalse(CommonData.loading);
		assertEquals(4, CommonData.state);
	}

	@Test
	public void resultsShowTheirRowsAndOkStartsTheNextLevel() {
		// Results of level 1 with cutscene index 3.
		results(1, 3);
		Game.frames(1);
		assertTrue(shows(0x203060, 5, 5, 1, 1));
		// The rows come when the second animation has played.
		assertFalse(shows(0x33CA62, 0, 0, 600, 640));
		Game.frames(5);
		assertTrue(shows(0x33CA62, 0, 0, 600, 640));
		assertTrue(shows(0x6D3218, 0, 0, 600, 640));
		softkeys(true, false);
		// OK goes straight to play of level 2, with loading already cleared.
		Game.press(-6);
		assertEquals(4, CommonData.state);
		assertEquals(2, CommonData.level);
		assertFalse(CommonData.loading);
	}

	@Test
	public void afterLevelThreeTheNextPageShows() {
		// After level 3, OK shows text 85 (82 plus cutscene 3); the next OK starts level 4 with
		// the cutscene index moved on to 4.
		results(3, 3);
		Game.press(-6);
		assertEquals(7, CommonData.state);
		assertEquals(text(85), shown(ScreenManager.instance.scroller.lines));
		Game.press(-6);
		assertEquals(4, CommonData.state);
		assertEquals(4, CommonData.level);
		assertEquals(4, CommonData.cutsceneIndex);
	}

	@Test
	public void afterLevelSevenLevelEightShowsPagesFourAndFive() {
		// With cutscene index 4 the level 8 pages are texts 86 and 87, and then the loading splash
		// follows.
		results(7, 4);
		Game.press(-6);
		assertEquals(7, CommonData.state);
		assertEquals(8, CommonData.level);
		assertEquals(text(86), shown(ScreenManager.instance.scroller.lines));
		Game.press(-6);
		assertEquals(text(87), shown(ScreenManager.instance.scroller.lines));
		Game.press(-6);
		assertEquals(31, CommonData.state);
		assertTrue(CommonData.loading);
	}

	@Test
	public void afterLevelNineteenTheEndingShowsAndOkShowsTheTable() {
		results(19, 8);
		Game.press(-6);
		assertEquals(text(90), shown(ScreenManager.instance.scroller.lines));
		// The OK on the ending page must try a sound, counted by SaveTest.Sounds.
		int tries = SaveTest.Sounds.tries;
		Game.press(-6);
		assertEquals(30, CommonData.state);
		assertTrue(SaveTest.Sounds.tries > tries);
		Game.frames(1);
		// Gold at the centre of the state 30 screen, light blue above and below it.
		assertTrue(shows(0xffd700, 300, 320, 1, 1));
		assertTrue(shows(0xc0c0ff, 300, 200, 1, 1));
		assertTrue(shows(0xc0c0ff, 300, 420, 1, 1));
		softkeys(true, false);
		Game.press(-6);
		assertEquals(18, CommonData.state);
		ScoreBoard board = new ScoreBoard(SaveTest.data);
		board.loadTable();
		assertEquals(CommonData.totalScore, board.scores[0]);
	}

	@Test
	public void messagesShowTheirTextAndSoftkeys() {
		// Level 3 with one life: the continue prompt, state 32, shows text 77, and a single fall
		// after it ends the game.
		SaveTest.story(3, 3, 1, 0, 0);
		assertEquals(32, CommonData.state);
		assertEquals(text(77), shown(ScreenManager.textBox.lines));
		assertTrue(shows(0x202040, 3, 320, 1, 1));
		softkeys(true, true);
		Game.press(-6);
		Game.frames(20);
		SaveTest.fall();
		Game.frames(1);
		assertEquals(27, CommonData.state);
		assertEquals(text(80), shown(ScreenManager.textBox.lines));
		softkeys(true, true);
		// State 27 comes only with no lives left; its other message is staged.
		CommonData.lives = 1;
		Game.frames(1);
		assertEquals(text(76), shown(ScreenManager.textBox.lines));
	}

	@Test
	public void backFromStateTwentyNineBuildsLevelZero() {
		// Level 9 runs in direction 1; back from state 29 must rebuild level 0 in direction 0 with
		// the easy enemy count.
		SaveTest.play(9, 6, 3, 0, 0);
		assertEquals(1, CommonData.scrollDirection);
		// No line enters state 29, so it is staged.
		CommonData.state = 29;
		Game.press(-7);
		assertEquals(4, CommonData.state);
		assertEquals(0, CommonData.level);
		assertEquals(0, CommonData.scrollDirection);
		assertEquals(Config.enemyCountEasy, Game.play().enemies.length);
	}

	@Test
	public void pauseMenuPagesAndTheirBackTargets() {
		SaveTest.play(1, 3, 3, 0, 0);
		Game.press(-6);
		assertEquals(2, CommonData.state);
		// The four pause labels in order, Resume first and Quit last.
		String[] labels = {text(21), text(10), text(16), text(75)};
		assertArrayEquals(labels, GameScreen.menuState.labels);
		assertTrue(shows(0x202040, 3, 320, 1, 1));
		// Up from Resume goes round to Quit.
		Game.press(-1);
		Game.press(-6);
		// OK on Quit opens page 3, a confirm text with both softkeys; back returns to page 0.
		assertEquals(3, GameScreen.menuIndex);
		assertEquals(text(45), shown(ScreenManager.textBox.lines));
		softkeys(true, true);
		Game.press(-7);
		assertEquals(0, GameScreen.menuIndex);
		Game.press(-1);
		Game.press(-6);
		assertEquals(2, GameScreen.menuIndex);
		TextScroller scroller = ScreenManager.instance.scroller;
		// Page 2 is a scroller text, and back from it also returns to page 0.
		assertEquals(text(51).replace('|', ' '), shown(scroller.lines));
		scroller.lineCount = 1;
		Game.press(-2);
		assertEquals(1, scroller.top);
		Game.press(-7);
		assertEquals(0, GameScreen.menuIndex);
		Game.press(-2);
		Game.press(-6);
		Game.press(-6);
		assertTrue(ScreenManager.instance.screen instanceof MainMenu);
	}

	@Test
	public void interruptionOpensThePauseMenuAndResumePlays() throws Exception {
		SaveTest.play(1, 3, 3, 0, 0);
		// Hiding and showing the canvas pauses play on the next frame; pauseApp and startApp
		// through MIDletBridge must do the same.
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		Game.frames(1);
		assertEquals(2, CommonData.state);
		Game.press(-6);
		assertEquals(4, CommonData.state);
		MIDletBridge.getMIDletAccess(ScreenManager.instance.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(ScreenManager.instance.midlet).startApp();
		Game.frames(1);
		assertEquals(2, CommonData.state);
	}

	@Test
	public void wrapBreaksBetweenWordsAndAtBars() {
		GameFont font = ScreenManager.font;
		// The width fits "one two" exactly, so "three" goes to the next line; a bar always breaks
		// the line.
		int width = font.stringWidth("one two");
		assertArrayEquals(new String[] {"one two", "three"}, TextBox.wrap(font, "one two three", width));
		assertArrayEquals(new String[] {"one", "two"}, TextBox.wrap(font, "one|two", width));
		// A word wider than the box gets a line of its own.
		assertArrayEquals(new String[] {"a", "threethree", "b"}, TextBox.wrap(font, "a threethree b", width));
	}

	@Test
	public void scrollerStopsAtBothEnds() {
		TextScroller scroller = new TextScroller();
		// Five lines in a window of two: top stays within 0 to 3, scroll(true) moves up and stops
		// at 0, and scroll(false) moves down and stops at 3. setText with true starts at the
		// bottom, at top 3, and with false starts at the top.
		scroller.setText("1|2|3|4|5", 2, false);
		scroller.scroll(true);
		assertEquals(0, scroller.top);
		for (int i = 0; i < 5; i++) {
			scroller.scroll(false);
		}
		assertEquals(3, scroller.top);
		scroller.setText("1|2|3|4|5", 2, true);
		assertEquals(3, scroller.top);
		scroller.setText("1|2|3|4|5", 2, false);
		assertEquals(0, scroller.top);
	}

	@Test
	public void menuTargetsAndBackPages() {
		// Page 0 has six items in a window of four rows; its targets array gives -1 for an item
		// with no target, so item 0 has none and item 5 leads to page 1.
		CState menu = new CState(SaveTest.data);
		menu.setup(4, 6);
		menu.setColumns(4);
		menu.configure(0, null, new int[] {-1, 0, 2, 3, -1, 1}, -1, -1, 6, -1, -1, -1, -1);
		menu.configure(2, null, null, 16, -1, 0, -1, 0, -1, 1);
		assertFalse(menu.hasTarget(0));
		assertFalse(menu.hasBack(0));
		// Up from the first item goes round to the last, and the window of four follows.
		menu.selectPrevious(0);
		assertEquals(5, ScreenManager.selectedItem);
		// Wrapping to item 5 moves the window to rows 2 to 5; two steps on wrap to item 1, whose
		// target is page 0, and the window goes back to row 0.
		assertEquals(2, menu.row);
		assertEquals(1, menu.getTarget(0));
		menu.selectNext(0);
		menu.selectNext(0);
		assertEquals(0, menu.row);
		assertEquals(0, menu.getTarget(0));
		// A page with no items keeps the selection and has no target, only its back page.
		menu.selectNext(2);
		assertEquals(1, ScreenManager.selectedItem);
		assertFalse(menu.hasTarget(2));
		assertEquals(0, menu.getBackTarget(2));
	}
}
