package unnamed;

/**
 * Two-tile block placed by the hero. When it settles it fills two tiles and gets two touch zones
 * over its top.
 */
public class WideBlock extends FallingBlock {

    public int facing;

    public Mover leftPart = null;

    public Mover rightPart = null;

    public WideBlock(int _posX, int _posY, AnimatedSprite[] _sprites, int _kind) {
        super(_posX, _posY, _sprites, _kind);
    }

    public void spawnAt(int x, int y) {
        super.spawnAt(x, y);
        // Faces the same way as the player, shifted 6 px that way.
        this.facing = FallingBlock.world.player.facingRight;
        if (this.facing == 0) {
            sprites[5].bounds = new Rect(14, 4, 10, 20);
            sprites[5].setFlipped(true);
            sprites[4].setFlipped(true);
            this.posX -= 6;
        } else {
            sprites[5].bounds = new Rect(14, 4, 10, 20);
            sprites[5].setFlipped(false);
            sprites[4].setFlipped(false);
            this.posX += 6;
        }
    }

    public void onAnimationEnd() {
        int x, y;
        int skip = 0;
        // Phase 3 ends with the block offset 12 px down and 6 px right; moving it back lines it up
        // with the grid before super.onAnimationEnd picks the next phase.
        if (this.phase == 3) {
            this.posY -= 12;
            this.posX -= 6;
        }
        // A block leaving phase 5 already has its tiles, so they are not placed again.
        if (this.phase == 5) {
            skip = 1;
        }
        super.onAnimationEnd();
        if ((this.phase == 4) && (skip == 0)) {
            Rect collision = new Rect(-12, 24, 12, 12);
            AnimatedSprite leftKnob = new AnimatedSprite(Assets.knobImage, 11, 8,
                    collision);
            leftKnob.setFrameSequence(new int[]{2, 3});
            collision = new Rect(12, 24, 12, 12);
            AnimatedSprite rightKnob = new AnimatedSprite(Assets.knobImage, 11, 8,
                    collision);
            rightKnob.setFrameSequence(new int[]{2, 3});
            this.leftPart = new Mover(this.posX, this.posY - 12,
                    new AnimatedSprite[]{leftKnob}, this);
            this.rightPart = new Mover(this.posX + 12, this.posY - 12,
                    new AnimatedSprite[]{rightKnob}, this);
            x = this.posX / 12;
            y = this.posY / 12 + 1;
            // Marks both tiles under the block as placed (100 + kind), which stops BarBlock
            // pickup when something rests on them.
            FallingBlock.world.tiles[x++][y] = 100 + this.kind;
            FallingBlock.world.tiles[x][y] = 100 + this.kind;
        } else if ((this.phase == 2) && (this.leftPart != null)) {
            // Only a placed frog has parts and tiles; a pickup's row below is the ground.
            this.leftPart = null;
            this.rightPart = null;
            x = this.posX / 12;
            y = this.posY / 12 + 1;
            FallingBlock.world.tiles[x++][y] = -1;
            FallingBlock.world.tiles[x][y] = -1;
        }
        sprites[5].owner = this;
    }

    /**
     * Each touch zone's touchTicks counts how many updates the player has touched it in a row, and
     * is reset to 0 when contact ends.
     */
    public void update() {
        super.update();
        if (this.leftPart != null) {
            this.leftPart.update();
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
