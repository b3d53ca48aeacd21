package unnamed;

/**
 * A falling block that, once landed, fills a column four tiles high and carries two movers on its
 * top.
 */
public class TwinBlock extends FallingBlock {

	public Mover leftPart = null, rightPart = null;

	public TwinBlock(int x, int y, AnimatedSprite[] sprites, int kind) {
		super(x, y, sprites, kind);
	}

	public void spawnAt(int x, int y) {
		// Shifts one column toward the player's back when the tile below that side is empty, the
		// same shift canPlace uses for kind 2.
		if ((world.player.facingRight == 1) && (x > 0) && (world.tiles[x - 1][y + 1] < 0))
			x--;
		else if ((world.player.facingRight == 0) && (x < world.tiles.length - 1) && (world.tiles[x + 1][y + 1] < 0)) x++;
		super.spawnAt(x, y);
	}

	public void onAnimationEnd() {
		super.onAnimationEnd();

		// Phase 4 is set by FallingBlock.onAnimationEnd when a drop ends; phase 2 clears the
		// movers.
		if (phase == 4) {
			// Create the left part
			Rect bounds = new Rect(-12, 12, 12, 12);

			AnimatedSprite spLeft = new AnimatedSprite(Assets.knobImage, 11, 8, bounds);
			spLeft.setFrameSequence(new int[] { 2, 3 });

			bounds = new Rect(12, 12, 12, 12);

			AnimatedSprite spRight = new AnimatedSprite(Assets.knobImage, 11, 8, bounds);
			spRight.setFrameSequence(new int[] { 2, 3 });

			// Pixel to grid: 12 px per tile, e.g. posX 36 gives column 3.
			int x = posX / 12, y = posY / 12;
			leftPart = new Mover(posX, posY - 12, new AnimatedSprite[] { spLeft }, this);
			rightPart = new Mover(posX, posY - 12, new AnimatedSprite[] { spRight }, this);
			// Marks the four tiles as solid with value 100 + kind; any value of 0 or more counts
			// as blocked in canPlace.
			for (int i = 0; i < 4; i++)
				world.tiles[x][y + i] = 100 + kind;
		} else if (phase == 2) {
			leftPart = null;
			rightPart = null;
		}
	}

	public void update() {
		super.update();

		if (leftPart != null) {

			leftPart.update();

			// touchTicks counts the frames the player keeps touching the mover and returns to 0 as
			// soon as contact ends.
			if (world.player.collidesWith(leftPart))
				leftPart.touchTicks++;
			else
				leftPart.touchTicks = 0;
		}

		if (rightPart != null) {

			rightPart.update();

			if (world.player.collidesWith(rightPart))
				rightPart.touchTicks++;
			else
				rightPart.touchTicks = 0;
		}
	}

}
