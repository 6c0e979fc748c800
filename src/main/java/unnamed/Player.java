package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The climber. Types 1 to 3 have actions 0 and 1 (standing, facing right and left), 2 to 7, 9
 * and 10 (steps and jumps) and 8 (falling). Types 4 to 6 are the changed forms: 0 standing, 1 to
 * 4 steps and jumps, drawn mirrored to face left, and 5 falling. position holds the top-left of
 * the current sequence and its size.
 */
public class Player {

	public int type;
	public int action;
	public int frame;
	/**
	 * 0 right, 1 left.
	 */
	public int facing;
	public boolean mirrored;
	public Animation anim;
	public Rect box = new Rect();
	public Rect frameBox = new Rect();
	public Rect hitBox = new Rect();
	public Rect lastBox = new Rect();
	public Rect sizeBox = new Rect();
	public Rect position = new Rect();

	public Player() {
		this(1);
	}

	public Player(int type) {
		setType(type);
	}

	public void draw(Graphics g) {
		anim.draw(g, CommonData.drawContext, mirrored, action, frame, position.x, position.y, 0);
	}

	/**
	 * Loads the animation of type: sheet 35840 + type, with the data of types 1 to 3 in 35847
	 * and of types 4 to 6 in 35848.
	 */
	public void setType(int type) {
		this.type = type;
		anim = new Animation();
		anim.loadImage(35840 + type);
		anim.loadData(type <= 3 ? 35847 : 35848);
	}

	/**
	 * Back to standing on frame 0, as type.
	 */
	public void resetType(int type) {
		setType(type);
		action = 0;
		frame = 0;
	}
}
