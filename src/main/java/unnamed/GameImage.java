package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image of the game's resources.
 */
public class GameImage {

	public Image image;

	public GameImage(Image image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
