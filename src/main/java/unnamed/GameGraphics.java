package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The lcdui Graphics a frame is drawn with. Anchors are MIDP's.
 */
public class GameGraphics {

	public Graphics g;

	public GameGraphics(Graphics g) {
		this.g = g;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void drawImage(GameImage image, int x, int y, int anchor) {
		g.drawImage(image.image, x, y, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}
}
