package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheMenuAndOpensTheStory() throws InterruptedException {
		Game.start();
		Game.frames(2);
		assertTrue(ScreenManager.instance.screen instanceof MainMenu);
		Game.press(-5);
		assertTrue(ScreenManager.instance.screen instanceof GameScreen);
		assertEquals(7, CommonData.state);
		for (int i = 0; i < 3; i++) {
			Game.press(-6);
		}
		Game.frames(25);
		assertEquals(4, CommonData.state);
	}
}
