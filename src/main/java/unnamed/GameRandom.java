package unnamed;

import java.util.Random;

/**
 * Random source for the level layout, enemies and items.
 */
public class GameRandom {

	Random random = new Random();

	public int nextInt() {
		return random.nextInt();
	}
}
