package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font, drawn in white.
 */
public class GameFont {

	Font font;

	public GameFont(int style) {
		setStyle(style);
	}

	/**
	 * A lcdui Font style: plain, bold, italic or underlined.
	 */
	public void setStyle(int style) {
		font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_LARGE);
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Height of a line of s.
	 */
	public int getHeight(String s) {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public int charHeight(char c) {
		return font.getHeight();
	}
}
