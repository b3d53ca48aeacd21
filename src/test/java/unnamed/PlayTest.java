package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrodex.j2me.gfc.MIDletController;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Playing a level, driven by keys and taps on the shipped level files. */
public class PlayTest {

	/**
	 * The level screen of the phone started before each test.
	 */
	private LevelScreen world;

	@Before
	public void start() throws Exception {
		// The level screen is read only after the phone has started, so every test sees its own
		// world.
		Phone.start();
		world = Phone.world();
	}

	@Test
	public void aNewGameTellsTheStoryThenOpensLevelOneWithItsPanel() throws Exception {
		Phone.toMenu();
		HighScores.getInstance().reset();
		Phone.select(0);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(5, Phone.state());
		Phone.command(MIDletController.skipCommand);
		// Each distinct game state, in the order seen, so the assertion below checks the sequence
		// of states.
		final Vector states = new Vector();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				Integer state = Integer.valueOf(world.game.getState());
				// A state is added only when it differs from the last one, so a state polled many
				// times shows once.
				if (states.isEmpty() || !states.lastElement().equals(state)) {
					states.addElement(state);
				}
				return state.intValue() == 1;
			}
		}, 5000);
		// the wipe, then the collect panel, with the world paused
		assertEquals("[0, 1]", states.toString());
		assertEquals(1, world.levelIndex);
		assertTrue(world.paused);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, world.game.getState());
		assertFalse(world.paused);
	}

	@Test
	public void theHeroWalksJumpsLandsStopsAtWallsAndLosesLives() throws Exception {
		Phone.play(4);
		final GameHero hero = world.player;
		// The standing height on level 4; later checks compare landings, and level 5's entrance,
		// to it.
		int ground = hero.posY;
		Phone.walkTo(100);
		Thread.sleep(200);
		// The walk ends less than one 12-pixel tile past the target, with no horizontal speed
		// left.
		assertTrue(hero.posX >= 100 && hero.posX < 112);
		assertEquals(0, hero.velX);
		Phone.key(LevelScreen.KEY_2);
		// A jump straight up rises at least 24 pixels, two tiles, and lands back on the same
		// ground.
		waitFor(hero, "posY", ground - 24, -1);
		waitFor(hero, "phase", 0, 0);
		assertEquals(ground, hero.posY);
		int x = hero.posX;
		Phone.key(LevelScreen.KEY_3);
		waitFor(hero, "phase", 0, 0);
		// A jump to the side carries the hero more than one tile, 12 pixels.
		assertTrue(hero.posX > x + 12);
		assertEquals(ground, hero.posY);
		x = hero.posX;
		Phone.key(LevelScreen.KEY_1);
		waitFor(hero, "phase", 0, 0);
		assertTrue(hero.posX < x - 12);
		// the wall of column 0
		Phone.press(LevelScreen.KEY_4);
		// Held for 300 ms more against the wall, he must stay between x 7 and 12.
		waitFor(hero, "posX", 12, -1);
		Thread.sleep(300);
		Phone.release(LevelScreen.KEY_4);
		assertTrue(hero.posX >= 7 && hero.posX <= 12);
		// a fall from the top lands at full speed
		hero.posY = 0;
		// Dropped from row 0, the landing costs one life, from three to two, and ends on the
		// ground.
		waitFor(hero, "lives", 2, 0);
		assertEquals(ground, hero.posY);
		// off the bottom of level 5's pit: one life, and back at the entrance
		Phone.play(5);
		Phone.walkTo(370);
		waitFor(world.player, "lives", 2, 0);
		// Phase 0 again means the hero is back at the entrance and can move.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return world.player.phase == 0;
			}
		}, 5000);
		assertEquals(world.entranceX, world.player.posX);
		assertEquals(ground, world.player.posY);
		assertEquals(2, world.player.lives);
		assertEquals(2, world.game.getState());
	}

	@Test
	public void aPickupCountsAndOpensItsMessageOnLevelsOneAndTwo() throws Exception {
		GameScreen game = Phone.play(1);
		// Reaching the pickup opens its message, state 6, and counts one item of kind 1.
		Phone.walkTo(95);
		assertEquals(6, game.getState());
		assertEquals(1, world.player.collected[1]);
		assertEquals(1, world.platforms[0].state);
		assertSame(world.messages[1], game.textLines);
		// the hint points at the ground under the pickup
		assertEquals(9, game.pointerX);
		assertEquals(17, game.pointerY);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, game.getState());
		// the vine's message takes two pages
		Phone.walkTo(130);
		assertSame(world.messages[2], game.textLines);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(6, game.getState());
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, game.getState());
		assertTrue(game.showHints);
		assertFalse(world.itemMessagePending[1]);
	}

	@Test
	public void sevenAndNineChooseAmongTheKindsHeld() throws Exception {
		walkAcross(Phone.play(1), 130);
		// a pickup's flash keeps the hands empty for a while
		Thread.sleep(1000);
		// Nine steps forward through the kinds held and seven steps back; -1 is empty hands
		// between the ends.
		int[] keys = { LevelScreen.KEY_9, LevelScreen.KEY_9, LevelScreen.KEY_9, LevelScreen.KEY_7, LevelScreen.KEY_7,
				LevelScreen.KEY_7 };
		int[] held = { 1, 2, -1, 2, 1, -1 };
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
			assertEquals(held[i], world.player.heldItem);
		}
	}

	@Test
	public void anItemIsPlacedInFrontRefusedWhereItCantGoAndTakenBack() throws Exception {
		final int[] hurt = new int[1];
		walkAcross(Phone.play(2), 95);
		// Counts hurt sounds, which is how a refused placement is told.
		world.sound = new MusicPlayer() {
			public void playHurt() {
				hurt[0]++;
			}
		};
		Thread.sleep(1000);
		// on flat ground a bridge has no edge to span from
		choose(1);
		Phone.key(LevelScreen.KEY_5);
		// Refused: one hurt sound, the hero standing again, and the item still held.
		assertEquals(1, hurt[0]);
		assertEquals(0, world.player.phase);
		assertEquals(1, world.player.collected[1]);
		// at the pit's edge it spans the four columns
		Phone.walkTo(212);
		choose(1);
		Phone.key(LevelScreen.KEY_5);
		// Waits on the last of the four columns, 20 to 23, then checks all of them.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return world.tiles[23][17] == 101;
			}
		}, 5000);
		for (int x = 20; x <= 23; x++) {
			assertEquals(101, world.tiles[x][17]);
		}
		assertEquals(0, world.player.collected[1]);
		waitFor(world.player, "phase", 0, 0);
		// Eight takes the item back: every bridge tile empty again and the item held again.
		Phone.key(LevelScreen.KEY_8);
		for (int x = 20; x <= 23; x++) {
			assertEquals(-1, world.tiles[x][17]);
		}
		assertEquals(1, world.player.collected[1]);
	}

	@Test
	public void thePigMakesTheHeroFlyForAWhile() throws Exception {
		walkAcross(Phone.play(1), 240);
		final GameHero hero = world.player;
		final int ground = hero.posY;
		Thread.sleep(1000);
		choose(0);
		Phone.key(LevelScreen.KEY_5);
		// Phase 8 is the flight after the pig is used.
		assertEquals(8, hero.phase);
		Phone.press(LevelScreen.KEY_2);
		// Holding 2 climbs to 30 pixels above the ground; after release he stays airborne.
		waitFor(hero, "posY", ground - 30, -1);
		Phone.release(LevelScreen.KEY_2);
		Thread.sleep(500);
		assertEquals(8, hero.phase);
		assertTrue(hero.posY < ground - 24);
		Phone.fast(true);
		// The flight ends when flyTimer reaches 0, and only then does he come down.
		waitFor(hero, "flyTimer", 0, 0);
		// then back on the ground, standing
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return hero.posY == ground && hero.phase == 0;
			}
		}, 5000);
	}

	@Test
	public void anExtraLifeRaisesLivesToThreeAtMost() throws Exception {
		Phone.play(7);
		// Two lives, so the extra life raises them to three; the second run checks three stays
		// three.
		world.player.lives = 2;
		Phone.walkTo(165);
		assertEquals(3, world.player.lives);
		Phone.play(7);
		Phone.walkTo(165);
		assertEquals(3, world.player.lives);
		// State 1 marks the extra life as taken, as for the pickup on level 1.
		assertEquals(1, world.platforms[1].state);
	}

	@Test
	public void enemiesHurtTheHeroDieOfHisAttackAndKillFairies() throws Exception {
		Phone.play(6);
		GameHero hero = world.player;
		Actor enemy = world.hazards[0];
		// At most five strikes; stops as soon as the enemy leaves phase 0.
		for (int i = 0; i < 5 && enemy.phase == 0; i++) {
			attack(hero, enemy);
		}
		assertEquals(1, enemy.phase);
		// The dead enemy turns inactive, and the fight cost the hero no life.
		waitFor(enemy, "active", 0, 0);
		assertEquals(3, hero.lives);
		// touching one costs a life, then a while without harm
		Phone.play(6);
		hero = world.player;
		enemy = world.hazards[0];
		Phone.press(LevelScreen.KEY_6);
		waitFor(hero, "lives", 2, 0);
		Phone.release(LevelScreen.KEY_6);
		assertTrue(hero.invulnerableTimer > 0);
		// The invulnerable time counts down with no further loss while it runs.
		waitFor(hero, "invulnerableTimer", 2, -1);
		assertEquals(2, hero.lives);
		// with the last life gone the hero dies and the level ends
		hero.lives = 1;
		// Steps toward the enemy until the hero is in phase 10, dead.
		while (hero.phase != 10) {
			int key = enemy.posX > hero.posX ? LevelScreen.KEY_6 : LevelScreen.KEY_4;
			Phone.press(key);
			Thread.sleep(100);
			Phone.release(key);
		}
		Phone.waitState(5, 5000);
		// a fairy that meets the enemy is lost, and the loss is told
		Phone.play(6).frameDelay = 5;
		// Waits for the loss message to be on screen before reading what was drawn.
		waitFor(world.game, "messageTicks", 1, 1);
		assertEquals(1, world.lostCount);
		assertTrue(Phone.drawn(world.game).indexOf("\u4f60\u5df2\u7ecf\u5931\u53bb\u4e86\u4e00\u4e2a\u7cbe\u7075\uff01") >= 0);
	}

	@Test
	public void fairiesSetOffOneByOneClimbStepsAndAreSavedAtTheExit() throws Exception {
		Phone.play(1);
		final Vector counts = new Vector();
		Phone.fast(true);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				int walking = 0;
				for (int i = 0; i < 5; i++) {
					// A walker not yet created, or one whose mode is not 0, counts as set off.
					if (world.walkers[i] == null || world.walkers[i].mode != 0) {
						walking++;
					}
				}
				Integer now = Integer.valueOf(walking);
				if (counts.isEmpty() || !counts.lastElement().equals(now)) {
					counts.addElement(now);
				}
				return world.game.getState() == 5;
			}
		}, 20000);
		// Walkers must set off one at a time: the count rises by exactly one each step.
		assertEquals("[0, 1, 2, 3, 4, 5]", counts.toString());
		// level 1's step is on the way
		assertEquals(5, world.savedCount);
	}

	@Test
	public void fairiesFallOffTheBottomOrWalkOverABridge() throws Exception {
		Phone.play(2);
		Phone.fast(true);
		Phone.waitState(5, 20000);
		assertEquals(5, world.lostCount);
		assertEquals(0, world.savedCount);
		// On level 2, a bridge placed at x 212 lets all five reach the exit.
		place(2, 1, 212);
		assertEquals(5, world.savedCount);
	}

	@Test
	public void fairiesClimbAPlacedVine() throws Exception {
		walkAcross(Phone.play(3), 212);
		Phone.key(LevelScreen.KEY_3);
		waitFor(world.player, "phase", 0, 0);
		// from the far side, turned back to the pit
		Phone.key(LevelScreen.KEY_4);
		// Level -1 places from where the hero already stands, facing the pit.
		place(-1, 2, 0);
		assertEquals(5, world.savedCount);
	}

	@Test
	public void fairiesAreLaunchedOverAWallByAFrog() throws Exception {
		walkAcross(Phone.play(4), 212);
		// the ground under the frog picked up stays
		assertEquals(1, world.tiles[10][17]);
		Thread.sleep(1000);
		choose(3);
		Phone.key(LevelScreen.KEY_5);
		frogTiles(103);
		// taken back, it leaves no block behind and is held again
		waitFor(world.player, "phase", 0, 0);
		Phone.key(LevelScreen.KEY_8);
		frogTiles(-1);
		assertEquals(1, world.player.collected[3]);
		place(-1, 3, 0);
		assertEquals(5, world.savedCount);
	}

	/** Waits until both tiles of the frog placed in front of the wall on level 4 read value. */
	private void frogTiles(final int value) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return world.tiles[20][16] == value && world.tiles[21][16] == value;
			}
		}, 5000);
	}

	@Test
	public void fairiesJumpBackBeforeAFakePumpkin() throws Exception {
		place(5, 4, 305);
		assertEquals(5, world.savedCount);
	}

	/**
	 * Plays the level and walks right to x, picking up what lies on the way (level -1: stays where
	 * the hero is), places an item of that kind in front, and lets the fairies go to the end.
	 */
	private void place(int level, int kind, int x) throws Exception {
		// A level of 0 or less plays nothing and places from the current spot.
		if (level > 0) {
			walkAcross(Phone.play(level), x);
		}
		// Waits out the pickup's flash, which keeps the hands empty.
		Thread.sleep(1000);
		choose(kind);
		Phone.key(LevelScreen.KEY_5);
		// Phase 7 is the placing; a placed tile reads 100 plus its kind, e.g. 103 for the frog,
		// kind 3.
		waitFor(world.player, "phase", 7, 0);
		final int placed = 100 + kind;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The whole map is searched, since where the item lands depends on where the hero
				// stands.
				for (int col = 0; col < world.tiles.length; col++) {
					for (int row = 0; row < world.tiles[0].length; row++) {
						if (world.tiles[col][row] == placed) {
							return true;
						}
					}
				}
				return false;
			}
		}, 5000);
		Phone.fast(true);
		Phone.waitState(5, 20000);
	}

	@Test
	public void aPassedLevelStoresItsScoreAndFiveGoesOnAFailedOneIsPlayedAgain() throws Exception {
		HighScores.getInstance().reset();
		// Set so that passing level 1 goes on to level 2.
		LevelScreen2.currentLevel = 1;
		Phone.play(1);
		Phone.fast(true);
		Phone.waitState(5, 20000);
		// Five of five saved is 100 percent, and that score is stored for level 1.
		assertEquals(100, world.levelPercent);
		assertTrue(Phone.drawn(world.game).startsWith("\u5173\u5361\u901a\u8fc7|\u79ef\u5206 100 %|"));
		assertEquals(100, HighScores.getInstance().getScore(1));
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, world.levelIndex);
		assertEquals(2, LevelScreen2.currentLevel);
		// level 2 fails without its bridge
		Phone.fast(true);
		Phone.waitState(5, 20000);
		assertEquals(0, world.savedCount);
		assertTrue(Phone.drawn(world.game).startsWith("\u4f60\u5931\u8d25\u4e86|"));
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, world.levelIndex);
		// A replay starts with five walkers again and none lost, and a failed level stores no
		// score.
		assertEquals(5, world.walkers.length);
		assertEquals(0, world.lostCount);
		assertEquals(-1, HighScores.getInstance().getScore(2));
	}

	@Test
	public void passingLevelNineTellsTheEndingThatFitsTheScoresThenTheMenu() throws Exception {
		HighScores scores = HighScores.getInstance();
		// Levels 1 to 8 scored; level 9's own score is added when it is passed.
		for (int level = 1; level <= 8; level++) {
			scores.setScore(level, 100);
		}
		assertTrue(ending().startsWith("\u592a\u68d2\u4e86"));
		// Lowering a single score changes which ending is told.
		scores.setScore(1, 80);
		assertTrue(ending().startsWith("\u5f88\u597d"));
		Phone.toMenu();
	}

	/** Passes level 9 with its fairies set down at the exit, and returns the ending's text. */
	private String ending() throws Exception {
		LevelScreen2.currentLevel = 9;
		Phone.play(9);
		for (int i = 0; i < 5; i++) {
			// Puts every walker on the exit column, at 12 pixels per tile.
			world.walkers[i].posX = world.exitCol * 12;
		}
		Phone.fast(true);
		Phone.waitState(5, 20000);
		Phone.key(LevelScreen.KEY_5);
		final MenuScreen ending = Phone.screen();
		assertEquals(6, Phone.state());
		// The ending's text is filled in after the screen opens, so it is awaited.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.field(ending, "textLines") != null;
			}
		}, 5000);
		return ((String[]) Phone.field(ending, "textLines"))[0];
	}

	@Test
	public void mapModeScrollsTheViewWithinTheLevel() throws Exception {
		Phone.play(9);
		Phone.key(LevelScreen.KEY_SOFT_RIGHT);
		assertEquals(4, world.game.getState());
		assertTrue(world.paused);
		// The view is 21 tiles, so on a 64 by 24 map the camera stops at column 43 and row 3.
		scroll(LevelScreen.KEY_6, "cameraCol", 64 - 21);
		scroll(LevelScreen.KEY_8, "cameraRow", 24 - 21);
		scroll(LevelScreen.KEY_4, "cameraCol", 0);
		scroll(LevelScreen.KEY_2, "cameraRow", 0);
		Phone.key(LevelScreen.KEY_SOFT_RIGHT);
		assertEquals(2, world.game.getState());
		assertFalse(world.paused);
		// the arrow in the bottom-right corner stands for the right soft key
		Phone.tap(231, 233);
		assertEquals(4, world.game.getState());
		Phone.tap(231, 233);
		assertEquals(2, world.game.getState());
	}

	/** Holds a number key until the camera reaches its end, and checks it stays there. */
	private void scroll(int key, String camera, int end) throws Exception {
		Phone.press(key);
		// Holding on 200 ms after the end checks the camera does not pass it.
		waitFor(world, camera, end, 0);
		Thread.sleep(200);
		Phone.release(key);
		assertEquals(end, world.getClass().getField(camera).getInt(world));
	}

	@Test
	public void touchesAroundTheHeroAndOnTheKeypadActAsKeys() throws Exception {
		Phone.play(4);
		GameHero hero = world.player;
		int x = hero.posX, ground = hero.posY;
		AnimatedSprite sprite = hero.sprites[hero.phase];
		// beside him on the right: walk right while touched
		Phone.touch(sprite.getX() + 40, sprite.getY() + 8, 300);
		assertTrue(hero.posX > x);
		assertEquals(0, hero.velX);
		// the keypad's 2 jumps
		Phone.touch(120, 257, 50);
		waitFor(hero, "posY", ground - 24, -1);
	}

	/** Walks at the enemy and strikes once it is within reach in front. */
	private void attack(final GameHero hero, final Actor enemy) throws Exception {
		final boolean right = enemy.posX > hero.posX;
		int key = right ? LevelScreen.KEY_6 : LevelScreen.KEY_4;
		Phone.press(key);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// A strike lands when the enemy is within 30 pixels to the right or 10 to the
				// left.
				return right ? enemy.posX - hero.posX <= 30 : hero.posX - enemy.posX <= 10;
			}
		}, 10000);
		Phone.release(key);
		Phone.key(LevelScreen.KEY_5);
		waitFor(hero, "phase", 0, 0);
	}

	/** Presses 9 until the hero holds that kind. */
	static void choose(int kind) throws Exception {
		// Six presses bound the loop; the assertion fails if the kind never comes up.
		for (int i = 0; i < 6 && Phone.world().player.heldItem != kind; i++) {
			Phone.key(LevelScreen.KEY_9);
		}
		assertEquals(kind, Phone.world().player.heldItem);
	}

	/** Walks to x, reading through the messages of the pickups on the way. */
	private static void walkAcross(GameScreen game, int x) throws Exception {
		// A pickup's message stops the walk, so the walk is restarted after each one is read
		// through.
		while (Phone.world().player.posX < x) {
			Phone.walkTo(x);
			while (game.getState() == 6) {
				Phone.key(LevelScreen.KEY_5);
			}
		}
	}

	/**
	 * Waits until an int field of the owner (a boolean one counts 0 or 1) is at most value (sign
	 * -1), equal to it (0) or at least it (1).
	 */
	static void waitFor(final Object owner, final String name, final int value, final int sign) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				// Only public fields are found, so every watched field must be public.
				java.lang.reflect.Field field = owner.getClass().getField(name);
				int now = field.getType() == boolean.class ? (field.getBoolean(owner) ? 1 : 0) : field.getInt(owner);
				return sign < 0 ? now <= value : sign == 0 ? now == value : now >= value;
			}
		}, 10000);
	}
}
