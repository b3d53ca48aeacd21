package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the game's images and levels. A level file is plain text, a line per row and a character
 * per tile or thing; a thing stands in the cell above the ground it rests on.
 */
public class Assets {

	private static final String PATH = "/com/ixrodex/j2me/res/magic/";

	/**
	 * Level characters: TILES.charAt(v) is tile value v (0-7 and 14 solid kinds, 8-13 bonuses) and
	 * ITEMS.charAt(k) a pickup of kind k (pig, bridge, vine, frog, fake pumpkin, extra life). 'H' is
	 * the hero, 'E' the entrance with its five fairies, 'X' the exit, 'M' an enemy and '^' thorns;
	 * any other character is an empty tile.
	 */
	private static final String TILES = "0123456789abcde", ITEMS = "PBVFKL";

	/** Frame width of each pickup kind once placed. */
	private static final int[] PLACED_WIDTH = { 12, 12, 12, 24, 18, 12 };

	public static Image iconStrip, icons90, icons270;
	public static Image footerImage, knobImage, tileset;
	public static Image hintBridge, hintVine, hintFrog, hintPumpkin;
	public static Image collectIcon, fairyIcon;
	public static Image icon0, icon1, icon3, icon4, icon5, icon6, icon7, icon8;

	/** Backgrounds of the three level themes, loaded when first drawn. */
	private static Image[] backgrounds = new Image[3];

	private static Image image(String name) throws IOException {
		return Image.createImage(PATH + name);
	}

	/**
	 * Loads the shared images that are not loaded yet. The placed bridge, vine, frog and fake
	 * pumpkin double as the hints that preview them.
	 */
	public static void load() {
		try {
			if (footerImage == null) footerImage = image("footer.png");
			if (knobImage == null) knobImage = image("knob.png");
			if (tileset == null) tileset = image("tiles.png");
			if (hintBridge == null) hintBridge = image("bridge.png");
			if (hintVine == null) hintVine = image("vine.png");
			if (hintFrog == null) hintFrog = image("frog.png");
			if (hintPumpkin == null) hintPumpkin = image("pumpkin.png");
			if (collectIcon == null) collectIcon = image("icon3.png");
			if (fairyIcon == null) fairyIcon = image("icon0.png");
		} catch (IOException e) {
			// A failed image stays null, so the next load() tries that one again.
			e.printStackTrace();
		}
	}

	/**
	 * Reads level levelIndex and fills the world with its tiles, exit, entrance, pickups, hazards,
	 * fairies and hero. Tiles and pickups are set first, since the fairies and the hero copy them.
	 */
	public static void load(int levelIndex, LevelScreen world) throws IOException {
		InputStream in = MIDletController.getInstance().getResource(PATH + "level" + levelIndex);
		if (in == null) {
			throw new IOException("level " + levelIndex + " not found");
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			data.write(b);
		}
		in.close();
		// Every level character is ASCII, so the default encoding gives one char per byte.
		String text = new String(data.toByteArray());
		Vector rows = new Vector();
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end == -1) end = text.length();
			// Trimming drops a '\r' before each '\n', and also leading blanks, which would shift
			// that row left. Blank lines are skipped, so row r counts only non-blank lines.
			String row = text.substring(start, end).trim();
			if (row.length() > 0) rows.addElement(row);
		}

		// Reloads what unload() may have dropped. The hint images must be set before placed is
		// built below.
		load();
		Image blank = image("blank.png");
		Image[] items = new Image[6];
		for (int k = 0; k < 6; k++) {
			items[k] = image("item" + k + ".png");
		}
		// Indexed by kind. The pig and the extra life keep their pickup image once placed.
		Image[] placed = { items[0], hintBridge, hintVine, hintFrog, hintPumpkin, items[5] };
		Image enemy = image("enemy.png"), thorns = image("thorns.png");
		world.entranceLeftImage = image("entrance1.png");
		world.entranceRightImage = image("entrance2.png");
		world.exitImage = image("exit.png");

		// The first row sets the width. Shorter rows are padded with '.', an empty tile, and
		// longer rows are cut. A file with no non-blank row throws here.
		int width = ((String) rows.elementAt(0)).length();
		// Indexed [column][row].
		world.tiles = new int[width][rows.size()];
		Vector blocks = new Vector(), hazards = new Vector();
		int heroX = 0, heroY = 0, entryX = 0, entryY = 0;
		for (int r = 0; r < rows.size(); r++) {
			String row = (String) rows.elementAt(r);
			for (int c = 0; c < width; c++) {
				char ch = c < row.length() ? row.charAt(c) : '.';
				// 12 px a tile: column 3, row 2 is at (36, 24).
				int x = c * 12, y = r * 12, kind = ITEMS.indexOf(ch);
				// Any character not in TILES gives -1, an empty cell, so pickups, hero, entrance,
				// exit, enemies and thorns all stand on empty tiles.
				world.tiles[c][r] = TILES.indexOf(ch);
				if (kind >= 0) {
					AnimatedSprite[] s = new AnimatedSprite[6];
					for (int p = 0; p < 6; p++) {
						// Only a pickup and a placed frog can be touched; a collected one is hidden, and
						// the end of its phase 2 tells the block to clear what it left in place.
						Rect bounds = p == 0 ? new Rect(0, 0, 12, 12)
								: p >= 4 && kind == 3 ? new Rect(0, 12, 24, 12) : Rect.EMPTY;
						if (p == 2) {
							s[p] = new AnimatedSprite(blank, 12, 4, bounds);
						} else if (p == 0 || p == 1) {
							s[p] = new AnimatedSprite(items[kind], 12, 4, bounds);
						} else {
							s[p] = new AnimatedSprite(placed[kind], PLACED_WIDTH[kind], 4, bounds);
						}
					}
					if (kind == 1) {
						blocks.addElement(new BarBlock(x, y, s, hintBridge, kind));
					} else if (kind == 2) {
						blocks.addElement(new TwinBlock(x, y, s, kind));
					} else if (kind == 3) {
						blocks.addElement(new WideBlock(x, y, s, kind));
					} else if (kind == 4) {
						blocks.addElement(new DropBlock(x, y, s, kind));
					} else {
						blocks.addElement(new FallingBlock(x, y, s, kind));
					}
					// lastElement is the block just added, so the blank phase 2 sprite is tied to
					// its own block.
					s[2].owner = (Actor) blocks.lastElement();
				} else if (ch == 'M') {
					// Lifts the enemy so its bottom meets the cell's bottom. An 18 px tall enemy
					// in row 5 gets y = 60 + 12 - 18 = 54.
					hazards.addElement(new Enemy(x, y + 12 - enemy.getHeight(), sprites(enemy, 17, 2, new Rect(1, 1, 15, 16))));
				} else if (ch == '^') {
					// The thorns hurt only in the lower half of their cell, 6 px down and 6 px
					// tall.
					Actor thorn = new Actor(x, y, sprites(thorns, 12, 1, new Rect(0, 6, 12, 6)));
					thorn.kind = 51;
					hazards.addElement(thorn);
				} else if (ch == 'H') {
					heroX = x;
					// The hero's bounds end 24 px below posY, so starting a row up puts its feet
					// on the bottom of the 'H' cell: an 'H' at row 5 gives posY 48 and feet at 72.
					heroY = y - 12;
				} else if (ch == 'E') {
					entryX = x;
					entryY = y;
				} else if (ch == 'X') {
					world.exitCol = c;
					world.exitRow = r;
				}
			}
		}
		// The entrance picture is drawn a row below (entranceX, entranceY) and stands on the
		// fairies' ground.
		world.entranceX = entryX;
		world.entranceY = entryY - 24;
		world.platforms = new FallingBlock[blocks.size()];
		blocks.copyInto(world.platforms);
		world.hazards = new Actor[hazards.size()];
		hazards.copyInto(world.hazards);

		Image fairy = image("fairy.png");
		// Reset before the walkers are built, so each level load starts the count from zero.
		Player2.spawnCounter = 0;
		world.walkers = new Player2[5];
		for (int i = 0; i < world.walkers.length; i++) {
			AnimatedSprite[] s = sprites(fairy, 12, 3, new Rect(2, 0, 8, 12));
			// All five start on the entrance cell. The level tests check that they share a
			// position.
			world.walkers[i] = new Player2(entryX, entryY, s);
			for (int p = 0; p < s.length; p++) {
				s[p].owner = world.walkers[i];
			}
		}

		// Phases 6 and 9 strike with frames 10 and 8 px wider than the body's 24; their bounds are
		// the blow, which GameHero.collidesWith places in front of the hero.
		AnimatedSprite[] s = sprites(image("hero.png"), 24, 12, new Rect(5, 8, 14, 16));
		// Phases 6 and 9 replace the 24 px body frames built just above.
		s[6] = new AnimatedSprite(image("hero_attack.png"), 34, 4, new Rect(0, 8, 10, 16));
		s[9] = new AnimatedSprite(image("hero_fly_attack.png"), 32, 4, new Rect(0, 8, 8, 16));
		world.player = new GameHero(heroX, heroY, s, 1);
		world.lostCount = 0;
	}

	/** One sprite a phase, each showing the frames of image, a frame every 4 updates. */
	private static AnimatedSprite[] sprites(Image image, int frameWidth, int phases, Rect bounds) {
		AnimatedSprite[] s = new AnimatedSprite[phases];
		for (int i = 0; i < phases; i++) {
			s[i] = new AnimatedSprite(image, frameWidth, 4, bounds);
		}
		return s;
	}

	/**
	 * Drops the level and the shared images; whatever is drawn next loads them again through load()
	 * or when drawn.
	 */
	public static void unload(LevelScreen world) {
		world.entranceLeftImage = world.entranceRightImage = world.exitImage = null;
		footerImage = knobImage = tileset = null;
		hintBridge = hintVine = hintFrog = hintPumpkin = null;
		collectIcon = fairyIcon = null;
		// A new array drops all three themes at once. drawBackground loads each again on first
		// use.
		backgrounds = new Image[3];
		System.gc();
	}

	/**
	 * Fills the 240x240 view with the background of the level's theme, chosen as the level music
	 * is, moving at half the camera's speed.
	 */
	public static void drawBackground(int levelIndex, int cameraCol, int cameraRow, Graphics g) {
		// Levels up to 3 use theme 0, 4 to 6 theme 1, and everything higher theme 2. A level of 0
		// or below falls into theme 0.
		int theme = levelIndex <= 3 ? 0 : levelIndex <= 6 ? 1 : 2;
		try {
			if (backgrounds[theme] == null) backgrounds[theme] = image("background" + (theme + 1) + ".png");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Image back = backgrounds[theme];
		g.setClip(0, 0, 240, 240);
		// The camera moves in 12 px tiles and the background at half speed, so 6 px per tile. With
		// cameraCol 50 and a 240 px wide image, 300 % 240 = 60, so copies are drawn at x = -60 and
		// 180 to cover the view.
		for (int x = -(cameraCol * 6 % back.getWidth()); x < 240; x += back.getWidth()) {
			for (int y = -(cameraRow * 6 % back.getHeight()); y < 240; y += back.getHeight()) {
				g.drawImage(back, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Loads the help screen's icons and the exit picture, where they are not loaded. */
	public static void setup(LevelScreen world) {
		try {
			if (icon0 == null) icon0 = image("icon0.png");
			if (icon1 == null) icon1 = image("icon1.png");
			// The help screen shows the exit picture too. release() drops it, and unload() drops
			// it with the level.
			if (world.exitImage == null) world.exitImage = image("exit.png");
			if (icon3 == null) icon3 = image("icon3.png");
			if (icon4 == null) icon4 = image("icon4.png");
			if (icon5 == null) icon5 = image("icon5.png");
			if (icon6 == null) icon6 = image("icon6.png");
			if (icon7 == null) icon7 = image("icon7.png");
			if (icon8 == null) icon8 = image("icon8.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Drops what setup loaded. */
	public static void release(LevelScreen world) {
		icon0 = icon1 = icon3 = icon4 = icon5 = icon6 = icon7 = icon8 = null;
		world.exitImage = null;
	}
}
