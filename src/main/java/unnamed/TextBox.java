package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped to a width, drawn line under line.
 */
public class TextBox {

	GameFont font;
	String[] lines = new String[0];
	int width;

	/**
	 * Breaks text into lines no wider than width, between words; '|' also ends a line. A word
	 * wider than width gets a line of its own.
	 */
	public static String[] wrap(GameFont font, String text, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '|') {
				end++;
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				joined = word;
			}
			line = joined;
			if (end == text.length() || text.charAt(end) == '|') {
				lines.addElement(line);
				line = "";
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public void setText(GameFont font, String text, int width) {
		this.font = font;
		this.width = width;
		lines = wrap(font, text, width);
	}

	public int getLineCount() {
		return lines.length;
	}

	/**
	 * Draws the lines from y down. The anchor places each line in the box from x to x + width:
	 * at its left, centre (HCENTER) or right (RIGHT).
	 */
	public void draw(Graphics g, int x, int y, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			int lineX = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				lineX += width - font.stringWidth(lines[i]) >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				lineX += width - font.stringWidth(lines[i]);
			}
			font.drawString(g, lines[i], lineX, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight(lines[i]);
		}
	}

	public int getHeight() {
		return lines.length * font.getHeight("A");
	}

	/**
	 * Width of the widest line.
	 */
	public int getTextWidth() {
		int widest = 0;
		for (int i = 0; i < lines.length; i++) {
			widest = Math.max(widest, font.stringWidth(lines[i]));
		}
		return widest;
	}
}
