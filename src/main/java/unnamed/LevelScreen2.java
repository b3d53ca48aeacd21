/*
 * Runs the level-selection screen: paint draws the background, the title, the chosen level, its
 * saved score and two arrow icons, and starts a repaint thread on first use. Key and pointer input
 * move currentLevel, go back, or arm loading. Loading is a handshake: pressKey sets loading, paint
 * then draws the loading text and sets loadReady, and run sees loadReady, calls host.loadLevel and
 * deactivates. Once deactivate has nulled saveData, paint draws nothing.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 关卡选择
public class LevelScreen2 extends MenuScreen implements Runnable {

	/**
	 * Shared across instances; run() keeps looping only while this still points at its own thread,
	 * so nulling it in deactivate() stops the loop.
	 */
	private static Thread thread;
	private Font font;
	/**
	 * Static, so the chosen level survives between instances of this screen.
	 */
	public static int currentLevel = 1;
	public static int screenHeight = 240;
	/**
	 * Picks the back target in pressKey: 0 builds a main menu, 1 returns to host.game, and any
	 * other value returns null.
	 */
	public static int loadMode;
	private LevelScreen host;
	private HighScores saveData;
	private boolean loading;// 加载标记01
	/**
	 * Set only by paint after the loading text has been drawn, so run loads only once that text
	 * has been shown.
	 */
	private boolean loadReady;// 加载标记02
	private GameCanvas canvas;
	/**
	 * Holds the last four digit keys, oldest first.
	 */
	private StringBuffer cheatBuffer = new StringBuffer("0000");

	public LevelScreen2() {

		this.host = MIDletController.getInstance().getGameState();
		this.saveData = HighScores.getInstance();
		this.canvas = MIDletController.getInstance().getGameCanvas();
		// Removing before adding leaves back and select registered once each, and exit removed.
		this.canvas.removeCommand(MIDletController.exitCommand);
		this.canvas.removeCommand(MIDletController.backCommand);
		this.canvas.removeCommand(MIDletController.selectCommand);
		this.canvas.addCommand(MIDletController.backCommand);
		this.canvas.addCommand(MIDletController.selectCommand);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	private int frame;
	public void paint(Graphics g) {
		// 资源已释放时直接返回
		if (saveData == null) {
			return;
		}

		// The first paint starts the thread; after deactivate nulls it, paint has already returned
		// early.
		if (thread == null) { // 如果线程未启动
			// 启动
			thread = new Thread(this);
			thread.start();
		}

		// 画背景
		Assets.drawBackground(1, 0, 0, g);
		
		try {
			// 关卡选择界面
			drawLevelSelect(g);


			if (loading) { // 如果标记已经为true
				// 显示装载中
				g.setColor(0xffffff);
				g.setFont(font);
				// Centred on a 240-pixel-wide screen, 2 pixels above the bottom edge.
				g.drawString("\u88c5\u8f7d\u4e2d...", (240 - g.getFont().stringWidth("\u88c5\u8f7d\u4e2d...")) / 2, screenHeight - font.getHeight() - 2, Graphics.TOP
						| Graphics.LEFT);
				loadReady = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 关卡选择界面
	private void drawLevelSelect(Graphics g) {
		Image image = null;
		int x = 170 / 2;//85
		// With screenHeight 240, h is 60, so the three rows end at 60, 120 and 180 minus the font
		// height.
		int h = screenHeight / 4;
		int arrowSize = 11;
		// 设置裁剪区域为整个屏幕
		g.setClip(0, 0, 240, screenHeight);
		g.setColor(0xffffff);
		g.setFont(font);
		// 画字符串“选择关卡”，位于高度的1/4处
		g.drawString("\u9009\u62e9\u5173\u5361", (240 - font.stringWidth("\u9009\u62e9\u5173\u5361")) / 2, h - font.getHeight(), Graphics.TOP | Graphics.LEFT);
		// 更下面的区域显示“关卡 数字”
		String s = "\u5173\u5361 " + currentLevel;
		g.drawString(s, (240 - font.stringWidth(s)) / 2, 2 * h - font.getHeight(), Graphics.TOP | Graphics.LEFT);

		int score = saveData.getScore(currentLevel);
		// A score of -1 is shown as 0.
		if (score == -1)
			score = 0;
		// 最下面的区域显示积分，格式为“积分 数字%”
		s = "\u79ef\u5206 " + score + "%";
		g.drawString(s, (240 - font.stringWidth(s)) / 2, 3 * h - font.getHeight(), Graphics.TOP | Graphics.LEFT);

		// 显示左右箭头
		g.setClip(x - arrowSize, 2 * h - font.getHeight(), arrowSize - 5, arrowSize);
		g.drawImage(Assets.icons90, x - arrowSize - 5, 2 * h - arrowSize - font.getHeight(), Graphics.TOP | Graphics.LEFT);

		g.setClip(x + 70 + 5, 2 * h - font.getHeight(), arrowSize - 5, arrowSize);
		// Drawn 44 pixels above the clip, so rows 44 to 54 of this icon show through.
		g.drawImage(Assets.icons270, x + 70 + 5, 2 * h - arrowSize * 4 - font.getHeight(), Graphics.TOP
				| Graphics.LEFT);

		frame = (frame + 1) % 4;

		g.setColor(255, 0, 0);
		g.setClip(0, 0, 240, screenHeight);
		if (saveData == null) {
			return;
		}
	}// drawLevelSelect() end

	public MenuScreen pointerDown(int x, int y) {
		selected = buttonAt(x, y);
		return pressKey(selected);
	}

	public MenuScreen pointerUp(int x, int y) {
		return releaseKey(this.selected);
	}

	// 根据x、y判断触屏位置
	public int buttonAt(int x, int y) {
		// -100 means no region was hit.
		int ret = -100;
		int x2 = 170 / 2;
		int h = screenHeight / 4;
		int arrowSize = 11;

		// These rectangles match the arrow clips in drawLevelSelect; the strip between them acts
		// as confirm.
		if (inRect(x, y, x2 - arrowSize, 2 * h - font.getHeight(), arrowSize - 5, arrowSize)) {
			ret = LevelScreen.KEY_4;
		} else if (inRect(x, y, x2 + 70 + 5, 2 * h - font.getHeight(), arrowSize - 5, arrowSize)) {
			ret = LevelScreen.KEY_6;
		} else if (inRect(x, y, x2 + 10, 2 * h - font.getHeight(), 60, font.getHeight())) {
			ret = LevelScreen.KEY_5;
		}
		return ret;
	}

	public MenuScreen pressKey(int key) {
		// All input is ignored while a load is pending.
		if (loading) {
			return null;
		}

		// 左软键：返回上一界面
		if (key == LevelScreen.KEY_SOFT_LEFT) {
			MenuScreen curScreen = null;
			switch (loadMode) {
				case 0:
					curScreen = new MainMenuScreen(2);
					break;
				case 1:
					host.game.releaseImages();
					host.game.canvas.setFullScreenMode(true);
					curScreen = host.game;
					break;
			}
			deactivate();
			return curScreen;
		}

		// 关卡号的变化
		if (key == LevelScreen.KEY_6 || key == LevelScreen.KEY_RIGHT) {
			// Forward wraps to level 1 once the current level has no score or is level 9.
			if (hasNextLevel()) {
				currentLevel++;
			} else {
				currentLevel = 1;
			}
		} else if (key == LevelScreen.KEY_4 || key == LevelScreen.KEY_LEFT) {
			if (currentLevel > 1) {
				currentLevel--;
			} else {
				// Backward from level 1 jumps to the level that firstEmptySlot returns.
				currentLevel = saveData.firstEmptySlot();
			}
		}

		// 确认：开始加载所选关卡
		if (key == LevelScreen.KEY_5 || key == LevelScreen.KEY_SOFT_RIGHT || key == LevelScreen.KEY_FIRE) {
			// Confirming level 1 opens a main menu screen instead of loading.
			if (currentLevel == 1) {// 第1关跳转到菜单界面
				return new MainMenuScreen(5);
			}

			// Blocks all further input and makes paint show the loading text, which in turn arms
			// loadReady.
			loading = true;

			return null;
		}

		// 数字键作弊码：输入6736后，所有未解锁的关卡积分设为0
		if (key >= '0' && key <= '9') {
			// Drops the oldest digit and appends the new one; key - 48 turns '6' (54) into 6, so
			// the keys 6, 7, 3, 6 give "6736".
			cheatBuffer.deleteCharAt(0);
			cheatBuffer.insert(3, key - 48);
			if (cheatBuffer.toString().equals("6736")) {
				int[] buf = this.saveData.getScores();
				// Scores are 0-based in the array but 1-based in setScore.
				for (int i = 1; i <= 9; i++) {
					if (buf[i - 1] < 0) {
						this.saveData.setScore(i, 0);
					}
				}
			}
		}
		return null;
	}

	// 是否还有下一个关卡
	private boolean hasNextLevel() {
		return saveData.getScore(currentLevel) >= 0 && currentLevel < 9;
	}

	public MenuScreen releaseKey(int keyCode) {
		return null;
	}

	public void run() {
		long start;
		long sleepTime;
		int delay = MIDletController.getInstance().getDelay() * 4;
		// Ends once deactivate nulls the shared thread.
		while (Thread.currentThread() == thread && MIDletController.getInstance() != null) {
			MIDletController.getInstance().getGameCanvas().repaint();

			// Until loadReady is set, each pass repaints and sleeps about delay milliseconds.
			if (!loadReady) {
				start = System.currentTimeMillis();
				sleepTime = System.currentTimeMillis() - start;
				if (sleepTime < delay) {
					try {
						Thread.sleep(delay - sleepTime);
					} catch (InterruptedException ie) {
					}
				}
				continue;
			} else {
				try {
					host.loadLevel(currentLevel);

				} catch (IOException e) {
					e.printStackTrace();
					// A failed load saves and quits.
					host.saveAndQuit();
				}
			}
			// Whether or not the load succeeded, the screen deactivates and the thread ends.
			deactivate();
			return;
		}
	}

	public void deactivate() {
		thread = null;
		loading = false;
		loadReady = false;
		host = null;
		saveData = null;
		font = null;
		cheatBuffer = null;
	}

}
