package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

public class Enemy extends Actor {
	private	static int 		gravity  = 1;
	private static int 		patrolRange = 48;
	private int 			startX;
	private LevelScreen		level;
	private int				idleTimer;
	private int				attackCooldown;

	
	//The start position is the centre of the patrol range.
	public Enemy(int p_xPos, int p_yPos, AnimatedSprite[] p_sprites) {
		super(p_xPos, p_yPos, p_sprites);

		startX  	= p_xPos;
		level		= MIDletController.getInstance().getGameState();
		
		kind 		= 50;
		velX = 1;
		
		setPhase(0);
		resetIdleTimer();
		attackCooldown	= -1;
	}
	
	//Restarts the idle countdown
	private void resetIdleTimer(){
		// Gives 200 to 399 ticks while the product stays non-negative; once the long product is
		// negative the remainder is negative and the total drops below 200.
		idleTimer = 200 + (int)(System.currentTimeMillis() * 7 * 77) % 200;
	}
	
	public void update() {
		super.update();

		idleTimer--;
		attackCooldown--;
		
		int flags = level.collisionFlags(this);
		
		//Fall if not on ground
		if((flags & 2) == 0) {
			// Gravity and ground snapping are skipped in phase 1, so that phase holds its height.
			if(phase != 1) {
				fallSpeed += gravity;
				if(fallSpeed > 16) fallSpeed = 16;
			}
		}
		else {
			if(phase != 1) {
				Rect bRect = sprites[phase].bounds;
				int feetY  = posY + fallSpeed + bRect.top + bRect.height;
				// Snaps the feet down to a multiple of 12 (tile size): feetY 29 gives 24, then the
				// bounds offset is taken off again.
				posY 	   = (feetY - (feetY % 12)) - bRect.top - bRect.height;	
				fallSpeed = 0;
			}
		}
		posY += fallSpeed;
		
		//Phase 0: walk back and forth and chase
		if(phase == 0) {
			
			//Move in the direction we should be travelling
			if((velX > 0 && (flags & 8) == 0) ||
			   (velX < 0 && (flags & 4) == 0)) {
				posX += velX;
			}
			//Turn around when colliding with a wall
			else {
				velX *= -1;
				
				if(velX > 0) sprites[phase].setFlipped(false);
				else if(velX < 0) sprites[phase].setFlipped(true);
			}

			
			//Current tile the enemy is standing on
			int currTileRow = (posY + sprites[phase].bounds.top + sprites[phase].bounds.height) / 12;

			//Dive at a walker in front on the same row while inside the patrol range
			if(posX > startX-patrolRange && posX < startX+patrolRange && attackCooldown < 0) {
				for(int i=0; i<level.walkers.length; i++) {
					Player2 walker = level.walkers[i];
					
					//Check if the current walker is active and in front of them in correct direction
					if(walker != null && walker.active &&
					   ((velX < 0 && posX > walker.posX) ||
					   (velX >= 0 && posX < walker.posX))) {
						
						//get current tile the walker is standing on
						int wTileY = (walker.posY + walker.sprites[walker.phase].bounds.top + walker.sprites[walker.phase].bounds.height) / 12;
						
						//Check if both on the same tile
						if(currTileRow == wTileY && Math.abs(posX - walker.posX) < 60) {
							//Dive at the walker
							attackCooldown = 50;
							if(velX < 0) velX = -3;
							else velX = 3;

							walker.startJump();
							break;
						}
					}
					else {
						// Any walker that fails the check drops the speed back to 1, so a dive set
						// by an earlier walker is undone by a later one unless the loop breaks.
						if(velX < 0) velX = -1;
						else velX = 1;
					}
				}
			}
			
			// Only a walking speed of 1 lets the player check run, so a dive at speed 3 is not
			// replaced by a charge.
			if((velX == -1 || velX == 1) && posX > startX-patrolRange && posX < startX+patrolRange && attackCooldown < 0) {
				Actor player = level.player;
				//get current tile the player is standing on
				int pTileY = (player.posY + player.sprites[player.phase].bounds.top + player.sprites[player.phase].bounds.height) / 12;
				
				if(currTileRow == pTileY && Math.abs(posX - player.posX) < 64) {
					// Turns to face the player behind it before charging.
					if(velX < 0 && posX < player.posX) {
						sprites[phase].setFlipped(false);
						velX = 1;
					}
					else if(velX >= 0 && posX > player.posX) {
						sprites[phase].setFlipped(true);
						velX = -1;
					}
					attackCooldown = 50;
					if(velX < 0) velX = -2;
					else velX = 2;
				}
				else {
					if(velX < 0) velX = -1;
					else velX = 1;
				}
			}
			
			// Scales with speed: at velX 2 the turn point is 96 px from startX, at 1 it is 48.
			int boundary = patrolRange * velX;
			//If walking out of patrol range, walk back!
			if(velX > 0 && posX > startX+boundary) {
				velX = -1;
				sprites[phase].setFlipped(true);
			}
			else if(velX < 0 && posX < startX+boundary) {
				velX = 1;	
				sprites[phase].setFlipped(false);
			}
			
			//Turn around if you walk off the edge of a ledge
			//Look-ahead offset
			if(velX > 0) posX += 8;
			else posX -= 8;
			
			flags = level.collisionFlags(this);
			
			//Remove look-ahead offset
			if(velX > 0) posX -= 8;
			else posX += 8;
			
			if((flags & 2) == 0) {
				if(velX > 0) {
					velX = -1;
					sprites[phase].setFlipped(true);
				}
				else {
					velX = 1;
					sprites[phase].setFlipped(false);
				}
			}		
		}
	}


	
	public void onAnimationEnd() {
		if(phase == 1) {
			sprites[phase].owner = null;
			active = false;
		}
		else setPhase(0);
	}

	public void setPhase(int p_phase) {
		
		// Entering phase 1 lifts the enemy one tile (12 px).
		if(p_phase == 1) posY -= 12;

		super.setPhase(p_phase);
		
		//The phase 1 sprite keeps a reference to its owner
		if(phase == 1) {
			sprites[phase].owner = this;
		}
		
		// Flip follows velX so the new phase's sprite faces the same way.
		if(velX < 0) sprites[phase].setFlipped(true);
		else sprites[phase].setFlipped(false);
	}
	
}
