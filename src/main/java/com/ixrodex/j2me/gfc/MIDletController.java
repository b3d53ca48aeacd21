package com.ixrodex.j2me.gfc;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.LevelScreen;
import unnamed.MainMenuScreen;

/**
 * MIDlet entry point and the only command listener of the game canvas; it owns the canvas and the
 * level state and exposes them through a static instance set on the first start.
 */
public class MIDletController extends MIDlet implements CommandListener {
	// ---------- STATIC VARIABLES
	/** singleton instance */
	private static MIDletController instance;
	
	// ---------- INSTANCE VARIABLES
	private GameCanvas canvas;
	private LevelScreen gameState;
	private int delay;
	public boolean firstStart=true;
	
	public static Command 	backCommand,
			selectCommand,
			exitCommand,
			skipCommand;

	/**
	 * Returns null before the first startApp and after destroyApp, so static initialisers that
	 * call it must run only while the MIDlet is started.
	 */
	public static MIDletController getInstance() {
		return instance;
	}

	/**
	 * Returns a named resource, i.e. a file, as an input stream.
	 * 
	 * @param fname
	 *            file name
	 * @return a raw byte stream given a filename
	 */
	public InputStream getResource(String fname) 
	{
		return getClass().getResourceAsStream(fname);
	}

	public GameCanvas getGameCanvas() {
		return canvas;
	}

	public LevelScreen getGameState() {
		return gameState;
	}

	public int getDelay() {
		return delay;
	}

	// ---------- INHERITED ABSTRACT METHODS
	/**
	 * Called when the _application_ is requested to start.
	 */
	public void startApp() throws MIDletStateChangeException {
		// The platform may call startApp again after pauseApp; only the first call builds the
		// commands, canvas and menu, later calls just unpause.
		if (firstStart) {
			try {
				firstStart=false;
				backCommand = new Command("返回", Command.SCREEN, 1);
				selectCommand= new Command("选择", Command.SCREEN, 1);
				skipCommand= new Command("跳过", Command.SCREEN, 1);
				exitCommand= new Command("退出", Command.SCREEN, 1);
				// Must be set before LevelScreen and GameCanvas are built, since classes such as
				// FallingBlock read the game state through getInstance.
				instance = this;
				this.gameState = new LevelScreen();
				this.canvas = new GameCanvas();
				this.canvas.setFullScreenMode(true);
				// Frame delay read through getDelay, in milliseconds if used as a sleep time.
				this.delay = 40;

				MainMenuScreen mainMenu = new MainMenuScreen(0);
				this.canvas.setScreen(mainMenu);

				Display.getDisplay(this).setCurrent(this.canvas);
				this.gameState.setPaused(false);

				canvas.setCommandListener(this);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			this.gameState.setPaused(false);
		}
	}

	/**
	 * If the _application_ is running, then this is called when the _application_ is
	 * requested to pause the _midlet_.
	 */
	public void pauseApp() {
		this.gameState.setPaused(true);
	}

	/**
	 * Called when the _application_ is to be destroyed. Pauses the game and
	 * releases the canvas, the game state and the singleton instance.
	 */
	public void destroyApp(boolean unconditional) {
		// Clearing the static instance means getInstance returns null afterwards; call this only
		// once.
		MIDletController.getInstance().gameState.setPaused(true);
		MIDletController.getInstance().canvas = null;
		MIDletController.getInstance().gameState = null;
		MIDletController.instance = null;
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Soft commands are mapped by their label text onto key codes, so the labels here must match
	 * those given in startApp.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable == canvas) {
			String label = command.getLabel().trim();
			if (label.equals("选择")) {
				canvas.keyPressed(LevelScreen.KEY_SOFT_RIGHT);
			} else if (label.equals("返回")) {
				canvas.keyPressed(LevelScreen.KEY_SOFT_LEFT);
			} else if (label.equals("跳过")) {
				canvas.keyPressed(LevelScreen.KEY_5);
			} else if (label.equals("退出")) {
				// Exit saves the scores and ends the MIDlet through quit.
				gameState.saveAndQuit();
			}

		}
	}

}
