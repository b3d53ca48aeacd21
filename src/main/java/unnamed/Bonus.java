package unnamed;

/**
 * A decorative bonus tile taken out of the tile grid when a level loads; offset is the tile value,
 * which picks its column in the tileset.
 */
public class Bonus {
	public int col, row;
	public int offset;

	public Bonus(int col, int row, int offset) {
		this.col = col;
		this.row = row;
		this.offset = offset;
	}
}
