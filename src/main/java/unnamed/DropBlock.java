/*
 * Extends a falling block with two touch zones and a marked tile for when it settles. When the
 * phase-4 animation ends, it creates left and right Mover parts with knob sprites. It also writes
 * 100 plus kind into the world tile at its position and raises posY to fit the taller frame. When
 * phase 2 ends, it drops both parts. Each update moves the parts and counts the updates the player
 * has touched each one in a row.
 */
package unnamed;

public class DropBlock extends FallingBlock {

    public Mover leftPart = null;

    public Mover rightPart = null;

    public DropBlock(int _posX, int _posY, AnimatedSprite[] _sprites, int _kind) {
        super(_posX, _posY, _sprites, _kind);
    }

    public void onAnimationEnd() {
        super.onAnimationEnd();
        int x, y;
        if (this.phase == 4) {
            x = this.posX / 12;
            y = this.posY / 12;
            // The boxes sit 12 px to either side and 18 px down from the part, and the parts are
            // created 18 px above the block, so the boxes line up with the block's top row.
            Rect collision = new Rect(-12, 18, 12, 12);
            AnimatedSprite leftKnob = new AnimatedSprite(Assets.knobImage, 11, 8,
                    collision);
            leftKnob.setFrameSequence(new int[]{2, 3});
            collision = new Rect(12, 18, 12, 12);
            AnimatedSprite rightKnob = new AnimatedSprite(Assets.knobImage, 11, 8,
                    collision);
            rightKnob.setFrameSequence(new int[]{2, 3});
            this.leftPart = new Mover(this.posX, this.posY - 18,
                    new AnimatedSprite[]{leftKnob}, this);
            this.rightPart = new Mover(this.posX, this.posY - 18,
                    new AnimatedSprite[]{rightKnob}, this);
            // x and y are taken before posY changes below.
            FallingBlock.world.tiles[x][y] = 100 + this.kind;
            // Keeps the bottom 12 px of the phase-4 frame where the block was. For example, a 36
            // px tall frame moves posY up by 24.
            this.posY -= this.sprites[4].getHeight() - 12;
        } else if (this.phase == 2) {
            this.leftPart = null;
            this.rightPart = null;
        }
    }

    public void update() {
        super.update();
        if (this.leftPart != null) {
            this.leftPart.update();
            // touchTicks resets to 0 as soon as contact breaks, so it only counts unbroken
            // contact.
            if (FallingBlock.world.player.collidesWith(this.leftPart)) {
                this.leftPart.touchTicks++;
            } else {
                this.leftPart.touchTicks = 0;
            }
        }
        if (this.rightPart != null) {
            this.rightPart.update();
            if (FallingBlock.world.player.collidesWith(this.rightPart)) {
                this.rightPart.touchTicks++;
            } else {
                this.rightPart.touchTicks = 0;
            }
        }
    }
}
