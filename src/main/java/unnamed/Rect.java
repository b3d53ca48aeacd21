/*
 * Plain rectangle of position and size; EMPTY, with every field -1, stands for no rectangle.
 */
package unnamed;

public class Rect {
	public int left, top;
	public int width, height;
	public static Rect EMPTY = new Rect();

	private Rect() {
		left = top = width = height = -1;
	}

	public Rect(int x, int y, int width, int height) {
		left = x;
		top = y;
		this.width = width;
		this.height = height;
	}
}
