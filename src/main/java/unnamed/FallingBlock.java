/*
 * Shared base for placeable blocks: canPlace tests the tile grid around a target for each block
 * kind, and spawnAt starts the drop animation with this block as the sprite's owner.
 * onAnimationEnd then either hides a collected block or settles a placed one into phase 4, which
 * subclasses react to. A negative tile value is empty; any other value blocks.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

/**
 * Base for the items the hero picks up and places into the tile grid; state 0 is one still lying
 * in the level, 1 one collected and not placed, 2 one placed (phase 3 while it drops, 4 landed).
 */
public class FallingBlock extends Actor {

	public int state = 0;

	/**
	 * Read once at class load, so the class must first be used after the MIDletController has set
	 * its instance and game state.
	 */
	public static LevelScreen world = MIDletController.getInstance().getGameState();

	public FallingBlock(int x, int y, AnimatedSprite[] sprites, int kind) {
		super(x, y, sprites);
		this.kind = kind;
	}

	public void onAnimationEnd() {
		switch (state) {
		case 1:
			active = false;
			break;
		case 2:
			// Clearing the owner stops further end-of-animation callbacks from this sprite.
			sprites[phase].owner = null;
			if (phase != 5)
				posY += 6;
			phase = 4;
			break;
		default:
			break;
		}
	}

	public static boolean canPlace(int kind, int x, int y) {
		boolean placeable = true;

		if ((x >= world.tiles.length) || (x <= -1)) {
			placeable = false;
			return placeable;
		}

		// Kind 1 needs the row-below target empty with at least one empty neighbour, away from the
		// map edges; kind 2 needs four empty tiles from y down; kinds 3 and 4 need empty tiles
		// over solid ones.
		switch (kind) {
		case 1:
			y++;
			if ((world.player.facingRight == 1) && (x > 0) && (world.tiles[x - 1][y] < 0))
				x--;
			else if ((world.player.facingRight == 0) && (x < world.tiles.length - 1) && (world.tiles[x + 1][y] < 0))
				x++;
			if ((x == 0) || (x == world.tiles.length - 1)) {
				placeable = false;
				break;
			}

			if (((world.tiles[x + 1][y] >= 0) && (world.tiles[x - 1][y] >= 0)) || (world.tiles[x][y] >= 0)) {
				placeable = false;
			}
			break;
		case 2:
			if ((world.player.facingRight == 1) && (x > 0) && (world.tiles[x - 1][y + 1] < 0))
				x--;
			else if ((world.player.facingRight == 0) && (x < world.tiles.length - 1) && (world.tiles[x + 1][y + 1] < 0)) x++;
			if (y >= world.tiles[0].length - 3) {
				placeable = false;
				break;
			}

			for (int dy = y; dy <= y + 3; dy++)
				if (world.tiles[x][dy] >= 0) placeable = false;
			break;
		case 3:
			// The second tile lies beside x on the facing side; at the map's edge there is none.
			if ((world.player.facingRight == 1) ? (x == world.tiles.length - 1) : (x == 0)) {
				placeable = false;
				break;
			}
			if (world.player.facingRight == 1) {
				if (world.tiles[x][y] >= 0) placeable = false;
				if (world.tiles[x][y + 1] < 0) placeable = false;
				if (world.tiles[x + 1][y] >= 0) placeable = false;
				if (world.tiles[x + 1][y + 1] < 0) placeable = false;
			} else {
				if (world.tiles[x][y] >= 0) placeable = false;
				if (world.tiles[x][y + 1] < 0) placeable = false;
				if (world.tiles[x - 1][y] >= 0) placeable = false;
				if (world.tiles[x - 1][y + 1] < 0) placeable = false;
			}
			break;
		case 4:
			if (world.tiles[x][y] >= 0)
				placeable = false;

			if (world.tiles[x][y + 1] < 0)
				placeable = false;
			break;
		default:
			break;
		}

		return placeable;
	}

	public void spawnAt(int x, int y) {
		state = 2;
		active = true;

		posX = x * 12;
		// The 6-pixel raise is undone by onAnimationEnd when the phase 3 animation ends, since it
		// adds 6 for any phase but 5.
		posY = y * 12 - 6;

		phase = 3;
		sprites[phase].setFrame(0);
		sprites[phase].owner = this;
	}
}
