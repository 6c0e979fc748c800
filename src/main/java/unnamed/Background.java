package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's backdrop. It moves with the world and repeats when it runs out. A story level's
 * backdrop also sets the level's length, through computeScrollStep.
 */
public class Background {

	Image image;
	/**
	 * How far the backdrop has moved.
	 */
	public int offset;

	/**
	 * The backdrop of story level band id, 8 to 16.
	 */
	public Background(short id) {
		image = Resources.getImage(id << 10);
	}

	/**
	 * The backdrop of the endless modes.
	 */
	public Background() {
		this((short) 17);
	}

	/**
	 * In direction 0 the bottom of the image shows first and the image moves down; in direction 1
	 * the top shows first and it moves up.
	 */
	public void draw(Graphics g) {
		offset += Math.abs(CommonData.worldStep());
		int height = image.getHeight();
		int top = CommonData.scrollDirection == 0 ? CommonData.screenHeight - height + offset % height
				: -(offset % height);
		for (int y = top - height; y < CommonData.screenHeight; y += height) {
			g.drawImage(image, 0, y, 20);
		}
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void reset() {
		offset = 0;
	}
}
