package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: starts the MIDlet once for the test run, headless in MicroEmulator inside this JVM,
 * and acts on it as a user does, through the canvas and its soft-key commands.
 */
public class Phone {

	/** The states the first screen went through from the start to the main menu, in order. */
	public static final Vector startStates = new Vector();

	public static synchronized MIDletController start() throws Exception {
		if (MIDletController.getInstance() == null) {
			// An in-memory record store starts every test run empty. The instance check starts the
			// MIDlet only once per JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--device", "device/device.xml",
					MIDletController.class.getName() });
			waitFor(new Condition() {
				public boolean holds() throws Exception {
					if (MIDletController.getInstance() == null || canvas() == null) {
						return false;
					}
					Integer state = (Integer) field(screen(), "state");
					// Each distinct state is kept once, in order. A state shorter than the 5 ms
					// poll may be missed.
					if (startStates.isEmpty() || !startStates.lastElement().equals(state)) {
						startStates.addElement(state);
					}
					return state.intValue() == 2;
				}
			}, 20000);
		}
		return MIDletController.getInstance();
	}

	/**
	 * Ends the MIDlet with its exit command and starts it again to the main menu. The classes that
	 * keep the MIDlet's state in statics are set as a new VM would start them.
	 */
	public static void restart() throws Exception {
		command(MIDletController.exitCommand);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletController.getInstance() == null;
			}
		}, 5000);
		// Clearing the singleton keeps the restarted MIDlet from reusing the old scores object.
		Field scores = HighScores.class.getDeclaredField("instance");
		scores.setAccessible(true);
		scores.set(null, null);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return MIDletController.getInstance() != null && canvas() != null && screen() instanceof MainMenuScreen
						&& state() == 2;
			}
		}, 20000);
		// FallingBlock.world still points at the old MIDlet's world.
		FallingBlock.world = world();
	}

	public static GameCanvas canvas() {
		return MIDletController.getInstance().getGameCanvas();
	}

	public static LevelScreen world() {
		return MIDletController.getInstance().getGameState();
	}

	public static MenuScreen screen() {
		return canvas().getScreen();
	}

	/**
	 * Goes back to the main menu as a user does: out of a level through the pause menu's last entry,
	 * out of the level select, help and credits with 返回, past the story into level 1.
	 */
	public static void toMenu() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!(screen() instanceof MainMenuScreen && state() == 2)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no menu");
			}
			// A game in state 0 is left to move on by itself.
			if (screen() instanceof GameScreen && world().game.getState() != 0) {
				world().paused = true;
				// lets an update in progress end before the pause menu shows
				Thread.sleep(100);
				event(new Runnable() {
					public void run() {
						((GameScreen) screen()).setState(3);
					}
				});
				// At most six presses, one full lap of the pause menu, to reach its last entry.
				for (int i = 0; i < 6 && ((Integer) field(screen(), "menuIndex")).intValue() != 5; i++) {
					key(LevelScreen.KEY_6);
				}
				key(LevelScreen.KEY_5);
			} else if (screen() instanceof LevelScreen2 || screen() instanceof MainMenuScreen && (state() == 3 || state() == 4)) {
				command(MIDletController.backCommand);
			} else if (screen() instanceof MainMenuScreen && state() == 5) {
				// Past the story into level 1, which the next pass leaves through the pause menu.
				key(LevelScreen.KEY_5);
			}
			Thread.sleep(20);
		}
	}

	/** The state of a menu screen. */
	public static int state() throws Exception {
		return ((Integer) field(screen(), "state")).intValue();
	}

	/** Moves the main menu's selection to an entry with 6. */
	public static void select(int item) throws Exception {
		// At most one lap of the six entries, so an unknown item stops rather than looping
		// forever.
		for (int i = 0; i < 6 && ((Integer) field(screen(), "selectedItem")).intValue() != item; i++) {
			key(LevelScreen.KEY_6);
		}
	}

	/** Loads a level on the event thread, where the game's own screens load them too. */
	public static void load(final int level) throws Exception {
		final Exception[] failure = new Exception[1];
		event(new Runnable() {
			public void run() {
				try {
					world().loadLevel(level);
				} catch (Exception e) {
					// Caught on the event thread and thrown again on the test thread.
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Loads a level and waits until play starts, closing level 1's collect panel with 5 as a player
	 * does.
	 */
	public static GameScreen play(int level) throws Exception {
		load(level);
		fast(false);
		final GameScreen game = world().game;
		waitFor(new Condition() {
			public boolean holds() {
				return game.getState() == 1 || game.getState() == 2;
			}
		}, 5000);
		// State 1 is level 1's collect panel, which 5 closes.
		if (game.getState() == 1) {
			key(LevelScreen.KEY_5);
		}
		return game;
	}

	/** Runs the game loop as fast as it goes, or at the phone's pace. */
	public static void fast(boolean fast) {
		world().game.frameDelay = fast ? 1 : MIDletController.getInstance().getDelay();
	}

	public static void press(final int keyCode) throws Exception {
		event(new Runnable() {
			public void run() {
				canvas().keyPressed(keyCode);
			}
		});
	}

	public static void release(final int keyCode) throws Exception {
		event(new Runnable() {
			public void run() {
				canvas().keyReleased(keyCode);
			}
		});
	}

	/** Holds 6 or 4 until the hero's posX reaches x, or play stops, then lets go. */
	public static void walkTo(final int x) throws Exception {
		final GameHero hero = world().player;
		final boolean right = hero.posX < x;
		int key = right ? LevelScreen.KEY_6 : LevelScreen.KEY_4;
		press(key);
		waitFor(new Condition() {
			public boolean holds() {
				// Also stops when play leaves state 2, so that a lost life does not time out the
				// wait.
				return (right ? hero.posX >= x : hero.posX <= x) || world().game.getState() != 2;
			}
		}, 10000);
		release(key);
	}

	/** Waits for the level screen to reach a state. */
	public static void waitState(final int state, long millis) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return world().game != null && world().game.getState() == state;
			}
		}, millis);
	}

	/**
	 * Runs an input event on the phone's event thread, as the phone delivers it between paints, and
	 * waits for it.
	 */
	public static void event(final Runnable event) throws Exception {
		final boolean[] done = new boolean[1];
		Display.getDisplay(MIDletController.getInstance()).callSerially(new Runnable() {
			public void run() {
				try {
					event.run();
				} finally {
					// Set in finally, so a failing event ends the wait instead of timing out.
					done[0] = true;
				}
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return done[0];
			}
		}, 5000);
	}

	/** Presses and releases a key, as a user does. */
	public static void key(final int keyCode) throws Exception {
		event(new Runnable() {
			public void run() {
				canvas().keyPressed(keyCode);
				// Both in one event, so no paint comes between press and release.
				canvas().keyReleased(keyCode);
			}
		});
	}

	/** Touches the screen at (x, y) for that long. */
	public static void touch(final int x, final int y, long millis) throws Exception {
		event(new Runnable() {
			public void run() {
				canvas().pointerPressed(x, y);
			}
		});
		Thread.sleep(millis);
		event(new Runnable() {
			public void run() {
				canvas().pointerReleased(x, y);
			}
		});
	}

	public static void tap(final int x, final int y) throws Exception {
		event(new Runnable() {
			public void run() {
				canvas().pointerPressed(x, y);
				canvas().pointerReleased(x, y);
			}
		});
	}

	/** Chooses a soft-key command, as the phone does. */
	public static void command(final Command command) throws Exception {
		event(new Runnable() {
			public void run() {
				MIDletController.getInstance().commandAction(command, canvas());
			}
		});
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	/** The strings a screen draws in one paint, on the event thread as the phone paints. */
	public static String drawn(final MenuScreen screen) throws Exception {
		final StringBuffer strings = new StringBuffer();
		event(new Runnable() {
			public void run() {
				// Only drawString is caught, each string followed by '|'. Everything else draws
				// onto a throwaway 240x320 image.
				J2SEMutableImage image = new J2SEMutableImage(240, 320);
				Graphics2D g = (Graphics2D) image.getImage().getGraphics();
				g.setClip(0, 0, 240, 320);
				screen.paint(new J2SEDisplayGraphics(g, image) {
					public void drawString(String string, int x, int y, int anchor) {
						strings.append(string).append('|');
					}
				});
			}
		});
		return strings.toString();
	}

	/** Reads a field the screens keep to themselves. */
	public static Object field(Object owner, String name) throws Exception {
		// Finds only fields declared on the object's own class, not on its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
