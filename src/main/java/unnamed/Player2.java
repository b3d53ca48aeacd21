package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

public class Player2 extends Actor {
	public boolean		atGoal;
	public	int 		mode = 0;
	private int 		spawnSlot;
	private	int 		activeTicks;
	private int			jumpTimer = -1;
	private int			cooldown;
	public	boolean		onLadder;
	public  int			facing = 1; //0 -> left   1 -> right
	public  int 		delayTicks;
	public	static int	spawnCounter;
	
	//For direct reference to tiles
	public int[][]		tiles;
	
	private	LevelScreen level = null;
		
	public Player2(int p_posX, int p_posY, AnimatedSprite[] p_sprites) {
		super(p_posX, p_posY, p_sprites);
		
		level = MIDletController.getInstance().getGameState();
		// Slots cycle 0 to 4; only the walker whose slot matches spawnCounter counts down, so
		// walkers activate one at a time.
		spawnSlot	  = spawnCounter++;
		active 		  = false;
		if(spawnCounter == 5) spawnCounter = 0;
		
		tiles	= level.tiles;
	}

	public void update() {
				
		if(spawnSlot == spawnCounter && activeTicks < 135) {
			activeTicks++;
			// After 135 ticks the walker starts and passes the turn to the next slot.
			if(activeTicks == 135) {
				active = true;
				velX = 1;
				mode = 1;
				spawnCounter++;
			}
		}
		
		if(delayTicks > 0) {
			delayTicks--;
			if(delayTicks == 0) active = true;
		}
		
		//Nothing to do until activated
		if(!active) return;
		
		super.update();
	
		//Ignore update if dead
		if(phase == 2) return;
		
		if(jumpTimer > 0) {
			jumpTimer--;
			if(jumpTimer <= 0) endJump();
		}
		
		Rect bRect = sprites[phase].bounds;
		
		//Cooldown timer to walk after climb or jump
		if(cooldown > 0) {
			cooldown--;
			if(mode == 3) {
				// The +1 reads the row just below the feet.
				int currTileRow = (posY + bRect.top + bRect.height + 1) / 12;
				
				//Subtract wall size for left direction
				int tx = 0;
				if(facing == 1) {
					tx = (posX + bRect.left + bRect.width + 1) / 12;
				}
				else {
					tx = (posX - 1) / 12;
				}
				
				//check if walking across an empty tile
				if(tiles[tx][currTileRow] == -1 ) {
					cooldown  = 0;
				}
				
				if(cooldown == 0 && fallSpeed == -1 && velX == 0) {
					fallSpeed = 0;
					if(facing == 1) {
						velX = 1;
					}
					else {
						velX = -1;
					}
					cooldown = 8;
					mode = 1;
				}
			}
		}
		
		//Resume walking if stopped and not at the goal
		if(velX == 0 && fallSpeed == 0 && !atGoal) {
			if(facing == 1) velX = 1;
			else velX = -1;
			mode = 1;
		}

		//Check if there is a step beside you, check in the direction of movement and index could be out of range
		int bTileRow = (posY - 1) / 12;
		// Keeps bTileRow, +1 and +2 inside the column.
		if(bTileRow >= 0 && bTileRow + 2 < tiles[0].length) {
			if((mode == 1 || mode == 2)) {
				if(velX > 0) {
					
					//Check for ledge just beside you
					int tx  = (posX + velX + bRect.left + bRect.width) / 12;

					// Step pattern: solid tile at knee height, empty tile at head height, solid
					// ground under the current column; tiles below 100 or equal to 101 count as
					// solid.
					if(tx - 1 >= 0 && tx < tiles.length &&
					   tiles[tx]		[bTileRow + 1] >= 0 && (tiles[tx][bTileRow+1] < 100 || tiles[tx][bTileRow+1] == 101) &&
					   tiles[tx - 1]	[bTileRow] == -1 &&
					   (tiles[tx]		[bTileRow] == -1 || tiles[tx] [bTileRow]  >= 100) &&
					   tiles[tx - 1]	[bTileRow + 2] >= 0 && (tiles[tx - 1][bTileRow + 2] < 100 || tiles[tx-1][bTileRow+2] == 101)) {
						
						velX = 0;
						// fallSpeed -1 marks a climb; the other blocks check it to resume walking.
						fallSpeed = -1;
						cooldown = 12;
						mode = 3;
					}
				}
				else if(velX < 0) {
					
					//Check for ledge just beside you
					int tx  = (posX + velX + sprites[phase].getWidth() - (bRect.left + bRect.width)) / 12;

					if(tx >= 0 && tx + 1 < tiles.length &&
					   tiles[tx]	 [bTileRow + 1]  >= 0 && (tiles[tx][bTileRow+1] < 100 || tiles[tx][bTileRow+1] == 101) &&
					   tiles[tx + 1] [bTileRow] == -1  &&
					   (tiles[tx]	 [bTileRow] == -1 || tiles[tx] [bTileRow] >= 100) &&
					   tiles[tx + 1] [bTileRow + 2] >=0 && (tiles[tx + 1] [bTileRow + 2] < 100 || tiles[tx+1][bTileRow+2] == 101)) {
						
						velX = 0;
						fallSpeed = -1;
						cooldown = 12;
						mode = 3;
					}
				}
			}
		}
					
		//Wall collisions: stop a jump and turn around
		int wallColl = level.collisionFlags(this);
		
		// Flag 8 is a wall on the right, 4 on the left; on the ground the walker turns, in the air
		// it stops moving sideways.
		if((wallColl & 8) != 0) {
			endJump();
			
			if(fallSpeed == 0) {
				velX = -1;
			}
			else {
				velX = 0;
			}
		}

		else if((wallColl & 4) != 0) {
			endJump();
			
			if(fallSpeed == 0) {
				velX = 1;
			}
			else {
				velX = 0;
			}
		}
		
		//Fall if not on ground
		if(phase != 1 && cooldown == 0) {
			if((wallColl & 2) == 0) {
				fallSpeed++;
				if(fallSpeed > 12) fallSpeed = 12;
			}
			else {
				if(mode != 2) {
					// Landing drops the 3 px dive speed back to walking speed unless in the jump
					// mode.
					if(velX == 3) velX = 1;
					else if(velX == -3) velX = -1;
				}
				if(fallSpeed > 0) {
					int feetY  = posY + fallSpeed + bRect.top + bRect.height;
					// Same 12-px feet snap as Enemy; only when falling, so a climb (-1) is not
					// snapped.
					posY 	   = (feetY - (feetY % 12)) - bRect.top - bRect.height;
					
				}
				
				fallSpeed = 0;
			}
			
			//Check if Top to stop
			if((wallColl & 1) != 0) {
				fallSpeed = 0;
			}
		}
			
		//Keep inside the level horizontally
		if(posX < 0) {
			posX = 0;
			velX = 1;
		}
		else if(posX > tiles.length * 12 - (sprites[phase].bounds.width + sprites[phase].bounds.left)) {
			posX =  tiles.length * 12 - (sprites[phase].bounds.width + sprites[phase].bounds.left);
			velX = -1;
		}
				
		int ty = (posY + bRect.top + bRect.height / 2) / 12;

		//Subtract wall size for left direction
		int tx = 0;
		if(velX > 0) {
			tx = (posX + bRect.left) / 12;
		}
		else {
			tx = (posX + sprites[phase].getWidth() - bRect.left) / 12;
			
		}
		
		//Bounds checkers
		if(ty >= 0 && tx >= 0 && tx < tiles.length) {
			//React to the special tile under the player
			switch(tiles[tx][ty] - 100) {
				case 2: {
					if(phase != 1 && cooldown == 0) {
						setPhase(1);
						velX = 0;
						fallSpeed = -1;
					}
					break;
				}
				default: {
					//Back to phase 0 when leaving that tile
					if(phase == 1) {
						setPhase(0);
						cooldown = 8;
						mode = 1;
						if(fallSpeed == -1) {
							fallSpeed = 0;
							if(facing == 1) velX = 1;
							else velX = -1;
						}
					}
				}
			}
		}
		
		//Check if reached the goal
		int topX;
		if(velX > 0) {
			topX = posX - sprites[phase].getWidth() / 2;
		}
		else {
			topX = posX + sprites[phase].getWidth() / 2;
		}
		
		int tileX = topX / 12;
		// The goal tile is level.exitCol by level.exitRow; only the first walker to reach it sets
		// walkerArrived.
		if(ty >= 0 && tileX == level.exitCol && ty == level.exitRow && !atGoal) {
			velX = 0;
			if(!level.game.walkerArrived) {
				atGoal = true;
				level.game.walkerArrived = true;
			}
		}
	
		//Jump if a ladder is ahead
		onLadder = hasLadderAhead();
		if(onLadder) {
			startJump();
		}


		posX += velX;
		posY += fallSpeed;
		
		//If fall off bottom, remove from level
		if(posY >= (tiles[0].length - 1) * 12) {
			level.onWalkerLost();

			active = false;
			
			for(int i=0; i<level.walkers.length; i++) {
				if(level.walkers[i] == this) {
					level.walkers[i] = null;
				}
			}
		}
		
		//Set drawing to the walking direction if walking
		if(velX > 0) facing = 1;
		else if(velX < 0) facing = 0;
		
		sprites[phase].setFlipped(facing == 0);
	}
	
	//Starts a backwards jump if not already jumping
	public void startJump() {
		// jumpTimer -1 means no jump, so repeated calls do nothing mid-jump.
		if(jumpTimer == -1) {
			// Jumps backwards at speed 2 against the facing.
			if(facing == 1) velX = -2;
			else velX = 2;
			
			int wallColl = level.collisionFlags(this);
			if(velX > 0 && (wallColl & 8) == 0) {
				posX += velX;
			}
			else if(velX < 0 && (wallColl & 4) == 0) {
				posX += velX;
			}
			
			if(onLadder) {
				jumpTimer = 10;
			}
			else {
				jumpTimer = 20;
			}
			// Forces the spawn countdown done so a jump never re-runs the activation step.
			activeTicks = 135;
			cooldown = 0;
			mode = 2;
		}
	}
	
	private void endJump() {
		jumpTimer = -1;
		
		//RestoreState
		if(mode == 2) {
			// Halves the jump speed, 2 back to 1.
			velX /= 2;
			mode = 1;
		}
	}
	
	//Checks for a ladder tile up to two tiles ahead in the walking direction.
	private boolean hasLadderAhead() {
		boolean hasLadder = false;
		
		Rect bRect = sprites[phase].bounds;
		{
			//Get player pixel pos for the middle of the body
			int currTileRow = (posY + bRect.top + bRect.height / 2) / 12;

			//Get the tile beside the character based on posX
			if(velX > 0) {
				int tx  = (posX + bRect.left) / 12;
				if(tx < 0) tx = 0;
				
				//Check the row is within the map
				if(currTileRow >= 0 && currTileRow < tiles[0].length) {
					//Check at most two tiles ahead
					for(int x = 1; x <= 2; x++) {
						//check if there is a ladder piece
						if(!hasLadder && tx + x >= 0 && tx + x < tiles.length) {
							// Stops at the first ladder tile; once found, later tiles are not
							// checked.
							hasLadder = (tiles[tx + x][currTileRow] - 100) == 4;
						}
					}
				}
			}
			else {
				int tx  = (posX + sprites[phase].getWidth() - bRect.left) / 12;
				if(tx >= tiles.length) tx = (tiles.length - 1);
				
				//Check the row is within the map
				if(currTileRow >= 0 && currTileRow < tiles[0].length) {
					//Check at most two tiles ahead
					for(int x = 1; x <= 2; x++) {
						//check if there is a ladder piece
						if(!hasLadder && velX < 0 && tx - x >= 0 && tx - x < tiles.length) {
							hasLadder = (tiles[tx - x][currTileRow] - 100) == 4;
						}
					}
				}
			}

			
		}

		return hasLadder;
	}
	
	public void onAnimationEnd() {
		// Only a dead walker (phase 2) is removed; other phases are kept.
		if(phase == 2) {
			active = false;
			for(int i=0; i<level.walkers.length; i++) {
				if(level.walkers[i] == this) {
					level.walkers[i] = null;
				}
			}
		}
	}
}
