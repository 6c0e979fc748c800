package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one item of the play screen: kind 0 coin, 1 virus, 2 bonus, 3 repair. Its image holds
 * frameCount frames side by side. It moves with the world; GameScreen moves a moving one sideways
 * with its platform.
 */
public class Item {

	CommonData data;
	public boolean active;
	public Image image;
	public int frameCount = 4;
	public int frame;
	public int kind;
	public boolean moving;
	public int x;
	public int y;

	public Item(CommonData data) {
		this.data = data;
	}

	public void setVisible(boolean visible) {
		active = visible;
	}

	/**
	 * A new item: its pickup effect starts again from the first frame.
	 */
	public void setKind(short kind, boolean moving) {
		this.kind = kind;
		this.moving = moving;
		frame = 0;
		CommonData.itemEffectFrame = 0;
	}

	public void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Moves with the world and, while active, draws the next frame.
	 */
	public void draw(Graphics g) {
		y += CommonData.worldStep();
		if (active) {
			frame = (frame + 1) % frameCount;
			int width = image.getWidth() / frameCount;
			CommonData.drawRegion(g, image, x, y, width, image.getHeight(), frame * width, 0, 0);
		}
	}

	public Rect getBox() {
		Rect box = new Rect();
		box.set(x, y, image.getWidth() / frameCount, image.getHeight());
		return box;
	}

	/**
	 * Drops the image; the next spawn sets one again.
	 */
	public void release() {
		image = null;
	}
}
