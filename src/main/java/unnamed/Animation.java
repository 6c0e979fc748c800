package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sheet image and its sequences of frames. The data file (see Resources) holds numbers split by
 * white space, with # starting a comment: the sequence count and the box count, then for each
 * sequence its width, height and frame count, and for each frame its place in the sheet (x, y,
 * width, height), where it is drawn inside the sequence (x, y), and its boxes (x, y, width,
 * height each).
 */
public class Animation {

	/**
	 * One sequence. Each frame holds sheet x, y, width, height, draw x, y, then the boxes.
	 */
	public static class Sequence {
		public int width;
		public int height;
		public int frameCount;
		int[][] frames;
	}

	public Sequence[] sequences;
	Image image;

	public void loadImage(int id) {
		image = Resources.getImage(id);
	}

	public void loadData(int id) {
		String text = Resources.readText("/res/" + id + ".txt");
		int[] numbers = new int[text.length() / 2 + 1];
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '#') {
				while (i < text.length() && text.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '-' || c >= '0' && c <= '9') {
				int start = i;
				while (i + 1 < text.length() && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9') {
					i++;
				}
				numbers[count++] = Integer.parseInt(text.substring(start, i + 1));
			}
		}
		int next = 2;
		int frameLength = 6 + 4 * numbers[1];
		sequences = new Sequence[numbers[0]];
		for (int s = 0; s < sequences.length; s++) {
			Sequence sequence = new Sequence();
			sequence.width = numbers[next++];
			sequence.height = numbers[next++];
			sequence.frameCount = numbers[next++];
			sequence.frames = new int[sequence.frameCount][frameLength];
			for (int f = 0; f < sequence.frameCount; f++) {
				System.arraycopy(numbers, next, sequence.frames[f], 0, frameLength);
				next += frameLength;
			}
			sequences[s] = sequence;
		}
	}

	/**
	 * Draws a frame with the sequence's top-left at x, y. A mirrored frame is reflected inside the
	 * sequence's width. Mode 1 centres the frame in the sequence instead of using its place.
	 * Nothing is drawn when the frame lies outside view.
	 */
	public void draw(Graphics g, Rect view, boolean mirrored, int sequence, int frame, int x, int y, int mode) {
		Sequence s = sequences[sequence];
		int[] f = s.frames[frame];
		int drawX = mode == 1 ? s.width - f[2] >> 1 : mirrored ? s.width - f[4] - f[2] : f[4];
		int drawY = mode == 1 ? s.height - f[3] >> 1 : f[5];
		x += drawX;
		y += drawY;
		if (x < view.x + view.width && x + f[2] > view.x && y < view.y + view.height && y + f[3] > view.y) {
			CommonData.drawRegion(g, image, x, y, f[2], f[3], f[0], f[1],
					mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
		}
	}

	/**
	 * A new Rect each call, relative to the sequence's top-left. A mirrored box is reflected inside
	 * the sequence's width.
	 */
	public Rect getBox(int sequence, int frame, int boxIndex, boolean mirrored) {
		Sequence s = sequences[sequence];
		int[] f = s.frames[frame];
		int i = 6 + boxIndex * 4;
		Rect box = new Rect();
		box.set(mirrored ? s.width - f[i] - f[i + 2] : f[i], f[i + 1], f[i + 2], f[i + 3]);
		return box;
	}

	public int getWidth(int sequence) {
		return sequences[sequence].width;
	}

	public int getHeight(int sequence) {
		return sequences[sequence].height;
	}

	/**
	 * Drops the sheet image. The sequences stay.
	 */
	public void release() {
		image = null;
	}
}
