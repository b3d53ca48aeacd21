/*
 * Simulates the player character. Key handlers (press, release, move, useItem) set velocity, phase
 * and flags. update runs once per tick: it counts down the timers, re-applies held keys by phase,
 * reads contact flags from the world, and then applyMotion moves the hero and clamps it to the
 * level. The tiles and platforms arrays are shared with the LevelScreen. grabItem and the phase-7
 * animation end move blocks between the world and the collected counts. Phase changes must go
 * through setPhase, which keeps the feet level and applies the offsets for the wide frames.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

public class GameHero extends Actor {

    /**
     * 1 when facing right and 0 when facing left. WideBlock reads this value when it is placed.
     */
    public int facingRight;

    public boolean gliding;

    /**
     * When set, the next jump from standing or walking uses speed -12. It is cleared by any
     * contact flag in update, and by setPhase(3) while flyTimer runs.
     */
    public boolean launched;

    /**
     * Counts down once per update; the hero is made visible again when it reaches 0.
     */
    public int blinkTimer;

    /**
     * Set to 400 by useItem for item 0. While it runs, gravity is off and jump or action push the
     * hero up or down by 4.
     */
    public int flyTimer;

    /**
     * The phase that the ends of the phase-6 and phase-9 animations return to.
     */
    public int resumePhase;

    /**
     * The held flags let update re-apply movement each tick while a key stays down.
     */
    public boolean rightHeld;

    public boolean leftHeld;

    public boolean jumpHeld;

    public boolean actionHeld;

    /**
     * Starts at 3. Falls below the level and takeDamage both decrement it.
     */
    public int lives;

    /**
     * Count of picked-up blocks, indexed by block kind.
     */
    public int[] collected;

    /**
     * Kind of the block to use next, or -1 for none.
     */
    public int heldItem;

    /**
     * While above 0, heldItem is kept. At 0, update clears heldItem unless the hero is in phase 7.
     */
    public int carryTimer;

    public int invulnerableTimer;

    private LevelScreen world;

    /**
     * Same array objects as the world's, so writes here change the world grid directly.
     */
    public int[][] tiles;

    public FallingBlock[] platforms;

    /**
     * Bits from world.collisionFlags. Bits 4 and 8 stop sideways movement, bit 1 zeroes fall
     * speed, and bit 2 means ground below.
     */
    private int contactFlags;

    public GameHero(int x, int y, AnimatedSprite[] anims, int facing) {
        super(x, y, anims);
        this.lives = 3;
        this.collected = new int[5];
        this.heldItem = -1;
        this.facingRight = facing;
        // The game state must already exist, because platforms and tiles are read from it right
        // away.
        this.world = MIDletController.getInstance().getGameState();
        this.platforms = this.world.platforms;
        this.tiles = this.world.tiles;
        this.active = true;
    }

    public void releaseRight() {
        // Walking stops only if the released key matches the facing. In phases 4 and 8, only the
        // side speed stops.
        if ((this.phase == 1) && (this.facingRight == 1)) {
            this.velX = 0;
            this.setPhase(0);
        } else if ((this.phase == 4) || (this.phase == 8)) {
            this.velX = 0;
        }
    }

    public void releaseLeft() {
        if ((this.phase == 1) && (this.facingRight == 0)) {
            this.velX = 0;
            this.setPhase(0);
        } else if ((this.phase == 4) || (this.phase == 8)) {
            this.velX = 0;
        }
    }

    /**
     * While flyTimer runs, releasing jump cancels the vertical push from pressJump or
     * pressAction and drops into phase 8 unless the hero is in phase 9.
     */
    public void releaseJump() {
        if (this.flyTimer > 0) {
            this.fallSpeed = 0;
            if (this.phase != 9) {
                this.setPhase(8);
            }
        }
    }

    public void releaseAction() {
        // Cancels the downward push from pressAction without changing phase.
        if (this.flyTimer > 0) {
            this.fallSpeed = 0;
        }
    }

    /**
     * Each release handler runs before its held flag is cleared, so update stops re-applying every
     * key.
     */
    public void releaseAll() {
        this.releaseAction();
        this.actionHeld = false;
        this.releaseLeft();
        this.leftHeld = false;
        this.releaseRight();
        this.rightHeld = false;
        this.releaseJump();
        this.jumpHeld = false;
    }

    /**
     * From standing or walking, jump speed is -12 when launched, otherwise -9, or -4 in phase 8
     * while flyTimer runs. In other phases it pushes up by 4 during flyTimer, or sets
     * gliding, which caps fall speed at 2 and side speed at 1.
     */
    public void pressJump() {
        if ((this.phase == 0) || (this.phase == 1)) {
            // setPhase(2) runs while still in phase 0 or 1, so its foot-level adjustment is
            // measured against the standing or walking frame.
            this.setPhase(2);
            if (this.launched) {
                this.fallSpeed = -12;
            } else {
                if (this.flyTimer > 0) {
                    this.setPhase(8);
                    this.fallSpeed = -4;
                } else {
                    this.fallSpeed = -9;
                }
            }
        } else {
            if (this.flyTimer > 0) {
                this.fallSpeed = -4;
                if (this.phase != 8) {
                    this.setPhase(8);
                }
            } else if ((this.phase == 4) || (this.fallSpeed > 0)) {
                this.gliding = true;
                this.setPhase(4);
            }
        }
        // setPhase may have switched to a new sprite, so that sprite is flipped here when moving
        // left.
        if (this.velX < 0) {
            this.sprites[this.phase].setFlipped(true);
        }
    }

    /**
     * Standing tries a pickup; during flyTimer it pushes downward at 4; otherwise it clears
     * gliding.
     */
    public void pressAction() {
        if (this.phase == 0) {
            this.grabItem();
        } else if (this.flyTimer > 0) {
            this.fallSpeed = 4;
        } else {
            this.gliding = false;
        }
    }

    /**
     * Picks up the first collectable block touching the hero whose state is 2. Each kind clears
     * its solid tiles, goes to phase 2 and state 1, bumps its counter and flashes its item slot.
     * Clearing world.showTakeBackHint stops the "按8键" hints for good; one block is taken per
     * press.
     */
    private void grabItem() {
        TwinBlock twin;
        WideBlock wide;
        DropBlock drop;
        BarBlock bar;
        for (int i = 0; i < this.platforms.length; i++) {
            if (this.platforms[i].kind == 2) {
                twin = (TwinBlock) this.platforms[i];
                if (((twin.leftPart != null) && this.collidesWith(twin.leftPart))
                        || ((twin.rightPart != null) && this.collidesWith(twin.rightPart))) {
                    if (twin.state == 2) {
                        // Kind 2 takes up four stacked tiles below its top tile, and all four are
                        // freed.
                        for (int j = 0; j < 4; j++) {
                            this.tiles[twin.posX / 12][twin.posY / 12 + j] = -1;
                        }
                        twin.setPhase(2);
                        twin.state = 1;
                        this.collected[twin.kind]++;
                        this.world.flashItemSlot(this.platforms[i].kind);
                        this.world.showTakeBackHint = false;
                        return;
                    }
                }
            } else if (this.platforms[i].kind == 3) {
                wide = (WideBlock) this.platforms[i];
                if (((wide.leftPart != null) && this.collidesWith(wide.leftPart))
                        || ((wide.rightPart != null) && this.collidesWith(wide.rightPart))) {
                    if (wide.state == 2) {
                        // Kind 3 frees no tiles here; WideBlock.onAnimationEnd clears its two
                        // tiles when phase 2 ends.
                        wide.setPhase(2);
                        wide.state = 1;
                        this.collected[wide.kind]++;
                        this.world.flashItemSlot(this.platforms[i].kind);
                        this.world.showTakeBackHint = false;
                        return;
                    }
                }
            } else if (this.platforms[i].kind == 4) {
                drop = (DropBlock) this.platforms[i];
                if (((drop.leftPart != null) && this.collidesWith(drop.leftPart))
                        || ((drop.rightPart != null) && this.collidesWith(drop.rightPart))) {
                    if (drop.state == 2) {
                        // Kind 4 frees only the tile one row below its current top tile.
                        this.tiles[drop.posX / 12][drop.posY / 12 + 1] = -1;
                        drop.setPhase(2);
                        drop.state = 1;
                        this.collected[drop.kind]++;
                        this.world.flashItemSlot(drop.kind);
                        this.world.showTakeBackHint = false;
                        return;
                    }
                }
            } else if (this.platforms[i].kind == 1) {
                bar = (BarBlock) this.platforms[i];
                if (bar.state == 2) {
                    if (((bar.leftPart != null) && this.collidesWith(bar.leftPart))
                            || ((bar.rightPart != null) && this.collidesWith(bar.rightPart))) {
                        // Tiles of 100 or more are placed blocks (100 + kind), so the row above
                        // the bar is checked first.
                        int x = bar.posX / 12;
                        int y = bar.posY / 12 - 1;
                        // the bar cannot be picked up while something rests on it
                        for (int j = x; j < x + bar.length; j++) {
                            if (this.tiles[j][y] >= 100) {
                                return;
                            }
                        }
                        // Frees the bar's own row, bar.length tiles from its left tile.
                        y = bar.posY / 12;
                        for (int j = x; j < x + bar.length; j++) {
                            this.tiles[j][y] = -1;
                        }
                        bar.setPhase(2);
                        bar.state = 1;
                        this.collected[bar.kind]++;
                        this.world.flashItemSlot(bar.kind);
                        this.world.showTakeBackHint = false;
                        return;
                    }
                }
            }
        }
    }

    public void moveLeft() {
        // Standing turns into walking first. Phase 11, entered after a block is placed, ignores
        // movement entirely.
        if (this.phase == 0) {
            this.setPhase(1);
        }
        if (this.phase == 11) {
            return;
        }
        // Side speed is 1 while gliding, otherwise 3 px per update. Phase 7 keeps its velocity and
        // its facing.
        if ((this.phase != 0) && (this.phase != 7)) {
            if (this.gliding) {
                this.velX = -1;
            } else {
                this.velX = -3;
            }
        }
        // Phases 6 and 9 use wider frames anchored differently when facing left, so turning shifts
        // posX by 10 or 8 to keep the body in place; setPhase and onAnimationEnd apply the same
        // offsets.
        if (this.phase != 7) {
            if ((this.facingRight == 1) && (this.phase == 6)) {
                this.posX -= 10;
            } else if ((this.facingRight == 1) && (this.phase == 9)) {
                this.posX -= 8;
            }
            this.facingRight = 0;
            this.sprites[this.phase].setFlipped(true);
        }
    }

    public void moveRight() {
        if (this.phase == 0) {
            this.setPhase(1);
        }
        if (this.phase == 11) {
            return;
        }
        if ((this.phase != 0) && (this.phase != 7)) {
            if (this.gliding) {
                this.velX = 1;
            } else {
                this.velX = 3;
            }
        }
        if (this.phase != 7) {
            if ((this.facingRight == 0) && (this.phase == 6)) {
                this.posX += 10;
            } else if ((this.facingRight == 0) && (this.phase == 9)) {
                this.posX += 8;
            }
            this.facingRight = 1;
            this.sprites[this.phase].setFlipped(false);
        }
    }

    /**
     * Item 0 is used up at once and gives a 400-update flyTimer in phase 8. Other items are
     * placed only from standing, one tile beyond the hero's front edge at foot level; if
     * FallingBlock.canPlace refuses, the player gets the hurt sound and a 200 ms vibration.
     */
    public void useItem() {

        if (this.heldItem == 0) {
            this.collected[this.heldItem]--;
            // heldItem is dropped when the last one is used up or the carry time has run out.
            if ((collected[this.heldItem] == 0) || (this.carryTimer == 0)) {
                this.heldItem = -1;
            }
            this.flyTimer = 400;
            this.setPhase(8);
        } else if (this.phase == 0) {
            int offsetX;
            Rect box = this.sprites[this.phase].bounds;
            if (this.facingRight == 0) {
                // Target column is one tile beyond the front edge. Facing right with posX 30,
                // bounds left 4 and width 16: (30+4+16)/12+1 = 5. Facing left with a 24 px frame:
                // (30+24-4-16)/12-1 = 1.
                offsetX = ((this.posX + this.sprites[this.phase].getWidth()) - box.left - box.width) / 12 - 1;
            } else {
                offsetX = (this.posX + box.left + box.width) / 12 + 1;
            }
            // Row holding the feet. With posY 40, top 2 and height 30: 72/12-1 = 5.
            int offsetY = (this.posY + box.top + box.height) / 12 - 1;
            if (FallingBlock.canPlace(this.heldItem, offsetX, offsetY)) {
                // Only starts the place animation. The block is spawned and the count reduced when
                // phase 7 ends in onAnimationEnd.
                this.setPhase(7);
                this.world.hintTimer = 0;
            } else {
                this.world.sound.playHurt();
                LevelScreen.vibrate(200);
            }
        }
    }

    /**
     * Applies one update of motion using the contactFlags read earlier in the same update:
     * sideways blocking first, then vertical contact, gravity or flight. After that it clamps to
     * the level edges and handles falling out of the bottom.
     */
    private void applyMotion() {
        int feetY;
        if ((this.contactFlags & 4) != 0) {
            this.velX = 0;
        } else if ((this.contactFlags & 8) != 0) {
            this.velX = 0;
        } else {
            this.posX += this.velX;
        }
        if ((this.contactFlags & 1) != 0) {
            this.fallSpeed = 0;
        } else if ((this.contactFlags & 2) != 0) {
            Rect checkBox = this.sprites[this.phase].bounds;
            // snap the feet onto the 12px tile grid
            feetY = this.posY + this.fallSpeed + checkBox.top + checkBox.height;
            // Example: posY 100, fallSpeed 5, top 2, height 30 gives feetY 137. 137 - 137%12 =
            // 132, so posY becomes 100 and the feet rest on the 132 line.
            this.posY = feetY - feetY % 12 - checkBox.top - checkBox.height;
            // Landing at the full speed cap of 12 counts as a hit.
            if (this.fallSpeed >= 12) {
                this.takeDamage();
            }
            this.fallSpeed = 0;
        } else {
            // While flying, gravity is skipped, so fallSpeed changes only through jump, action and
            // their releases.
            if ((this.flyTimer != 0) && !this.launched) {
                if ((this.phase != 6) && (this.phase != 9) && (this.phase != 8)) {
                    this.setPhase(8);
                }
            } else {
                // Moving down in any phase other than 4 or 6 switches to the fall phase.
                if ((this.phase != 4) && (this.phase != 6)) {
                    if (this.fallSpeed >= 0) {
                        this.setPhase(4);
                    }
                }
                // Gravity is 1 per update, capped at 12, or at 2 while gliding.
                this.fallSpeed++;
                if (this.gliding && (this.fallSpeed > 2)) {
                    this.fallSpeed = 2;
                } else if (this.fallSpeed > 12) {
                    this.fallSpeed = 12;
                }
            }
            this.posY += this.fallSpeed;
        }
        // For a grid 40 tiles wide (480 px), passing the right edge puts posX at 456. Negative
        // positions snap to 6, not 0.
        if ((this.posX + this.sprites[this.phase].getWidth()) > (this.world.tiles.length * 12)) {
            this.posX = this.world.tiles.length * 12 - 24;
            this.velX = 0;
        } else if (this.posX < 0) {
            this.posX = 6;
            this.velX = 0;
        }
        if (this.posY < 0) {
            this.posY = 6;
            this.fallSpeed = 0;
        }
        // Falling below the bottom row costs a life and puts the hero back at the entrance;
        // reaching 0 lives ends the level. lives never goes below 0 here.
        if ((this.fallSpeed > 0) && (this.posY >= (this.world.tiles[0].length * 12))) {
            if (this.lives > 0) {
                this.lives--;
            }
            this.posX = this.world.entranceX;
            this.posY = this.world.entranceY;
            this.fallSpeed = 0;
            if (this.lives == 0) {
                this.world.endLevel();
            }
        }
    }

    /**
     * Compares hit boxes built from each actor's current-phase bounds, mirrored when facing or
     * moving left. Returns false if either box has negative width. In phases 6 and 9 against an
     * Enemy, the hero's box is shifted to the extended part of the frame; facing right, it starts
     * at the standing sprite's width.
     */
    public boolean collidesWith(Actor other) {
        if ((other.sprites[other.phase].bounds.width >= 0)
                && (this.sprites[this.phase].bounds.width >= 0)) {
            int heroLeft;
            int otherLeft;
            int otherTop;
            heroLeft = this.posX;
            if (this.facingRight == 0) {
                if (((this.phase == 6) || (this.phase == 9))
                        && (other instanceof Enemy)) {
                    heroLeft += this.sprites[this.phase].bounds.left;
                } else {
                    // Mirrors the box inside the frame. For frame width 24, left 2 and width 16,
                    // the box starts 6 px in instead of 2.
                    heroLeft = heroLeft
                            + (this.sprites[this.phase].getWidth()
                            - this.sprites[this.phase].bounds.left - this.sprites[this.phase].bounds.width);
                }
            } else {
                if (((this.phase == 6) || (this.phase == 9))
                        && (other instanceof Enemy)) {
                    heroLeft += this.sprites[0].getWidth();
                } else {
                    heroLeft += this.sprites[this.phase].bounds.left;
                }
            }
            // The other actor's box is mirrored by its direction of movement, not by a facing
            // field.
            if (other.isMovingLeft()) {
                otherLeft = other.posX + (other.sprites[other.phase].getWidth() - other.sprites[other.phase].bounds.left - other.sprites[other.phase].bounds.width);
            } else {
                otherLeft = other.posX + other.sprites[other.phase].bounds.left;
            }
            otherTop = other.posY + other.sprites[other.phase].bounds.top;
            return this.world.rectsOverlap(heroLeft, this.posY + this.sprites[this.phase].bounds.top,
                    this.sprites[this.phase].bounds.width,
                    this.sprites[this.phase].bounds.height, otherLeft,
                    otherTop,
                    other.sprites[other.phase].bounds.width, other.sprites[other.phase].bounds.height);
        } else {
            return false;
        }
    }

    /**
     * invulnerableTimer stops repeat hits for 75 updates. A hit also cancels flyTimer.
     */
    public void takeDamage() {
        if (this.invulnerableTimer == 0) {
            this.world.sound.playHurt();
            LevelScreen.vibrate(200);
            this.invulnerableTimer = 75;
            this.lives--;
            this.flyTimer = 0;
            if (this.phase == 8) {
                // In phase 8 a hit also stops the flight push.
                this.fallSpeed = 0;
            }
        }
    }

    /**
     * Order per tick: animation, then carry, flight and invulnerability timers, then held-key
     * handling by phase, then the glide clamp and contact flags, then the fall or landing switch,
     * motion, sprite flip and camera update.
     */
    public void update() {
        super.update();
        if (this.carryTimer > 0) {
            this.carryTimer--;
        } else if (this.phase != 7) {
            this.heldItem = -1;
        }
        if (this.flyTimer > 0) {
            // At 1 the flight ends: the hero is shown again and stands, just before the last
            // decrement to 0.
            if (this.flyTimer == 1) {
                this.active = true;
                this.setPhase(0);
            }
            this.flyTimer--;
            // From 69 down to 2 the hero toggles visibility on each multiple of 4 (68, 64 … 4) to
            // warn that flight is ending.
            if (this.flyTimer > 1 && this.flyTimer < 70) {
                if (this.flyTimer % 4 == 0) {
                    this.active = !active;
                }
            }
        }
        // Phase 10 pauses both the invulnerability countdown and its flicker. Toggling on
        // multiples of 4 starts at 72 from the initial 75.
        if ((this.invulnerableTimer > 0) && (this.phase != 10)) {
            if (this.invulnerableTimer % 4 == 0) {
                this.active = !this.active;
            }
            this.invulnerableTimer--;
            if (this.invulnerableTimer == 0) {
                this.active = true;
            }
        }
        // Set when landing phase 5 finishes this tick, so the ground check below re-applies
        // walking instead of dropping into a fall.
        boolean landing = false;
        switch (this.phase) {
            case 0:
                if (jumpHeld) {
                    pressJump();
                }
                if ((facingRight == 1) && rightHeld) {
                    moveRight();
                } else if ((facingRight == 0) && leftHeld) {
                    moveLeft();
                }
                break;
            case 1:
                if (jumpHeld) {
                    pressJump();
                }
                if (velX == 0) {
                    setPhase(0);
                }
                break;
            case 2:
                // The jump rise ends at its apex, when gravity has brought fallSpeed up to 0.
                if (fallSpeed == 0) {
                    setPhase(3);
                    if (rightHeld) {
                        moveRight();
                    } else if (leftHeld) {
                        moveLeft();
                    }
                }
                break;
            case 3:
                // Phase 3 lasts one update before falling; holding jump through it starts gliding.
                setPhase(4);
                if (jumpHeld) {
                    gliding = true;
                }
                break;
            case 4:
                if (rightHeld) {
                    moveRight();
                } else if (leftHeld) {
                    moveLeft();
                }
                break;
            case 5:
                landing = true;
                setPhase(0);
                gliding = false;
                if (rightHeld) {
                    moveRight();
                } else if (leftHeld) {
                    moveLeft();
                } else {
                    velX = 0;
                }
                break;
            case 6:
            case 9:
                if (rightHeld) {
                    moveRight();
                } else if (leftHeld) {
                    moveLeft();
                } else {
                    velX = 0;
                }
                break;
            case 8:
                if (rightHeld) {
                    moveRight();
                } else if (leftHeld) {
                    moveLeft();
                }
                if (jumpHeld) {
                    pressJump();
                } else if (actionHeld) {
                    pressAction();
                }
                break;
            // Phase 10 freezes the hero; the end of its animation ends the level.
            case 10:
                velX = 0;
                fallSpeed = 0;
                break;
        }
        if (this.blinkTimer > 0) {
            this.blinkTimer--;
            if (this.blinkTimer <= 0) {
                this.active = true;
            }
        }
        // Re-clamps side speed, because the handlers above may have set 3.
        if (gliding) {
            if (velX > 0) {
                velX = 1;
            } else if (velX < 0) {
                velX = -1;
            }
        }
        this.contactFlags = this.world.collisionFlags(this);
        // Standing or walking with no ground below starts a fall, unless flying. On the tick of a
        // landing, walking is re-applied in the facing direction instead.
        if ((((contactFlags & 2) == 0) && ((this.phase == 0) || (this.phase == 1)))
                && (this.flyTimer == 0)) {
            if (!landing) {
                this.setPhase(4);
            } else if (this.facingRight == 0) {
                this.moveLeft();
            } else {
                this.moveRight();
            }
        } else if (((contactFlags & 2) != 0) && (this.phase == 4)) {
            // A falling hero that touches ground switches to landing phase 5, which update turns
            // into standing on the next tick.
            this.setPhase(5);
        }
        // Any contact clears launched, so the -12 jump needs one update with no contact flags.
        if (contactFlags != 0) {
            this.launched = false;
        }
        this.applyMotion();
        // Flips whichever sprite the phase ended on, so every phase change this tick shows the
        // right facing.
        this.sprites[this.phase].setFlipped((this.facingRight == 0));
        this.world.updateCamera();
    }

    public void onAnimationEnd() {
        if (this.phase == 11) {
            this.setPhase(0);
            // Clears this sprite's owner link before standing.
            this.sprites[this.phase].owner = null;
        } else if (this.phase == 7) {
            int offsetX;
            int offsetY;
            Rect box = this.sprites[this.phase].bounds;
            if (this.facingRight == 0) {
                // Recomputes the target cell with the same formula useItem passed to canPlace.
                offsetX = ((this.posX + this.sprites[this.phase].getWidth()) - box.left - box.width) / 12 - 1;
            } else {
                offsetX = (this.posX + box.left + box.width) / 12 + 1;
            }
            offsetY = (this.posY + box.top + box.height) / 12 - 1;
            // The first platform of the held kind in state 1 is spawned at that cell.
            this.collected[this.heldItem]--;
            for (int i = 0; i < this.platforms.length; ++i) {
                if (this.platforms[i].kind == this.heldItem) {
                    if (this.platforms[i].state == 1) {
                        this.platforms[i].spawnAt(offsetX, offsetY);
                        break;
                    }
                }
            }
            this.sprites[this.phase].owner = null;
            this.setPhase(11);
            // The owner link moves from the phase-7 sprite to the phase-11 sprite.
            this.sprites[this.phase].owner = this;
            this.heldItem = -1;
        } else if (this.phase == 6) {
            // Undoes the left-facing offset that setPhase added for this wide frame.
            if (this.facingRight == 0) {
                this.posX += 10;
            }
            this.setPhase(this.resumePhase);
        } else if (this.phase == 9) {
            if (this.facingRight == 0) {
                this.posX += 8;
            }
            this.setPhase(this.resumePhase);
        } else if (this.phase == 10) {
            this.world.endLevel();
        }
    }

    public void setPhase(int _phase) {
        if ((this.phase == 0) || (this.phase == 1)) {
            // Keeps the bottom edge level when leaving standing or walking. With old bounds top 2
            // and height 30 (bottom 32) and new bounds top 4 and height 20 (bottom 24), posY rises
            // by 8.
            this.posY = this.posY + this.sprites[this.phase].bounds.top +
                    this.sprites[this.phase].bounds.height - (this.sprites[_phase].bounds.top +
                    this.sprites[_phase].bounds.height);
        }
        if ((_phase == 3) && (this.flyTimer > 0)) {
            // Landing from flight keeps side speed only while a direction key is held.
            if (!this.leftHeld && !this.rightHeld) {
                this.velX = 0;
            }
            this.launched = false;
        } else if (_phase == 8) {
            // Entering flight phase 8 always starts from rest and ends gliding.
            this.velX = 0;
            this.fallSpeed = 0;
            this.gliding = false;
        }
        super.setPhase(_phase);
        this.sprites[this.phase].owner = this;
        // Each phase change restarts its animation at frame 0.
        this.sprites[this.phase].setFrame(0);
        // Applies the left-facing anchor offset for the wide phases; onAnimationEnd and moveRight
        // undo it.
        if ((this.phase == 6) && (this.facingRight == 0)) {
            this.posX -= 10;
        } else if ((this.phase == 9) && (this.facingRight == 0)) {
            this.posX -= 8;
        }
    }
}
