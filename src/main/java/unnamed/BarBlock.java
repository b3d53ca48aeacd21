/*
 * A placeable bar that, on spawning, measures up to five empty tiles in the hero's facing
 * direction and lands across them. When it lands, it marks those tiles solid and adds two knob
 * movers at its ends, which count how long the player touches them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class BarBlock extends FallingBlock {

	public int length;
	public Image image;
	public Mover leftPart = null, rightPart = null;

	public BarBlock(int x, int y, AnimatedSprite[] sprites, Image image, int kind) {
		super(x, y, sprites, kind);
		this.image = image;
	}

	public void spawnAt(int x, int y) {
		boolean stop = false;
		length = 0;
		// Tests the row below the given tile; the start moves back one tile when the tile behind
		// it is empty.
		y++;

		if ((world.player.facingRight == 1) && (world.tiles[x - 1][y] < 0))
			x--;
		else if ((world.player.facingRight == 0) && (world.tiles[x + 1][y] < 0)) x++;

		super.spawnAt(x, y);
		for (int i = 0; (i < 5) && !stop; i++) {
			if (world.player.facingRight == 1) {
				if (world.tiles[x + i][y] >= 0)
					stop = true;
				else
					length++;
			} else if (world.tiles[x - i][y] >= 0)
				stop = true;
			else
				length++;
		}

		// Worked example: facing right from x=4 with tiles 4 to 6 empty and 7 solid gives length
		// 3, and posX becomes 48 + 12 = 60, the middle of the bar; facing left, posX first moves
		// to the leftmost tile.
		if (world.player.facingRight == 0)
			posX = (x - length + 1) * 12;
		posX += (length - 1) * 6;
	}

	public void onAnimationEnd() {
		super.onAnimationEnd();

		if (phase == 4) {

			// Get the grid coordinates
			posX -= (length - 1) * 6;
			int x = posX / 12, y = posY / 12;
			// Marks every covered tile solid with 100 + kind.
			for (int i = 0; i < length; i++)
				world.tiles[x + i][y] = 100 + kind;

			// Add knobs to the edges
			Rect leftBounds = new Rect(-12, 0, 12, 12);
			Rect rightBounds = new Rect(12, 0, 12, 12);
			AnimatedSprite leftKnob = new AnimatedSprite(Assets.knobImage, 11, 8, leftBounds);
			leftKnob.setFrameSequence(new int[] { 2, 3 });
			AnimatedSprite rightKnob = new AnimatedSprite(Assets.knobImage, 11, 8, rightBounds);
			rightKnob.setFrameSequence(new int[] { 2, 3 });

			// Create the left part of the system
			leftPart = new Mover(posX, posY - 12, new AnimatedSprite[] { leftKnob }, this);

			// Create the right part of the system
			rightPart = new Mover(posX + (length - 1) * 12, posY - 12, new AnimatedSprite[] { rightKnob }, this);
		} else if (phase == 2) {
			leftPart = null;
			rightPart = null;
		}
	}

	public void update() {
		super.update();

		if (leftPart != null) {
			leftPart.update();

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
