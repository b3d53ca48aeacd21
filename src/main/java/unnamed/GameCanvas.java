package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that is responsible for forwarding input and rendering the current
 * screen's state.
 */
public class GameCanvas extends Canvas {

	/**
	 * MenuScreen being rendered
	 */
	private MenuScreen screen;

	/**
	 * Last exception that occured
	 */
	private Exception lastError;

	private int lastKeyCode = -100;

	private boolean running = false;

	public GameCanvas() {

	}

	/**
	 * Draws through the current screen. With no screen, fills white and prints the last paint
	 * error's message.
	 */
	public void paint(Graphics g) {
		if (this.screen != null) {
			try {

				this.screen.paint(g);
			} catch (Exception ex) {
				ex.printStackTrace();
				this.lastError = ex;
			}
		} else {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			if (this.lastError != null){
				if (this.lastError.getMessage() != null){
			System.out.println("Exception DEBUG: " + this.lastError.getMessage());
				}
			}
		}
	}

	/**
	 * Key releases go to releaseKey and presses go to pressKey; a non-null result replaces the
	 * screen.
	 */
	public void keyReleased(int keyCode) {
		if (this.screen != null) {
			MenuScreen ret = this.screen.releaseKey(keyCode);
			if (ret != null) {
				this.setScreen(ret);
			}
		}
	}

	public void keyPressed(int keyCode) {
		if (this.screen != null) {
			MenuScreen ret = this.screen.pressKey(keyCode);
			if (ret != null) {
				this.setScreen(ret);
			}
		}
	}

	/**
	 * Deactivates the old screen before switching so it can release its resources.
	 */
	public void setScreen(MenuScreen scr) {
		if (this.screen != null) {
			this.screen.deactivate();
		}
		this.screen = scr;
		System.gc();
		this.repaint();
	}

	public MenuScreen getScreen() {
		return this.screen;
	}

	public void pointerPressed(int x, int y) {
		if (this.screen != null) {
			MenuScreen ret = this.screen.pointerDown(x, y);
			if (ret != null) {
				this.setScreen(ret);
			}
		}
	}

	/**
	 * Pointer release is sent to pointerUp.
	 */
	public void pointerReleased(int x, int y) {
		if (this.screen != null) {
			MenuScreen ret = this.screen.pointerUp(x, y);
			if (ret != null) {
				this.setScreen(ret);
			}
		}
	}

	/**
	 * Removes all commands that were added to this canvas
	 */
	public void clearCommands() {
		this.removeCommand(MIDletController.exitCommand);
		this.removeCommand(MIDletController.skipCommand);
		this.removeCommand(MIDletController.backCommand);
		this.removeCommand(MIDletController.selectCommand);
	}

}
