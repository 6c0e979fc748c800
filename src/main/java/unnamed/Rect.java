/*
 * Mutable rectangle: set() overwrites all four public ints together, or callers change each field
 * directly.
 */
package unnamed;

/**
 * A rectangle in screen pixels.
 */
public class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Stores values as given, without checks, so negative sizes are kept.
	 */
	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
