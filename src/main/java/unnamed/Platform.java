package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One platform of a row. Kind 0 is a platform of the rows a level starts with, 3 one built later,
 * and 1 and 2 are gates, which close for the part of gateCycle past a quarter and hurt then
 * (kind 2 runs half a cycle after kind 1). A row of one platform built during play moves from
 * side to side at 4 pixels a frame.
 */
public class Platform {

	static Image imgPlain;
	static Image imgMoving;
	static Image imgGate;

	public short column;
	public int kind;
	public boolean moving;
	public boolean movingLeft;
	public int x;
	public int y;
	public Image image;
	/**
	 * Cleared once the platform has left the screen, so its row is built again.
	 */
	public boolean active;
	public boolean visible;
	public boolean landed;
	/**
	 * A locked platform can't be landed on.
	 */
	public boolean locked;
	public int gateTimer;

	/**
	 * A platform of the rows a level starts with. Row seq sits at Config.bottomRowY and the rows
	 * after it go up by rowHeight in direction 0; in direction 1 they start at Config.topRowY
	 * and go down. y moves it from there.
	 */
	public Platform(short column, short seq, short count, short y, boolean gate, boolean visible) {
		int rowY = CommonData.scrollDirection == 0 ? Config.bottomRowY - seq * Config.rowHeight
				: Config.topRowY + seq * Config.rowHeight;
		init(column, seq, count, (short) (rowY + y), gate, visible);
	}

	/**
	 * Places the platform in column at y. seq counts the platforms of the level, count is the
	 * number in its row and gate makes it a gate.
	 */
	public void init(short column, short seq, short count, short y, boolean gate, boolean visible) {
		if (imgPlain == null) {
			imgPlain = Resources.getImage(32768);
			imgGate = Resources.getImage(32769);
			imgMoving = Resources.getImage(32770);
		}
		this.column = column;
		kind = gate ? 1 + (column & 1) : seq < Config.rowCount ? 0 : 3;
		moving = !gate && count == 1 && seq >= Config.rowCount;
		movingLeft = (seq & 1) == 0;
		image = moving ? imgMoving : imgPlain;
		int columnWidth = CommonData.screenWidth / Config.columns;
		x = column * columnWidth + (columnWidth - image.getWidth()) / 2;
		this.y = y;
		gateTimer = kind == 2 ? Config.gateCycle / 2 : 0;
		active = true;
		this.visible = visible;
		landed = false;
		locked = false;
	}

	/**
	 * Moves with the world, and sideways if moving, then draws the platform if visible. It turns
	 * inactive once it has left the screen at the bottom in direction 0 or at the top in
	 * direction 1.
	 */
	public void draw(Graphics g) {
		y += CommonData.worldStep();
		if (moving) {
			x += movingLeft ? -4 : 4;
			if (x <= 0 || x + image.getWidth() >= CommonData.screenWidth) {
				movingLeft = !movingLeft;
			}
		}
		if (kind == 1 || kind == 2) {
			gateTimer = (gateTimer + 1) % Config.gateCycle;
		}
		active = CommonData.scrollDirection == 0 ? y < CommonData.screenHeight : y >= 0;
		if (visible) {
			g.drawImage(image, x, y, 20);
			if ((kind == 1 || kind == 2) && gateTimer > Config.gateCycle >> 2) {
				g.drawImage(imgGate, x, y - imgGate.getHeight(), 20);
			}
		}
	}

	public Rect getBox() {
		Rect box = new Rect();
		box.set(x, y, image.getWidth(), image.getHeight());
		return box;
	}

	public int getCenterX() {
		return x + (image.getWidth() >> 1);
	}
}
