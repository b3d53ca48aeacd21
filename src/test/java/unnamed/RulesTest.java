package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules play rests on, on small maps of their own. */
public class RulesTest {

	private LevelScreen world;

	@Before
	public void pausedLevel() throws Exception {
		Phone.start();
		Phone.play(4);
		world = Phone.world();
		// Paused, and given a map of its own, before any rule is tried.
		world.paused = true;
		// 30 x 21 tiles, empty but for a floor on row 10
		world.tiles = new int[30][21];
		for (int x = 0; x < 30; x++) {
			for (int y = 0; y < 21; y++) {
				world.tiles[x][y] = y == 10 ? 0 : -1;
			}
		}
		// Level 4 keeps tiles 3 and 4 from being floors, which they are only from level 7.
		world.levelIndex = 4;
	}

	private static Actor actor(int x, int y, Rect bounds) {
		return new Actor(x, y, new AnimatedSprite[] { new AnimatedSprite(Image.createImage(12, 12), 12, 0, bounds) });
	}

	/** The flags of a mover at (x, y), 8 x 12 from x + 2, moving by (velX, fallSpeed). */
	private int flags(int x, int y, int velX, int fallSpeed) {
		Actor mover = actor(x, y, new Rect(2, 0, 8, 12));
		mover.velX = velX;
		mover.fallSpeed = fallSpeed;
		return world.collisionFlags(mover);
	}

	@Test
	public void collisionFlagsTellGroundCeilingAndWallsByTileKind() throws Exception {
		// standing on the floor; nothing under column 5 of row 12
		assertEquals(2, flags(60, 108, 0, 0));
		assertEquals(0, flags(60, 120, 0, 0));
		int[] floors = { 0, 1, 2, 5, 6, 7, 101 };
		for (int i = 0; i < floors.length; i++) {
			world.tiles[5][10] = floors[i];
			assertEquals(floors[i] + " is a floor", 2, flags(60, 108, 0, 0) & 2);
		}
		int[] notFloors = { 14, 102, 103, 104 };
		for (int i = 0; i < notFloors.length; i++) {
			world.tiles[5][10] = notFloors[i];
			assertEquals(notFloors[i] + " is no floor", 0, flags(60, 108, 0, 0) & 2);
		}
		// 3 and 4 are floors from level 7 on
		world.tiles[5][10] = 3;
		assertEquals(0, flags(60, 108, 0, 0) & 2);
		world.levelIndex = 7;
		assertEquals(2, flags(60, 108, 0, 0) & 2);
		// rising into a ceiling; 5 to 7 stop only a head in their upper half
		world.tiles[5][8] = 0;
		// Rising 4 from y 110, the head reaches y 106 in row 8 (96 to 107); bit 1 is a ceiling.
		assertEquals(1, flags(60, 110, 0, -4));
		world.tiles[5][8] = 5;
		assertEquals(0, flags(60, 110, 0, -4));
		// From y 104 the head reaches y 100, inside the upper half of row 8.
		assertEquals(1, flags(60, 104, 0, -4));
		// walls, and the half walls 3 (left half) and 4 (right half)
		world.tiles[5][8] = -1;
		world.tiles[7][9] = 14;
		// The hitbox spans x 76 to 83; one step right reaches column 7 (x 84 to 95), giving 8;
		// from the right, bit 4.
		assertEquals(8, flags(74, 108, 1, 0) & 12);
		assertEquals(4, flags(90, 108, -1, 0) & 12);
		world.tiles[7][9] = 3;
		assertEquals(8, flags(74, 108, 1, 0) & 12);
		// From x 90 moving left the box reaches x 91, past the left half of column 7, which ends
		// at x 89.
		assertEquals(0, flags(90, 108, -1, 0) & 12);
		world.tiles[7][9] = 4;
		assertEquals(0, flags(74, 108, 1, 0) & 12);
		// The right half of column 7 starts at x 90: from x 74 the box reaches 85 only; from x 80
		// it reaches 91.
		assertEquals(8, flags(80, 108, 1, 0) & 12);
	}

	@Test
	public void collidesComparesHitboxesMirroredForMoversGoingLeft() throws Exception {
		Actor a = actor(0, 0, new Rect(0, 0, 12, 12));
		// Boxes that just meet at x 12 collide; one pixel further apart they do not.
		assertTrue(world.collides(a, actor(12, 0, new Rect(0, 0, 12, 12))));
		assertFalse(world.collides(a, actor(13, 0, new Rect(0, 0, 12, 12))));
		// going left the box stands at the other side of the frame
		Actor b = actor(10, 0, new Rect(8, 0, 4, 12));
		assertFalse(world.collides(a, b));
		b.velX = -1;
		assertTrue(world.collides(a, b));
		// An empty hitbox never collides.
		assertFalse(world.collides(a, actor(0, 0, Rect.EMPTY)));
	}

	@Test
	public void canPlaceFindsRoomForEachKind() throws Exception {
		world.player.facingRight = 1;
		// a bridge needs a gap in the floor to start from
		assertFalse(FallingBlock.canPlace(1, 5, 9));
		world.tiles[6][10] = world.tiles[7][10] = -1;
		assertTrue(FallingBlock.canPlace(1, 6, 9));
		// Columns outside 0 to 29 are refused.
		assertFalse(FallingBlock.canPlace(1, 30, 9));
		assertFalse(FallingBlock.canPlace(1, -1, 9));
		// a vine needs four free rows, and room under them in the map; with no floor behind the
		// column in front it hangs one column back
		assertTrue(FallingBlock.canPlace(2, 7, 9));
		world.tiles[6][12] = 0;
		assertFalse(FallingBlock.canPlace(2, 7, 9));
		assertFalse(FallingBlock.canPlace(2, 3, 18));
		// a frog needs two tiles of floor in front
		assertTrue(FallingBlock.canPlace(3, 3, 9));
		assertFalse(FallingBlock.canPlace(3, 5, 9));
		world.player.facingRight = 0;
		assertTrue(FallingBlock.canPlace(3, 5, 9));
		assertFalse(FallingBlock.canPlace(3, 8, 9));
		// a fake pumpkin needs one tile of floor, free above
		assertTrue(FallingBlock.canPlace(4, 3, 9));
		assertFalse(FallingBlock.canPlace(4, 6, 9));
		world.tiles[3][9] = 0;
		assertFalse(FallingBlock.canPlace(4, 3, 9));
		// at the map's edges nothing is read beyond them
		assertFalse(FallingBlock.canPlace(1, 29, 9));
		assertTrue(FallingBlock.canPlace(2, 29, 3));
		assertFalse(FallingBlock.canPlace(3, 0, 9));
		world.player.facingRight = 1;
		assertFalse(FallingBlock.canPlace(1, 0, 9));
		assertTrue(FallingBlock.canPlace(2, 0, 3));
		assertFalse(FallingBlock.canPlace(3, 29, 9));
	}

	private Player2 walker(int x) {
		Player2.spawnCounter = 0;
		Player2 walker = new Player2(x, 108, new AnimatedSprite[] {
				new AnimatedSprite(Image.createImage(12, 12), 12, 4, new Rect(2, 0, 8, 12)) });
		walker.active = true;
		walker.mode = 1;
		walker.velX = 1;
		return walker;
	}

	@Test
	public void walkersClimbStepsTurnAtWallsAndBeforeAFakePumpkin() throws Exception {
		world.tiles[8][9] = 0;
		Player2 walker = walker(60);
		boolean climbed = false;
		for (int i = 0; i < 100; i++) {
			walker.update();
			// y 96 is one tile above the floor height, on top of the step in column 8.
			climbed |= walker.posY == 96;
		}
		assertTrue(climbed);
		assertTrue(walker.posX > 96);
		// two tiles high is a wall
		world.tiles[8][8] = 0;
		walker = walker(60);
		for (int i = 0; i < 40; i++) {
			walker.update();
		}
		assertTrue(walker.velX < 0 && walker.posX < 84);
		// a fake pumpkin two tiles ahead sends it back
		world.tiles[8][8] = world.tiles[8][9] = -1;
		// The pumpkin is in column 8, two columns ahead of a walker at x 72, column 6.
		world.tiles[8][9] = 104;
		walker = walker(72);
		walker.update();
		assertTrue(walker.velX < 0);
	}

	@Test
	public void aPlacedFrogLaunchesAWalkerFromItsMouth() throws Exception {
		// the pause menu stops the game loop, so this thread runs the level's update
		world.game.setState(3);
		Thread.sleep(100);
		world.player.facingRight = 1;
		WideBlock frog = (WideBlock) world.platforms[0];
		frog.spawnAt(5, 9);
		frog.setPhase(4);
		Player2 walker = walker(72);
		world.walkers = new Player2[] { walker };
		world.paused = false;
		world.update();
		assertEquals(5, frog.phase);
		// Launched from 14 pixels into the frog, at speed 3 forward and 12 upward.
		assertEquals(frog.posX + 14, walker.posX);
		assertEquals(3, walker.velX);
		assertEquals(-12, walker.fallSpeed);
	}

	@Test
	public void anEnemyTurnsToChargeTheHeroBehindIt() throws Exception {
		world.walkers = new Player2[0];
		world.player.setPhase(0);
		world.player.posY = 96;
		// walking left, the hero on its right on the same row
		world.player.posX = 150;
		// The enemy turns toward the hero and doubles its speed to 2.
		assertEquals(2, charge(-1));
		world.player.posX = 90;
		assertEquals(-2, charge(1));
	}

	/** The speed of an enemy on the floor at x 120 after an update begun at velX. */
	private int charge(int velX) {
		Rect bounds = new Rect(1, 1, 15, 16);
		Enemy enemy = new Enemy(120, 103, new AnimatedSprite[] {
				new AnimatedSprite(Image.createImage(17, 18), 17, 4, bounds),
				new AnimatedSprite(Image.createImage(17, 18), 17, 4, bounds) });
		enemy.velX = velX;
		enemy.update();
		return enemy.velX;
	}

	@Test
	public void onlyTheFirstWalkerOnTheExitTileIsSavedInAnUpdate() throws Exception {
		world.exitCol = 6;
		world.exitRow = 9;
		// Cleared so that the first arrival has to set it.
		world.game.walkerArrived = false;
		// Both walkers start at x 80, column 6, row 9: the exit tile.
		Player2 first = walker(80), second = walker(80);
		first.update();
		second.update();
		assertTrue(first.atGoal);
		assertFalse(second.atGoal);
		assertTrue(world.game.walkerArrived);
		// The second one on the tile in the same update is stopped, not saved.
		assertEquals(0, second.velX);
	}

	@Test
	public void highScoresKeepNineScoresAndTheSettingsInOneRecord() throws Exception {
		HighScores scores = HighScores.getInstance();
		scores.reset();
		// The first level with no score; when all are scored it stays at 9.
		assertEquals(1, scores.firstEmptySlot());
		scores.setScore(1, 40);
		scores.setScore(2, 100);
		assertEquals(3, scores.firstEmptySlot());
		RecordStore store = RecordStore.openRecordStore("SCORES", false);
		byte[] record = store.getRecord(1);
		// One record of ten ints: nine scores, then the settings, 4 x 10 = 40 bytes.
		assertEquals(40, record.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		assertEquals(40, in.readInt());
		assertEquals(100, in.readInt());
		assertEquals(-1, in.readInt());
		// Skips the scores of levels 4 to 9, six ints of 4 bytes.
		in.skip(24);
		// Bit 1 is sound on, bit 2 is vibration on.
		assertEquals((LevelScreen.soundOn ? 1 : 0) | (LevelScreen.vibrateOn ? 2 : 0), in.readInt());
		// a new reader finds them again
		assertEquals(100, new HighScores().getScore(2));
		for (int level = 1; level <= 9; level++) {
			scores.setScore(level, 0);
		}
		assertEquals(9, scores.firstEmptySlot());
		scores.reset();
		assertEquals(-1, new HighScores().getScore(1));
	}

	@Test
	public void aLevelsScoreIsStoredOnlyWhenItBeatsTheStoredOne() throws Exception {
		HighScores scores = HighScores.getInstance();
		scores.setScore(4, 100);
		world.savedCount = 3;
		world.endLevel();
		// Three of five saved is 60 percent, below the stored 100, which stays.
		assertEquals(60, world.levelPercent);
		assertEquals(100, scores.getScore(4));
		Phone.play(4).setState(2);
		scores.setScore(4, 40);
		world.paused = true;
		world.savedCount = 3;
		world.endLevel();
		// Against a stored 40, the 60 replaces it.
		assertEquals(60, scores.getScore(4));
	}

	@Test
	public void wrapTextSplitsOnSingleSpacesOnly() throws Exception {
		// Each word keeps its trailing space; a double space gives a word of one space; an empty
		// text gives no lines.
		assertEquals("[a , bc ]", java.util.Arrays.asList(MenuScreen.wrapText("a bc", null, 10)).toString());
		assertEquals("[a ,  , b ]", java.util.Arrays.asList(MenuScreen.wrapText("a  b", null, 10)).toString());
		assertEquals("[a , b ]", java.util.Arrays.asList(MenuScreen.wrapText("a b ", null, 10)).toString());
		assertEquals(0, MenuScreen.wrapText("", null, 10).length);
	}

	@Test
	public void touchesMapToKeysAroundTheHeroAndOnTheKeypad() throws Exception {
		world.game.setState(2);
		AnimatedSprite sprite = world.player.sprites[world.player.phase];
		int x = sprite.getX(), y = sprite.getY();
		// Offsets from the hero's sprite: on him is 5, below 8, right 6, left 4, above 2, and the
		// upper corners 3 and 1.
		int[][] around = { { 5, 5, LevelScreen.KEY_5 }, { 5, 30, LevelScreen.KEY_8 }, { 30, 5, LevelScreen.KEY_6 },
				{ -10, 5, LevelScreen.KEY_4 }, { 5, -10, LevelScreen.KEY_2 }, { 30, -10, LevelScreen.KEY_3 },
				{ -10, -10, LevelScreen.KEY_1 } };
		for (int i = 0; i < around.length; i++) {
			assertEquals(around[i][2], world.game.buttonAt(x + around[i][0], y + around[i][1]));
		}
		assertEquals(LevelScreen.KEY_SOFT_LEFT, world.game.buttonAt(5, 233));
		assertEquals(LevelScreen.KEY_SOFT_RIGHT, world.game.buttonAt(231, 233));
		int[][] keypad = { { 80, 257, LevelScreen.KEY_1 }, { 120, 257, LevelScreen.KEY_2 },
				{ 160, 257, LevelScreen.KEY_3 }, { 75, 280, LevelScreen.KEY_4 }, { 120, 280, LevelScreen.KEY_5 },
				{ 160, 280, LevelScreen.KEY_6 }, { 80, 305, LevelScreen.KEY_7 }, { 120, 305, LevelScreen.KEY_8 },
				{ 160, 305, LevelScreen.KEY_9 }, { 35, 260, LevelScreen.KEY_SOFT_LEFT },
				{ 205, 260, LevelScreen.KEY_SOFT_RIGHT }, { 65, 257, -100 } };
		// A menu with no behavior of its own, only to reach buttonAt.
		MenuScreen menu = new MenuScreen() {
			public MenuScreen pressKey(int keyCode) {
				return null;
			}

			public MenuScreen releaseKey(int keyCode) {
				return null;
			}

			public void paint(javax.microedition.lcdui.Graphics graphics) {
			}

			public MenuScreen pointerDown(int x, int y) {
				return null;
			}

			public MenuScreen pointerUp(int x, int y) {
				return null;
			}

			public void deactivate() {
			}
		};
		for (int i = 0; i < keypad.length; i++) {
			// A point between the keys, x 65, maps to no key, -100.
			assertEquals(keypad[i][2], menu.buttonAt(keypad[i][0], keypad[i][1]));
		}
	}
}
