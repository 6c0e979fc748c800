package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	/**
	 * The MIDlet opens the main menu; Rush shows the loading splash and then its level; quitting
	 * from the pause menu goes back to the menu, and Exit ends the MIDlet.
	 */
	@Test
	public void menuPlayAndExit() throws InterruptedException {
		Game.start();
		Game.frames(2);
		assertTrue(ScreenManager.instance.screen instanceof MainMenu);
		Game.press(-2);
		Game.press(-2);
		Game.press(-5);
		assertTrue(ScreenManager.instance.screen instanceof GameScreen);
		assertEquals(2, CommonData.gameMode);
		assertTrue(CommonData.loading);
		Game.frames(25);
		assertFalse(CommonData.loading);
		assertEquals(4, CommonData.state);
		// Pause menu: Quit, then Yes
		Game.press(-6);
		assertEquals(2, CommonData.state);
		Game.press(-1);
		Game.press(-6);
		Game.press(-6);
		assertTrue(ScreenManager.instance.screen instanceof MainMenu);
		Game.press(-1);
		Game.press(-5);
		assertFalse(Game.canvas.running);
	}
}
