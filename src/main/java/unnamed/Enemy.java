package unnamed;

/**
 * One enemy. state is 0 while it can hit the player and 2 once it has. direction 1 moves left, 2
 * right and 3 straight down. lane is the spawn lane it holds.
 */
public class Enemy {

	public boolean active;
	public int state;
	public byte kind;
	public byte lane;
	public int direction;
	public int xSpeed;
	public int ySpeed;
	public Rect box = new Rect();

	/**
	 * Leaves the enemy inactive and still, ready for spawnEnemies.
	 */
	public void reset() {
		active = false;
		state = 0;
		xSpeed = 0;
		ySpeed = 0;
	}
}
