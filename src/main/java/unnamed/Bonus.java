package unnamed;

/**
 * A decorative bonus tile taken out of the tile grid when a level loads; its tile value picks its
 * column in the tileset.
 */
public class Bonus {
	public int col, row;
	public int tileValue;

	public Bonus(int col, int row, int tileValue) {
		this.col = col;
		this.row = row;
		this.tileValue = tileValue;
	}
}
