/*
 * Runs one level of a tile-based platform game on a grid of 12-pixel tiles. Assets.load fills the
 * level, and update() then moves the hero, the walkers, the collectible or launching blocks and
 * the hazards each frame. It resolves their contacts with each other through collides() and
 * against the tile grid through collisionFlags(), and keeps a scrolling camera. Key codes reach
 * onKeyPressed/onKeyReleased, which steer the hero or, while paused in game state 4, scroll the
 * map. endLevel() records the saved percentage, and continueOrRetry() then loads the next level,
 * restarts this one, or returns a menu.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class LevelScreen
{
	/**
	 * Negative codes are the directional and fire keys, and the digit keys use their character
	 * codes ('1' is 49).
	 */
	public static int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4,
		KEY_FIRE = -5, KEY_SOFT_LEFT = 21, KEY_SOFT_RIGHT = 22,
		KEY_1 = 49, KEY_2 = 50, KEY_3 = 51,
		KEY_4 = 52, KEY_5 = 53, KEY_6 = 54,
		KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;

	/**
	 * Indexed [column][row] with pixel/12 giving the cell. Negative cells are skipped by every
	 * collision test, and among values of 100 or more only 101 ever blocks.
	 */
	public int [][] tiles;
	public Bonus [] bonuses;
	public GameScreen game;
	public FallingBlock [] platforms;
	public Actor [] hazards;
	public Player2 [] walkers;
	public GameHero player;

	public int exitCol, exitRow,
		entranceX, entranceY, savedCount, lostCount;

	public Image entranceLeftImage,
		entranceRightImage,
		exitImage;

	public int [] [] visited;

	  // sub-tile pixel offsets (0..11)
	public int cameraCol, cameraRow,
		cameraSubCol, cameraSubRow;

	public boolean levelLoaded;
	public int levelIndex;
	public boolean allWalkersSaved;

	/**
	 * Starts true, so update() only scrolls the map until something unpauses the level.
	 */
	public boolean paused = true;

	/**
	 * Holds the key currently scrolling the map view, and update() repeats it every paused tick
	 * while game state is 4; 0 means none.
	 */
	public int scrollKey;
	public int levelPercent = 0;

	public MusicPlayer sound;
	public static boolean soundOn = true;
	public static boolean vibrateOn = false;

	/**
	 * One flag per item kind, telling whether the first-pickup message for that kind is still to
	 * be shown on levels 0 to 2.
	 */
	public boolean[] itemMessagePending = new boolean[5];
	public String[][] messages;

	public int hintTimer;

	public boolean showTakeBackHint = true;

	// initialised but never read
	private int sentinel = -100;

	/**
	 * Copies the stored sound and vibrate settings into the static flags that vibrate() reads.
	 * game stays null until the first loadLevel().
	 */
	public LevelScreen()
	{
		HighScores settings = HighScores.getInstance();
		sound = new MusicPlayer();
		soundOn = settings.isSoundOn();
		vibrateOn = settings.isVibrateOn();

		itemMessagePending[0] = false;
		itemMessagePending[1] = true;
		itemMessagePending[2] = true;
		itemMessagePending[3] = true;
		itemMessagePending[4] = true;
	}

	/**
	 * Static, so any code can call it; it does nothing unless vibrateOn is set, and any failure is
	 * printed and swallowed.
	 */
	public static void vibrate(int millis)
	{
		try {
			if (vibrateOn) {
				Display.getDisplay(MIDletController.getInstance()).vibrate(millis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 8*30 gives 240 ticks, and update() counts them down only while no message is showing.
	 */
	public void resetHints()
	{
		game.hintBlink = 0;
		hintTimer = 8*30;
		game.showHints = true;
	}

	/**
	 * While paused this does only map scrolling. Otherwise the order is walkers, the end-of-level
	 * check, the hero, the hint timer, the blocks and then the hazards, and a finished level
	 * returns before the hero moves.
	 */
	public void update()
	{
		Player2 mover;
		boolean walkersFinished;

		if (paused) {
			if (game.getState() == 4)
				scrollMap(scrollKey);
			return;
		}
		walkersFinished = true;

		// Cleared before the walker pass, so the end check below sees only a flag raised during
		// this tick.
		if (game.walkerArrived) {
			game.walkerArrived = false;
		}
		// Runs backwards, and the slot is read again after update() because that call may clear
		// it. Null slots are skipped, so a level whose walkers were all saved ends at once.
		for (int n, m = walkers.length-1; m >= 0; --m)
			if ((mover = walkers[m]) != null) {
			mover.update();
			if ((mover = walkers[m]) != null) {
			if (mover.mode == 0)
				walkersFinished = false;
			if (mover.active && mover.phase != 2) {
				walkersFinished = false;
				// check hazard collisions
				for (n = hazards.length-1; n >= 0; --n) {
					// A walker touching an active hazard goes into phase 2, stops moving and
					// counts through onWalkerLost().
					if (mover.active && hazards[n] != null &&
						hazards[n].active && collides(hazards[n], mover))
					{
						mover.setPhase(2);
						mover.velX = 0;
						mover.fallSpeed = 0;
						onWalkerLost();
					}
				}
				// check frog collisions
				for (n = platforms.length-1; n >= 0; --n) {
					// A placed frog (kind 3, state 2) launches the walker sideways (velX ±3) and
					// upward (fallSpeed -12), depending on the block's facing.
					if (platforms[n].kind == 3 &&
						platforms[n].state == 2 &&
						collides(platforms[n], mover))
					{
						platforms[n].setPhase(5);
						// Places the walker at the left edge of the block's hitbox so the launch
						// starts from the block.
						mover.posX = platforms[n].posX + platforms[n].sprites[platforms[n].phase].bounds.left;
						if (((WideBlock)platforms[n]).facing == 0) {
							mover.velX = -3;
							mover.facing = 0;
						} else {
							mover.velX = 3;
							mover.facing = 1;
						}
						mover.fallSpeed = -12;
						mover.active = false;
						mover.delayTicks = 1;
					}
				}
				// A saved walker is counted once and its slot is nulled, so later ticks never see
				// it again.
				if (mover.atGoal) {
					savedCount++;
					sound.playSaveFairy();
					walkers[m] = null;
				}
			}
			}
		}

		if (walkersFinished && !game.walkerArrived) {
			endLevel();
			return;
		}

		player.update();
		// The hint countdown stops while messageTicks is nonzero and hides the hints on reaching
		// 0.
		if (hintTimer > 0 && game.messageTicks == 0) {
			--hintTimer;
		} else
		if (hintTimer == 0) {
			game.showHints = false;
		}
		if (platforms != null)
		for (int m = platforms.length-1; m >= 0; --m) {
			if (platforms[m].active) {
			platforms[m].update();

			if (collides(platforms[m], player)) {
				// State 0 means untouched. The first contact collects the block and moves it to
				// state 1, so it is counted once.
				if (platforms[m].state == 0) {
					// Kind 5 gives a life, capped at 3: with 3 lives the block is still used up
					// but nothing is added.
					if (platforms[m].kind == 5) {
						platforms[m].setPhase(4);
						platforms[m].sprites[4].owner = platforms[m];
						platforms[m].state = 1;
						if (player.lives < 3) {
							++player.lives;
							sound.playWinLife();
						}
					} else {
						platforms[m].setPhase(2);
						platforms[m].state = 1;
						++player.collected[platforms[m].kind];
						flashItemSlot(platforms[m].kind);

						if (platforms[m].kind == 0) {
							sound.playCollectWing();
							vibrate(100);
						} else {
							sound.playCollectItem();
						}

						// On levels up to 2 the first pickup of kinds 1 to 4 opens message state 6
						// and points at the tile beneath the item.
						if (levelIndex <= 2 && itemMessagePending[platforms[m].kind] && platforms[m].kind != 0) {
							game.setState(6);
							game.textLines = messages[platforms[m].kind];
							game.selectedItem = platforms[m].kind;
							itemMessagePending[platforms[m].kind] = false;
							int x = platforms[m].posX / 12;
							int y = platforms[m].posY / 12;
							// Walks down the item's column until a cell holding 0, 1, 2, 5, 6 or
							// 7. For example an item at pixel (40, 30) starts at cell (3, 2), and
							// if cell (3, 3) is 0 the pointer lands there.
							while (tiles[x][y] != 0 &&
									tiles[x][y] != 1 &&
									tiles[x][y] != 2 &&
									tiles[x][y] != 6 &&
									tiles[x][y] != 5 &&
									tiles[x][y] != 7)
							{
								++y;
							}
							game.setPointer(x, y);
						}
					}
				} else
				if (platforms[m].kind == 3 &&
					(player.phase == 0 ||
					 player.phase == 1))
				{
					// A block of kind 3 that is no longer in state 0 launches the hero when in
					// phase 0 or 1. Facing 0 throws left with the left edges aligned, and
					// otherwise the throw goes right with the right edges aligned.
					platforms[m].setPhase(5);
					player.launched = true;
					player.active = false;
					player.blinkTimer = 3;
					if (((WideBlock)platforms[m]).facing == 0) {
						player.velX = -3;
						player.posX = platforms[m].posX;
					} else {
						player.velX = 3;
						player.posX = platforms[m].posX + platforms[m].sprites[platforms[m].phase].getWidth() - player.sprites[player.phase].getWidth();
					}
					player.pressJump();
				}
			}
			}
		}
		if (hazards != null)
		for (int m = hazards.length-1; m >= 0; --m) {
			if (hazards[m] == null || !hazards[m].active)
				continue;
			hazards[m].update();
			// check collisions
			if (hazards[m] != null && player.collidesWith(hazards[m])) {
				// Kind 50 already in phase 1 does nothing, and the hero in phase 6 or 9 moves it
				// to phase 1 unharmed. In any other phase control falls through into case 51, so
				// the hero takes damage; kind 51 always damages.
				switch (hazards[m].kind) {
				case 50:
					if (hazards[m].phase == 1) {
						break;
					}
					if (player.phase == 6 ||
						player.phase == 9)
					{
						hazards[m].setPhase(1);
						break;
					}
				case 51:
					player.takeDamage();
				}
			}
		}
		// The phase test makes phase 10 start only once, on the tick lives first reach 0.
		if (player.lives <= 0 && player.phase != 10) {
			player.setPhase(10);
			player.active = true;
		}
	}

	/**
	 * Centres the hero 120 pixels from the top-left corner. For example posX 305 gives 185, so
	 * column 15 with sub-offset 5. Phases 6 and 9 facing 0 shift the view 10 and 8 pixels.
	 */
	public void updateCamera()
	{
		cameraCol = player.posX - 120;
		if (player.phase == 6 &&
			player.facingRight == 0)
		{
			cameraCol += 10;
		} else if (player.phase == 9 &&
			player.facingRight == 0)
		{
			cameraCol += 8;
		}
		// The sub-offset is taken before the clamps, and a clamp resets it to 0 so the view never
		// starts part-way into an edge tile.
		cameraSubCol = cameraCol % 12;
		if (cameraCol < 0) {
			cameraCol = 0;
			cameraSubCol = 0;
		} else {
			cameraCol /= 12;
		}
		// Keeps cameraCol+20 within the grid: with 40 columns the highest start column is 19.
		if (cameraCol >= tiles.length - 20 - 1) {
			cameraCol = tiles.length - 20 - 1;
			cameraSubCol = 0;
		}

		cameraRow = player.posY - 120;
		cameraSubRow = (player.posY - 120) % 12;
		if (cameraRow < 0) {
			cameraRow = 0;
			cameraSubRow = 0;
		} else {
			cameraRow /= 12;
		}
		if (cameraRow >= tiles[0].length - 20 - 1) {
			cameraRow = tiles[0].length - 20 - 1;
			cameraSubRow = 0;
		}
	}

	/**
	 * Always returns null. While playing, the soft keys pause into states 3 and 4 and the other
	 * keys drive the hero.
	 */
	public MenuScreen onKeyPressed(int keyCode)
	{
		if (!paused) {
			if (keyCode == KEY_SOFT_LEFT) {
				paused = true;
				game.setState(3);
			} else
			if (keyCode == KEY_SOFT_RIGHT) {
				paused = true;
				game.setState(4);
			}

			// Movement keys are ignored while the hero is launched and while the player is in phase
			// 10.
			if (!player.launched && player.phase != 10)
			if (keyCode == KEY_2 || keyCode == KEY_UP) {
				player.jumpHeld = true;
				player.pressJump();
			} else
			if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
				player.pressAction();
			} else
			if (keyCode == KEY_4 || keyCode == KEY_LEFT) {
				player.leftHeld = true;
				player.moveLeft();
			} else
			if (keyCode == KEY_6 || keyCode == KEY_RIGHT) {
				player.rightHeld = true;
				player.moveRight();
			} else
			if (keyCode == KEY_3) {
				player.pressJump();
				player.moveRight();
			} else
			if (keyCode == KEY_1) {
				player.pressJump();
				player.moveLeft();
			} else
			if (keyCode == KEY_7) {
				// Steps heldItem down to the previous kind with a nonzero count. Starting from -1
				// it checks 4 down to 0, and finding none leaves -1. For example, from 3 with
				// collected[2] 0 and collected[1] 2 the hero holds 1.
				int n;
				if (player.phase == 7)
				{
					return null;
				}
				if (player.heldItem == -1) n = 5; else n = player.heldItem;
				while (--n >= 0) {
					if (player.collected[n] != 0) {
						break;
					}
				}
				player.heldItem = n;
				if (n >= 0) {
					player.carryTimer = 75;
				}
			} else
			if (keyCode == KEY_9) {
				// Steps heldItem up to the next collected kind. Past 4 it becomes -1, so from 4
				// the hero ends up holding nothing.
				int n;
				if (player.phase == 7)
				{
					return null;
				}
				if (player.heldItem == -1) n = -1; else n = player.heldItem;
				while (++n < 5) {
					if (player.collected[n] != 0) {
						break;
					}
				}
				if (n < 5) {
					player.heldItem = n;
					player.carryTimer = 75;
				} else {
					player.heldItem = -1;
				}
			} else
			if ((keyCode == KEY_5 || keyCode == KEY_FIRE) &&
				player.phase != 7)
			{
				// With an item held, fire uses it; otherwise it starts an attack unless one is
				// already running in phase 6 or 9.
				if (player.heldItem >= 0) {
					player.useItem();
				} else
				if (player.phase != 6 &&
					player.phase != 9)
				{
					// The current phase is remembered in resumePhase before switching: phase 8 uses
					// attack phase 9, every other phase uses 6.
					player.resumePhase = player.phase;
					if (player.resumePhase != 8) {
						player.setPhase(6);
					} else {
						player.setPhase(9);
					}
				}
			}
		} else if (game.getState() == 4) {
			// In map view the right soft key resumes play in state 2, the left soft key goes to
			// state 3, and any other key scrolls.
			if (keyCode == KEY_SOFT_RIGHT) {
				paused = false;
				game.setState(2);
			} else if (keyCode == KEY_SOFT_LEFT) {
				game.setState(3);
			} else {
				scrollMap(keyCode);
			}
		}

		return null;
	}

	private void scrollMap(int keyCode)
	{
		// Remembered so that update() keeps scrolling each paused tick; an unmapped key clears it
		// and stops the scroll.
		scrollKey = keyCode;

		if (keyCode == KEY_2 || keyCode == KEY_UP) {
			scrollUp();
		} else
		if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
			scrollDown();
		} else
		if (keyCode == KEY_4 || keyCode == KEY_LEFT) {
			scrollLeft();
		} else
		if (keyCode == KEY_6 || keyCode == KEY_RIGHT) {
			scrollRight();
		} else
		if (keyCode == KEY_3) {
			scrollUp();
			scrollRight();
		} else
		if (keyCode == KEY_1) {
			scrollUp();
			scrollLeft();
		} else
		if (keyCode == KEY_7) {
			scrollDown();
			scrollLeft();
		} else
		if (keyCode == KEY_9) {
			scrollDown();
			scrollRight();
		} else {
			scrollKey = 0;
		}
	}

	/**
	 * Mirrors onKeyPressed, but keys 5, 7 and 9 need no release. In map view only releasing the
	 * key that is scrolling stops the scroll.
	 */
	public void onKeyReleased(int keyCode)
	{
		if (!paused) {
			if (keyCode == KEY_2 || keyCode == KEY_UP) {
				player.jumpHeld = false;
				player.releaseJump();
			} else
			if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
				player.actionHeld = false;
				player.releaseAction();
			} else
			if (keyCode == KEY_4 || keyCode == KEY_LEFT) {
				player.leftHeld = false;
				player.releaseLeft();
			} else
			if (keyCode == KEY_6 || keyCode == KEY_RIGHT) {
				player.rightHeld = false;
				player.releaseRight();
			} else
			if (keyCode == KEY_3) {
				player.releaseJump();
				player.releaseRight();
			} else
			if (keyCode == KEY_1) {
				player.releaseJump();
				player.releaseLeft();
			}
		} else if (game.getState() == 4) {
			if (scrollKey == keyCode) {
				scrollKey = 0;
			}
		}
	}

	/**
	 * With no game only the flag changes. Resuming from state 2 switches to state 3 first, so the
	 * flag recomputed below stays true, and the thread is started in every resume case.
	 */
	public void setPaused(boolean newPaused)
	{
		paused = newPaused;
		if (game == null)
			return;

		if (paused) {
			game.stopThread();
		} else {
			if (game.state == 2) {
				game.setState(3);
			}
			if (game.state != 3 && game.state != 4) {
				paused = false;
			} else {
				paused = true;
			}
			game.startThread();
		}
	}

	public MenuScreen continueOrRetry()
	{
		sound.stopPlayer();
		// Success needs a saved walker and a living hero. After the last level it counts leading
		// scores of 100 among the first nine. For example [100, 100, 80, …] gives h = 2, so
		// allWalkersSaved is false.
		if (savedCount != 0 && player.lives > 0) {
			if (LevelScreen2.currentLevel < 9) {
				LevelScreen2.currentLevel = levelIndex + 1;
				try {
					loadLevel(levelIndex + 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			} else {
				int[] highScore = HighScores.getInstance().getScores();
				int h = 0;
				while(h < 9 && highScore[h] == 100){
					h++;
				}

				allWalkersSaved = h == 9;
				vibrate(300);
				return new MainMenuScreen(6);
			}
		} else {
			try {
				restartLevel();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Each call moves 4 pixels and borrows a column when the offset goes negative. For example
	 * column 5, offset 2 becomes column 4, offset 10.
	 */
	public void scrollLeft()
	{
		cameraSubCol -= 4;
		if (cameraSubCol < 0) {
			--cameraCol;
			cameraSubCol += 12;
		}
		if (cameraCol < 0) {
			cameraCol = 0;
			cameraSubCol = 0;
		}
	}

	/**
	 * Carries into the next column at 12, and the same upper limit as updateCamera applies.
	 */
	public void scrollRight()
	{
		cameraSubCol += 4;
		if (cameraSubCol >= 12) {
			++cameraCol;
			cameraSubCol -= 12;
		}
		if (cameraCol + 20 >= tiles.length - 1) {
			cameraCol = tiles.length - 20 - 1;
			cameraSubCol = 0;
		}
	}

	public void scrollUp()
	{
		cameraSubRow -= 4;
		if (cameraSubRow < 0) {
			--cameraRow;
			cameraSubRow += 12;
		}
		if (cameraRow < 0) {
			cameraRow = 0;
			cameraSubRow = 0;
		}
	}

	public void scrollDown()
	{
		cameraSubRow += 4;
		if (cameraSubRow >= 12) {
			++cameraRow;
			cameraSubRow -= 12;
		}
		if (cameraRow + 20 >= tiles[0].length - 1) {
			cameraRow = tiles[0].length - 20 - 1;
			cameraSubRow = 0;
		}
	}

	/**
	 * The order matters. Assets.load comes first because updateCamera and spawnBonuses read tiles
	 * and player. spawnBonuses then rewrites tiles, and the screen is shown only after game has
	 * been reset.
	 */
	public void loadLevel(int levelIndex) throws IOException
	{
		Assets.load(levelIndex, this);

		cameraSubCol = 0;
		cameraSubRow = 0;

		levelLoaded = true;

		this.levelIndex = levelIndex;
		savedCount = 0;

		paused = true;

		updateCamera();

		spawnBonuses();

		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {
		}

		// Level 3 and below uses the castle theme, 4 to 6 the bridge theme and the rest the forest
		// theme.
		if (levelIndex <= 3)
			sound.playCastleTheme();
		else
		if (levelIndex <= 6)
			sound.playBridgeTheme();
		else
			sound.playForestTheme();

    // The GameScreen is built on the first load and reused afterwards, with its canvas commands
    // cleared.
    if( game == null ) {

            game = new GameScreen();
    } else {
            game.canvas.clearCommands();
            game.canvas.setFullScreenMode(true);
    }

		game.flashTicks = 0;
		game.messageTicks = 0;
		game.reset();
		// Level 0 does not start the thread here.
		if (levelIndex >= 1) {
			game.startThread();
		}
		if(levelIndex <= 2) {
			boolean pending = false;
			for (int i = 0; i < itemMessagePending.length && !pending; i++) {
				if (itemMessagePending[i] == true) {
					pending = true;
				}
			}
		}

		MIDletController.getInstance().getGameCanvas().setScreen(game);
	}

	/**
	 * Uses two passes: the first counts the cells holding 8 to 13, so the array gets exactly that
	 * size. The second creates each Bonus and sets its cell to -1, which collision treats as
	 * empty.
	 */
	private void spawnBonuses()
	{
		// spawn bonuses
		int cnt = 0;
		for (int n = 0; n < tiles.length; ++n) {
			for (int m = 0; m < tiles[0].length; ++m) {
				if (tiles[n][m] < 0 || tiles[n][m] >= 100) continue;
				if (tiles[n][m] == 8 ||
					tiles[n][m] == 9 ||
					tiles[n][m] == 10 ||
					tiles[n][m] == 11 ||
					tiles[n][m] == 12 ||
					tiles[n][m] == 13)
				{
					++cnt;
				}
			}
		}
		bonuses = new Bonus [cnt];
		cnt = 0;
		for (int n = 0; n < tiles.length; ++n) {
			for (int m = 0; m < tiles[0].length; ++m) {
				if (tiles[n][m] < 0 || tiles[n][m] >= 100) continue;
				if (tiles[n][m] == 8 ||
					tiles[n][m] == 9 ||
					tiles[n][m] == 10 ||
					tiles[n][m] == 11 ||
					tiles[n][m] == 12 ||
					tiles[n][m] == 13)
				{
					bonuses[cnt] = new Bonus(n, m, tiles[n][m]);
					++cnt;
					tiles[n][m] = -1;
				}
			}
		}
	}

	/**
	 * Releases each hazard's and block's sprites and nulls both arrays; the hero and walkers are
	 * left alone.
	 */
	private void clearSprites()
	{
		if (hazards != null) {
			for (int n = 0; n < hazards.length; ++n)
			if (hazards[n] != null) {
				hazards[n].releaseSprites();
				hazards[n] = null;
			}
			hazards = null;
		}
		if (platforms != null) {
			for (int n = 0; n < platforms.length; ++n)
			if (platforms[n] != null) {
				platforms[n].releaseSprites();
				platforms[n] = null;
			}
			platforms = null;
		}
	}

	/**
	 * Stops the game thread before reloading, and loadLevel starts it again for levels of 1 and
	 * above.
	 */
	public void restartLevel() throws IOException
	{
		game.stopThread();
		loadLevel(levelIndex);
	}

	public void endLevel()
	{
		// State 5 guards against scoring and playing sounds twice.
		if (game.getState() == 5) return;

		// Set before clearSprites so update() takes its paused return and never reads the nulled
		// arrays.
		paused = true;

		// Integer percentage: 3 of 4 walkers gives 75. It is stored only when above 0 and above
		// the saved score.
		levelPercent = (savedCount * 100) / walkers.length;
		if(levelPercent>0){
			int levelScore = HighScores.getInstance().getScore(levelIndex);
			if(levelPercent>levelScore){
				HighScores.getInstance().setScore(levelIndex, levelPercent);
			}
		}

		clearSprites();

		if (savedCount == 0) {
			sound.playLevelFailed();
		} else {
			sound.playLevelClear();
		}
		game.setState(5);
	}

	public void saveAndQuit()
	{
		HighScores.getInstance().save();
		if (MIDletController.getInstance() != null) {
			MIDletController.getInstance().quit();
		}
	}

	/**
	 * The hitbox comes from the current phase's sprite bounds, and a negative width turns
	 * collision off. When the actor moves left the box is mirrored. For example sprite width 20,
	 * left 3 and width 10 give offset 3 facing right and 7 facing left.
	 */
	public boolean collides(Actor a, Actor b)
	{
		int wa, ha, wb, hb;

		if (a.sprites[a.phase].bounds.width < 0 ||
			b.sprites[b.phase].bounds.width < 0)
		{
			return false;
		}
		wa = a.sprites[a.phase].bounds.width;
		wb = b.sprites[b.phase].bounds.width;
		ha = a.sprites[a.phase].bounds.height;
		hb = b.sprites[b.phase].bounds.height;

		int offa = 0, offb = 0;

		if (a.isMovingLeft()) {
			offa = a.sprites[a.phase].getWidth() -
				a.sprites[a.phase].bounds.left - a.sprites[a.phase].bounds.width;
		} else {
			offa = a.sprites[a.phase].bounds.left;
		}
		if (b.isMovingLeft()) {
			offb = b.sprites[b.phase].getWidth() -
				b.sprites[b.phase].bounds.left - b.sprites[b.phase].bounds.width;
		} else {
			offb = b.sprites[b.phase].bounds.left;
		}

		return rectsOverlap(
			b.posX + offb,
			b.posY + b.sprites[b.phase].bounds.top,
			wb,
			hb,
			a.posX + offa,
			a.posY + a.sprites[a.phase].bounds.top,
			wa,
			ha);
	}

	// returns bit flags: 1 = blocked above, 2 = standing on ground, 4 = blocked left, 8 = blocked right
	public int collisionFlags(Actor mover)
	{
		int flags = 0, col, bottom;

		int left, top;
		int wa, ha;

		// The test uses the position after this tick's movement, posX+velX and posY+fallSpeed,
		// with the hitbox mirrored as in collides().
		left = mover.posX + mover.velX;
		if (mover.isMovingLeft()) {
			left += mover.sprites[mover.phase].getWidth() -
				mover.sprites[mover.phase].bounds.left - mover.sprites[mover.phase].bounds.width;
		} else {
			left += mover.sprites[mover.phase].bounds.left;
		}

		top = mover.posY + mover.fallSpeed + mover.sprites[mover.phase].bounds.top;

		wa = mover.sprites[mover.phase].bounds.width;
		ha = mover.sprites[mover.phase].bounds.height;

		int leftCol, rightCol, row;

		// Cells are clamped to the grid so an actor off the map tests the edge tiles.
		leftCol = left / 12;
		if (leftCol >= tiles.length) {
			leftCol = tiles.length - 1;
		} else if (leftCol < 0) {
			leftCol = 0;
		}

		row = top / 12;
		if (row >= tiles[0].length) {
			row = tiles[0].length - 1;
		} else if (row < 0) {
			row = 0;
		}

		// When falling or resting, the row under the bottom edge is tested. At rest, top is moved
		// 1 pixel down so the hitbox reaches into the floor and keeps flag 2.
		if (mover.fallSpeed >= 0) {
			if (mover.fallSpeed == 0) {
				++top;
			}
			rightCol = (left + wa) / 12;
			if (rightCol >= tiles.length) {
				rightCol = tiles.length - 1;
			} else if (rightCol < 0) {
				rightCol = 0;
			}

			bottom = (top + ha) / 12;
			if (bottom >= tiles[0].length) {
				bottom = tiles[0].length - 1;
			} else if (bottom < 0) {
				bottom = 0;
			}

			for (col = leftCol; col <= rightCol; ++col) {
				if (tiles[col][bottom] < 0)
					continue;
				// Values 0 and 5 to 7 are ground. Values 1 and 2 count as ground when the bottom
				// edge is within the tile. Values 3 and 4 count only from level 7, falling into
				// case 101 since they are below 100.
				switch (tiles[col][bottom]) {

				case 0:
				case 5:
				case 6:
				case 7:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						bottom * 12,
						12,
						12))
					{
						flags |= 2;
					}
					break;

				case 1:
				case 2:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						bottom * 12,
						12,
						12))
					{
						if (top + ha <=
							bottom * 12 + 12)
						{
							flags |= 2;
						}
					}
					break;

				case 3:
				case 4:
					if (levelIndex < 7)
						break;
				case 101:
					if (tiles[col][bottom] >= 100) {
						if (tiles[col][bottom] - 100 != 1) {
							break;
						}
					}
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						bottom * 12,
						12,
						12))
					{
						flags |= 2;
					}
					break;
				}
			}
		} else if (mover.fallSpeed < 0) {
			rightCol = (left + wa) / 12;
			if (rightCol >= tiles.length) {
				rightCol = tiles.length - 1;
			} else if (rightCol < 0) {
				rightCol = 0;
			}

			for (col = leftCol; col <= rightCol; ++col) {
				if (tiles[col][row] < 0)
					continue;
				switch (tiles[col][row]) {

				case 0:
				case 3:
				case 4:
				case 14:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						row * 12,
						12,
						12))
					{
						flags |= 1;
					}
					break;

				case 1:
				case 2:
				case 101:
					if (tiles[col][row] >= 100) {
						if (tiles[col][row] - 100 != 1) {
							break;
						}
					}
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						row * 12,
						12,
						12))
					{
						flags |= 1;
					}
					break;

				case 5:
				case 6:
				case 7:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						col * 12,
						row * 12,
						12,
						6))
					{
						flags |= 1;
					}
					break;
				}
			}
		}
		// check side collisions

		if ((flags & 2) != 0) {
				// lift the mover so its bottom edge rests above the ground tile
			bottom = top + ha;
			// Lifts the box so its bottom sits on the last pixel above the floor row: a bottom of
			// 125 gives 125%12 = 5, so top drops by 6. The side checks then skip the floor.
			top -= bottom % 12 + 1;
			row = top / 12;
			if (row >= tiles[0].length) {
				row = tiles[0].length - 1;
			} else if (row < 0) {
				row = 0;
			}
		}

		// Only the column at the leading edge is tested. Value 3 blocks with its left half and
		// value 4 with its right half.
		if (mover.velX > 0) {
			rightCol = (left + wa) / 12;
			if (rightCol >= tiles.length) {
				rightCol = tiles.length - 1;
			} else if (rightCol < 0) {
				rightCol = 0;
			}
			bottom = (top + ha) / 12;
			if (bottom >= tiles[0].length) {
				bottom = tiles[0].length - 1;
			} else if (bottom < 0) {
				bottom = 0;
			}
			for (row = row; row <= bottom; ++row) {
				if (tiles[rightCol][row] < 0)
					continue;
				switch (tiles[rightCol][row]) {

				case 0:
				case 1:
				case 2:
				case 14:
				case 101:
					if (tiles[rightCol][row] >= 100) {
						if (tiles[rightCol][row] - 100 != 1) {
							break;
						}
					}
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						rightCol * 12,
						row * 12,
						12,
						12))
					{
						flags |= 8;
					}
					break;

				case 3:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						rightCol * 12,
						row * 12,
						6,
						12))
					{
						flags |= 8;
					}
					break;

				case 4:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						rightCol * 12 + 6,
						row * 12,
						6,
						12))
					{
						flags |= 8;
					}
					break;
				}
			}
		} else if (mover.velX < 0) {
			bottom = (top + ha) / 12;
			if (bottom >= tiles[0].length) {
				bottom = tiles[0].length - 1;
			} else if (bottom < 0) {
				bottom = 0;
			}

			for (row = row; row <= bottom; ++row) {
				if (tiles[leftCol][row] < 0)
					continue;
				switch (tiles[leftCol][row]) {

				case 0:
				case 1:
				case 2:
				case 14:
				case 101:
					if (tiles[leftCol][row] >= 100) {
						if (tiles[leftCol][row] - 100 != 1) {
							break;
						}
					}
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						leftCol * 12,
						row * 12,
						12,
						12))
					{
						flags |= 4;
					}
					break;

				case 3:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						leftCol * 12,
						row * 12,
						6,
						12))
					{
						flags |= 4;
					}
					break;

				case 4:
					if (rectsOverlap(
						left,
						top,
						wa,
						ha,
						leftCol * 12 + 6,
						row * 12,
						6,
						12))
					{
						flags |= 4;
					}
					break;
				}
			}
		}
		return flags;
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as overlapping. For example (0, 0,
	 * 12, 12) and (12, 0, 12, 12) overlap.
	 */
	public boolean rectsOverlap(
		int x1, int y1, int w1, int h1,
		int x2, int y2, int w2, int h2)
	{
		if (x1 > x2 + w2) return false;
		if (x1 + w1 < x2) return false;
		if (y1 > y2 + h2) return false;
		if (y1 + h1 < y2) return false;
		return true;
	}

	public void flashItemSlot(int kind){
		game.slotIndex = kind;
		// 8*2+4 gives a 20-tick flash of the slot for this item kind.
		game.flashTicks = 8 * 2 + 4;
		game.blinkOn = true;
	}

	public void onWalkerLost()
	{
		++lostCount;
		// A nonzero messageTicks also holds the hint countdown in update().
		game.messageTicks = 40;
	}


}
