/*
 * Base for menu screens: each input handler returns the screen to show next. Shared helpers split
 * text into words and map a touch point onto a drawn keypad.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {
	/**
	 * Starts at -100, the value buttonAt returns when no button is hit.
	 */
	public int selected = -100;

	/**
	 * Handles a key press and returns the screen to show next.
	 */
	public abstract MenuScreen pressKey(int keyCode);

	public abstract MenuScreen releaseKey(int keyCode);

	public abstract void paint(Graphics graphics);

	public abstract MenuScreen pointerDown(int x, int y);

	public abstract MenuScreen pointerUp(int x, int y);

	public abstract void deactivate();

	public static String[]
	        wrapText(String str, Font font, int width) {
		// Must convert the string to an array first
		Vector arr = new Vector();
		int i = 0, j = 0;
		// Splits on single spaces, so repeated spaces yield empty words; a trailing space adds no
		// word, and an empty string gives an empty array.
		while ((i < str.length()) && (j != -1)) {
			j = str.indexOf(' ', i);
			if (j != -1) {
				arr.addElement(str.substring(i, j));
				i = j + 1;
			} else
				arr.addElement(str.substring(i, str.length()));
		}
		// Append a trailing space to each word
		i = 0;
		j = 0;
		String[] tmp = new String[arr.size()];
		while (i < arr.size()) {
			String word = (String)(arr.elementAt(i));
			tmp[i++] = word + " ";

		}
		return tmp;
	}

	/** Returns the LevelScreen.KEY_? code of the on-screen button at the
	    given coordinates, or -100 if there is none */
	public int buttonAt(int x, int y) {
		// Rectangles are tested in order and the first hit wins. The keypad sits 240 pixels down,
		// so a tap at (110, 260) misses the KEY_1 box and lands in KEY_2's box of x 100 to 143, y
		// 250 to 265.
		int k = -100;
		int offset = 240;
		if (inRect(x, y, 65, 10 + offset, 30, 15))
			k = LevelScreen.KEY_1;
		else if (inRect(x, y, 100, 10 + offset, 43, 15))
			k = LevelScreen.KEY_2;
		else if (inRect(x, y, 145, 10 + offset, 30, 15))
			k = LevelScreen.KEY_3;
		else if (inRect(x, y, 65, 30 + offset, 23, 23))
			k = LevelScreen.KEY_4;
		else if (inRect(x, y, 90, 30 + offset, 57, 23))
			k = LevelScreen.KEY_5;
		else if (inRect(x, y, 152, 30 + offset, 23, 23))
			k = LevelScreen.KEY_6;
		else if (inRect(x, y, 65, 55 + offset, 30, 20))
			k = LevelScreen.KEY_7;
		else if (inRect(x, y, 100, 55 + offset, 43, 20))
			k = LevelScreen.KEY_8;
		else if (inRect(x, y, 145, 55 + offset, 43, 20))
			k = LevelScreen.KEY_9;
		else if (inRect(x, y, 20, 10 + offset, 30, 22))
			k = LevelScreen.KEY_SOFT_LEFT;
		else if (inRect(x, y, 190, 10 + offset, 30, 22))
			k = LevelScreen.KEY_SOFT_RIGHT;
		return k;
	}

	public boolean inRect(int x, int y, int rx, int ry, int rwidth, int rheight) {
		// Strict comparisons exclude the border, so a point on an edge counts as outside.
		if ((x > rx) && (x < rx + rwidth) && (y > ry) && (y < ry + rheight))
			return true;
		return false;
	}

}
