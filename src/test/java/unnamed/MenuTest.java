/*
 * Drives the one running MIDlet as a user would, through Phone's key, command and tap helpers, and
 * reads the private state of the screens by reflection. The tests cover the main menu, the sound
 * and vibration settings across restarts, clearing the records, help and credits scrolling, level
 * select, the pause menu, exit, pausing the MIDlet, and every music track. The MIDlet and its
 * statics outlive each test, so each test starts from the main menu through menu() and puts back
 * any setting it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrodex.j2me.gfc.MIDletController;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menus, settings, level select, pause menu, exit and sound, driven as a user drives them. */
public class MenuTest {

	/**
	 * Phone.start launches the MIDlet only on its first call, so this step mainly brings back the
	 * main menu in state 2 from wherever the last test left off.
	 */
	@Before
	public void menu() throws Exception {
		Phone.start();
		Phone.toMenu();
	}

	/**
	 * This is only meaningful while the current screen is the main menu, which declares
	 * selectedItem; on any other screen field throws.
	 */
	private static int selected() throws Exception {
		return ((Integer) Phone.field(Phone.screen(), "selectedItem")).intValue();
	}

	private static String label(int item) throws Exception {
		return ((String[]) Phone.field(Phone.screen(), "menuItems"))[item];
	}

	@Test
	public void theMainMenuMovesWrapsAndOpensByKeyCommandOrTouch() throws Exception {
		Phone.select(0);
		// From entry 0, key 4 wraps to the last entry, index 5, and key 6 from there wraps to 0,
		// which shows the menu has six entries.
		Phone.key(LevelScreen.KEY_4);
		assertEquals(5, selected());
		Phone.key(LevelScreen.KEY_6);
		assertEquals(0, selected());
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_6);
		// Four presses of 6 from entry 0 reach entry 4, and 5 opens it as state 3. After back, the
		// select command reopens the still-selected entry the same way.
		Phone.key(LevelScreen.KEY_5);
		assertEquals(3, Phone.state());
		Phone.command(MIDletController.backCommand);
		Phone.command(MIDletController.selectCommand);
		assertEquals(3, Phone.state());
		Phone.command(MIDletController.backCommand);
		// a tap on the about entry, the sixth row under the logo
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		int logo = javax.microedition.lcdui.Image.createImage("/com/ixrodex/j2me/res/magic/splash_logo.png").getHeight();
		// Each row is taken as one bold medium line plus 6 px, starting 10 px below the logo, and
		// y aims at the middle of row 5. With a 100 px logo and a 16 px font that is 100 + 10 +
		// 110 + 8 = 228.
		Phone.tap(120, logo + 10 + 5 * (bold.getHeight() + 6) + bold.getHeight() / 2);
		assertEquals(4, Phone.state());
		assertEquals(5, selected());
	}

	@Test
	public void soundAndVibrationSettingsFollowTheMenuAndOutliveARestart() throws Exception {
		MusicPlayer sound = Phone.world().sound;
		Phone.select(1);
		// The setting carries over from earlier tests, so it is forced on first, which makes the
		// label and player checks below start from a known state.
		if (!LevelScreen.soundOn) {
			Phone.key(LevelScreen.KEY_5);
		}
		assertEquals("\u58f0\u97f3 \u5f00", label(1));
		// off: no new track, and none left playing
		Player theme = (Player) Phone.field(sound, "player");
		Phone.key(LevelScreen.KEY_5);
		assertFalse(LevelScreen.soundOn);
		assertEquals("\u58f0\u97f3 \u5173", label(1));
		Player now = (Player) Phone.field(sound, "player");
		assertTrue(now == null || now == theme && now.getState() != Player.STARTED);
		// on: the theme starts again
		Phone.key(LevelScreen.KEY_5);
		assertEquals("\u58f0\u97f3 \u5f00", label(1));
		assertTrue(started((Player) Phone.field(sound, "player"), now));
		// off, with vibration on, then a restart
		Phone.key(LevelScreen.KEY_5);
		// Key 6 moves to entry 2, vibration, which is likewise forced on so the restart below has
		// both settings in a known state.
		Phone.key(LevelScreen.KEY_6);
		if (!LevelScreen.vibrateOn) {
			Phone.key(LevelScreen.KEY_5);
		}
		assertEquals("\u632f\u52a8 \u5f00", label(2));
		// The restart exits and builds a new MIDlet with a fresh HighScores, so the flags and
		// labels checked next come from what was saved, not from leftover statics.
		Phone.restart();
		assertFalse(LevelScreen.soundOn);
		assertTrue(LevelScreen.vibrateOn);
		assertEquals("\u58f0\u97f3 \u5173", label(1));
		Phone.select(2);
		Phone.key(LevelScreen.KEY_5);
		assertEquals("\u632f\u52a8 \u5173", label(2));
		Phone.restart();
		assertFalse(LevelScreen.vibrateOn);
		// Sound is switched back on for the tests that follow; vibration stays off, as the second
		// restart left it.
		Phone.select(1);
		Phone.key(LevelScreen.KEY_5);
	}

	/**
	 * Whether a new player has started; MicroEmulator closes a player at the end of its track,
	 * which the silent tracks reach at once.
	 */
	static boolean started(Player player, Player before) {
		// Comparing with before stops a player left over from an earlier call from counting as a
		// new start.
		return player != null && player != before
				&& (player.getState() == Player.STARTED || player.getState() == Player.CLOSED);
	}

	@Test
	public void clearingTheRecordsStartsTheNextGameAtLevelOneWithTheStory() throws Exception {
		// A score is set first so that clearing it can be seen; entry 3 opened with 5 then sets
		// levels 1 to 9 back to -1.
		HighScores.getInstance().setScore(1, 100);
		Phone.select(3);
		Phone.key(LevelScreen.KEY_5);
		for (int level = 1; level <= 9; level++) {
			assertEquals(-1, HighScores.getInstance().getScore(level));
		}
		// Clearing also moves the selection to entry 0. With no records, opening it goes to state
		// 5, and a further 5 loads level 1.
		assertEquals(0, selected());
		Phone.key(LevelScreen.KEY_5);
		assertEquals(5, Phone.state());
		Phone.key(LevelScreen.KEY_5);
		assertEquals(1, Phone.world().levelIndex);
	}

	@Test
	public void helpAndCreditsScrollWithinTheirEndsAndGoBack() throws Exception {
		Phone.select(4);
		Phone.key(LevelScreen.KEY_5);
		// Help is entry 4. icon0 is set while it shows and null after back, together with the exit
		// picture, which matches what Assets.setup loads and Assets.release drops.
		scrollsWithinItsEnds(58);
		assertNotNull(Assets.icon0);
		Phone.command(MIDletController.backCommand);
		assertEquals(2, Phone.state());
		assertNull(Assets.icon0);
		assertNull(Phone.world().exitImage);
		// Key 6 moves from help to entry 5, credits, whose line count comes from
		// CreditsText.credits.
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		scrollsWithinItsEnds(CreditsText.credits.length);
		Phone.command(MIDletController.backCommand);
		assertEquals(2, Phone.state());
	}

	/** Scrolls past both ends of a text of that many lines, and sees it stop at each. */
	private void scrollsWithinItsEnds(int lines) throws Exception {
		// Key 2 first makes sure the text sits at its top, progress 0. Pressing 8 once per line
		// then has to stop short of the line count, one more 8 must change nothing, and 2 steps
		// back by exactly one.
		Phone.key(LevelScreen.KEY_2);
		assertEquals(0, progressAfterAPaint());
		for (int i = 0; i < lines; i++) {
			Phone.key(LevelScreen.KEY_8);
		}
		int end = progressAfterAPaint();
		assertTrue(end > 0 && end < lines);
		Phone.key(LevelScreen.KEY_8);
		assertEquals(end, progressAfterAPaint());
		Phone.key(LevelScreen.KEY_2);
		assertEquals(end - 1, progressAfterAPaint());
	}

	private int progressAfterAPaint() throws Exception {
		// The sleep gives the phone time to paint before the private progress field is read.
		Thread.sleep(150);
		return ((Integer) Phone.field(Phone.screen(), "progress")).intValue();
	}

	@Test
	public void levelSelectStepsThroughTheReachableLevels() throws Exception {
		HighScores scores = HighScores.getInstance();
		// With only level 1 scored at 60, levels 1 and 2 are reachable and the select screen opens
		// on level 2.
		scores.reset();
		scores.setScore(1, 60);
		Phone.select(0);
		Phone.key(LevelScreen.KEY_5);
		assertTrue(Phone.screen() instanceof LevelScreen2);
		assertEquals(2, LevelScreen2.currentLevel);
		// drawn joins every string from one paint with '|', so this search matches the level label
		// followed directly by its score; a level without a score shows 0%.
		assertTrue(Phone.drawn(Phone.screen()).indexOf("\u5173\u5361 2|\u79ef\u5206 0%|") >= 0);
		Phone.key(LevelScreen.KEY_6);
		assertEquals(1, LevelScreen2.currentLevel);
		assertTrue(Phone.drawn(Phone.screen()).indexOf("\u5173\u5361 1|\u79ef\u5206 60%|") >= 0);
		Phone.key(LevelScreen.KEY_6);
		assertEquals(2, LevelScreen2.currentLevel);
		// Only two levels are open, so two presses of 4 from level 2 step to 1 and wrap back to 2,
		// just as 6 wrapped from 2 to 1 above.
		Phone.key(LevelScreen.KEY_4);
		Phone.key(LevelScreen.KEY_4);
		assertEquals(2, LevelScreen2.currentLevel);
		// 6736 opens every level; 6 then steps on to 9 and round to 1
		Phone.key('6');
		Phone.key('7');
		Phone.key('3');
		Phone.key('6');
		// The typed sequence gives every level a score of at least 0 but leaves level 1 at its 60.
		for (int level = 1; level <= 9; level++) {
			assertTrue(scores.getScore(level) >= 0);
		}
		assertEquals(60, scores.getScore(1));
		while (LevelScreen2.currentLevel != 9) {
			Phone.key(LevelScreen.KEY_6);
		}
		Phone.key(LevelScreen.KEY_6);
		assertEquals(1, LevelScreen2.currentLevel);
		// 返回 goes back to the menu; level 1 is loaded through the story
		Phone.command(MIDletController.backCommand);
		assertEquals(2, Phone.state());
		// Reopened from the menu, the select screen starts on the last level it showed, 9.
		Phone.select(0);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(9, LevelScreen2.currentLevel);
		Phone.key(LevelScreen.KEY_6);
		assertEquals(1, LevelScreen2.currentLevel);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(5, Phone.state());
		// and any other level straight away
		Phone.toMenu();
		Phone.select(0);
		// Scores are not reset here, so every level stays open and the screen opens on 9 again,
		// which a second 5 loads straight into a GameScreen.
		Phone.key(LevelScreen.KEY_5);
		Phone.key(LevelScreen.KEY_5);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.screen() instanceof GameScreen;
			}
		}, 5000);
		assertEquals(9, Phone.world().levelIndex);
	}

	@Test
	public void thePauseMenuResumesRestartsShowsTheMapTogglesAndLeaves() throws Exception {
		// Level 4 is played and the hero is walked to x 100, so that resuming and restarting can
		// be told apart by the hero's position.
		final GameScreen game = Phone.play(4);
		LevelScreen world = Phone.world();
		Phone.walkTo(100);
		Phone.key(LevelScreen.KEY_SOFT_LEFT);
		assertEquals(3, game.getState());
		assertTrue(world.paused);
		// Key 4 from the first pause entry wraps to index 5, and 6 wraps back to 0, which 5
		// chooses: play resumes in state 2 with the hero where it was.
		Phone.key(LevelScreen.KEY_4);
		assertEquals(Integer.valueOf(5), Phone.field(game, "menuIndex"));
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(2, game.getState());
		assertFalse(world.paused);
		assertTrue(world.player.posX >= 100);
		// the bottom-left arrow pauses too; restart puts the hero back
		Phone.tap(5, 233);
		assertEquals(3, game.getState());
		// Entry 1 restarts the level and puts the hero back at its start x of 60; state 2 then
		// shows play running again.
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(60, world.player.posX);
		Phone.waitState(2, 5000);
		// the level map, and back to the paused level
		Phone.key(LevelScreen.KEY_SOFT_LEFT);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		assertTrue(Phone.screen() instanceof LevelScreen2);
		Phone.command(MIDletController.backCommand);
		assertSame(game, Phone.screen());
		assertEquals(3, game.getState());
		// sound and vibration
		boolean sound = LevelScreen.soundOn, vibrate = LevelScreen.vibrateOn;
		// Entries 3 and 4 toggle sound and vibration. A new HighScores reads the stored sound
		// flag, which shows the change was saved at once.
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		assertEquals(!sound, LevelScreen.soundOn);
		assertEquals(!vibrate, LevelScreen.vibrateOn);
		assertEquals(!sound, new HighScores().isSoundOn());
		// 5 on entry 4, then 4 and 5 on entry 3, toggle both settings back to what they were.
		Phone.key(LevelScreen.KEY_5);
		Phone.key(LevelScreen.KEY_4);
		Phone.key(LevelScreen.KEY_5);
		// back to the menu drops the level, and a new game works afterwards
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_6);
		Phone.key(LevelScreen.KEY_5);
		assertTrue(Phone.screen() instanceof MainMenuScreen);
		assertNull(world.game);
		assertNull(world.entranceLeftImage);
		Phone.toMenu();
		// The scores are reset so that entry 0 starts level 1 anew; its game reaching state 1, the
		// collect panel Phone.play closes, shows a new game runs after the old level was dropped.
		HighScores.getInstance().reset();
		Phone.select(0);
		Phone.key(LevelScreen.KEY_5);
		Phone.key(LevelScreen.KEY_5);
		Phone.waitState(1, 5000);
	}

	@Test
	public void exitSavesTheScoresAndSettingsAndEndsTheMIDlet() throws Exception {
		// a setting changed without its menu, so that only the exit saves it
		boolean vibrate = LevelScreen.vibrateOn;
		LevelScreen.vibrateOn = !vibrate;
		MIDletController midlet = MIDletController.getInstance();
		// The flag was changed straight in the static, so only the exit could have saved it. The
		// new MIDlet instance reads it back, and entry 2 with 5 then toggles it back.
		Phone.restart();
		assertTrue(midlet != MIDletController.getInstance());
		assertEquals(!vibrate, LevelScreen.vibrateOn);
		Phone.select(2);
		Phone.key(LevelScreen.KEY_5);
	}

	@Test
	public void pausingTheMIDletStopsTheGameAndResumingShowsThePauseMenu() throws Exception {
		GameScreen game = Phone.play(4);
		LevelScreen world = Phone.world();
		// The hero would walk while 6 is held; once the MIDlet is paused, posX must stay the same
		// for 300 ms.
		Phone.press(LevelScreen.KEY_6);
		MIDletBridge.getMIDletAccess(MIDletController.getInstance()).pauseApp();
		// an update under way when the pause came ends first
		Thread.sleep(100);
		int x = world.player.posX;
		Thread.sleep(300);
		assertEquals(x, world.player.posX);
		Phone.release(LevelScreen.KEY_6);
		// Resuming does not go straight back to play: the game stays in state 3, the pause menu,
		// with the world paused.
		MIDletBridge.getMIDletAccess(MIDletController.getInstance()).startApp();
		assertEquals(3, game.getState());
		assertTrue(world.paused);
	}

	@Test
	public void eachTrackLoadsItsMidiFileAndStartsUnlessSoundIsOff() throws Exception {
		MusicPlayer sound = new MusicPlayer();
		String[] tracks = { "playGameTheme", "playCastleTheme", "playBridgeTheme", "playForestTheme", "playHurt",
				"playWinLife", "playLevelFailed", "playSaveFairy", "playCollectItem", "playCollectWing",
				"playLevelClear" };
		// A fresh MusicPlayer has each public track method called by reflection, first with sound
		// forced on and then off; the user's flag is restored in finally.
		boolean on = LevelScreen.soundOn;
		try {
			LevelScreen.soundOn = true;
			for (int i = 0; i < tracks.length; i++) {
				Player before = (Player) Phone.field(sound, "player");
				MusicPlayer.class.getMethod(tracks[i], new Class[0]).invoke(sound, new Object[0]);
				final Player player = (Player) Phone.field(sound, "player");
				assertTrue(tracks[i], started(player, before));
				// The phone closes a track at its end on a thread of its own, and these hold no
				// notes; the next track waits for that, as the phone's list of players can't take
				// two closes of one player at once.
				Phone.waitFor(new Phone.Condition() {
					public boolean holds() {
						return player.getState() == Player.CLOSED;
					}
				}, 5000);
			}
			// With sound off, each call must leave the player unchanged or not started.
			LevelScreen.soundOn = false;
			for (int i = 0; i < tracks.length; i++) {
				Player before = (Player) Phone.field(sound, "player");
				MusicPlayer.class.getMethod(tracks[i], new Class[0]).invoke(sound, new Object[0]);
				assertFalse(tracks[i], started((Player) Phone.field(sound, "player"), before));
			}
		} finally {
			LevelScreen.soundOn = on;
		}
	}
}
