package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A window of lineCount lines of a wrapped text, moved a line at a time.
 */
public class TextScroller {

	String[] lines = new String[0];
	int lineCount;
	/**
	 * First line shown.
	 */
	int top;

	/**
	 * Wraps text to the screen width less two paddings. Unless keepPlace is set the window goes
	 * back to the first line.
	 */
	public void setText(String text, int lineCount, boolean keepPlace) {
		lines = TextBox.wrap(ScreenManager.font, text, CommonData.screenWidth - (CState.padding << 1));
		this.lineCount = lineCount;
		if (!keepPlace) {
			top = 0;
		}
	}

	/**
	 * Draws the window from y down, a line every 1.25 font heights. With marks, a '^' or 'v' at
	 * the right edge tells that more text lies above or below.
	 */
	public void draw(Graphics g, int y, boolean marks) {
		int lineHeight = CommonData.fontHeight + (CommonData.fontHeight >> 2);
		int x = CommonData.screenWidth - CState.padding;
		for (int i = top; i < lines.length && i < top + lineCount; i++) {
			ScreenManager.font.drawString(g, lines[i], CState.padding, y + (i - top) * lineHeight, 20);
		}
		if (marks && top > 0) {
			ScreenManager.font.drawString(g, "^", x, y, 24);
		}
		if (marks && top + lineCount < lines.length) {
			ScreenManager.font.drawString(g, "v", x, y + (lineCount - 1) * lineHeight, 24);
		}
	}

	public void scroll(boolean up) {
		if (up && top > 0) {
			top--;
		} else if (!up && top + lineCount < lines.length) {
			top++;
		}
	}
}
