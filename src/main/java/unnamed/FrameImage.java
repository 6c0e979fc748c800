package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One frame of a sheet, kept as pixels so that it can be drawn with an alpha of its own.
 */
public class FrameImage {

	public Image image;
	int[] argb;

	public FrameImage(int[] argb, int width, int height) {
		image = Image.createRGBImage(argb, width, height, true);
		this.argb = argb;
	}

	/**
	 * A copy with every pixel's alpha scaled by alpha / 255.
	 */
	public FrameImage withAlpha(int alpha) {
		int[] pixels = new int[argb.length];
		for (int i = 0; i < pixels.length; i++) {
			int a = (argb[i] >>> 24) * alpha / 255;
			pixels[i] = a << 24 | argb[i] & 0xffffff;
		}
		return new FrameImage(pixels, image.getWidth(), image.getHeight());
	}
}
