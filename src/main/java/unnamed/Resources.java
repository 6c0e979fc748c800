package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources by id from /res on the class path: images are id.png and data files
 * id.txt.
 */
public class Resources {

	public static Image getImage(int id) {
		try {
			return Image.createImage("/res/" + id + ".png");
		} catch (IOException e) {
			throw new RuntimeException("image " + id + ": " + e);
		}
	}

	/**
	 * Cuts the sheet id into square frames side by side, each as tall as the sheet.
	 */
	public static FrameImage[] loadFrames(int id) {
		Image sheet = getImage(id);
		int size = sheet.getHeight();
		FrameImage[] frames = new FrameImage[sheet.getWidth() / size];
		for (int i = 0; i < frames.length; i++) {
			int[] argb = new int[size * size];
			sheet.getRGB(argb, 0, size, i * size, 0, size, size);
			frames[i] = new FrameImage(argb, size, size);
		}
		return frames;
	}

	/**
	 * The whole text of a resource file, read as UTF-8.
	 */
	public static String readText(String name) {
		try {
			InputStream in = Resources.class.getResourceAsStream(name);
			byte[] buffer = new byte[in.available() + 1];
			int length = 0;
			for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0;) {
				length += n;
				if (length == buffer.length) {
					byte[] bigger = new byte[length * 2];
					System.arraycopy(buffer, 0, bigger, 0, length);
					buffer = bigger;
				}
			}
			in.close();
			return new String(buffer, 0, length, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e);
		}
	}
}
