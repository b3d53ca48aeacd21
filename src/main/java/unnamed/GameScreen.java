/*
 * Runs one level's in-game screen: a worker thread steps the shared level state and requests
 * repaints, while paint draws the map, actors, HUD and whichever overlay the integer state
 * selects. The states are 0 for the opening wipe, 1 for the task panel, 2 for play, 3 for the
 * pause menu, 4 for map mode, 5 for the result panel and 6 for item text. Touches are turned into
 * key codes by hit tests that repeat each overlay's drawing geometry, then sent through pressKey
 * and releaseKey. In states 2 and 4 those keys go to the level object, and in the other states
 * they drive the overlays. setState is the one place that records previousState and rewinds the
 * animation counters shared by all overlays.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint starts the worker thread on first use, and the thread runs until the thread field is
 * replaced or cleared, or until the canvas shows another screen.
 */
public class GameScreen extends MenuScreen  implements Runnable {
	/**
	 * 游戏界面的状态
	 */
	public int state;
	/**
	 * Written only by setState. Resuming from the pause menu returns to this state.
	 */
	private int previousState;
	/**
	 * Eight-step blink counter shared by the hint text and the "按8键" labels. Values 0-3 draw white
	 * and 4-7 draw yellow; each labelled part drawn in a frame advances it once more.
	 */
	public int hintBlink = 0;
	/**
	 * Shared per-state animation counter, zeroed by setState. It is an 8-step blink phase in
	 * states 2 and 4, the slide-in height in state 6, and the 0..6 slide step of the result panel
	 * in state 5.
	 */
	private int animTick = 0;
	/**
	 * Grows from 0 to 6 to scale the pause and task panels open; in state 6 it is the index of the
	 * text page shown. setState resets it to 0.
	 */
	private int popupStep = 0;
	/**
	 * Wrapped text shown by drawMessage in state 6; it is assigned from outside this class.
	 */
	public String[] textLines;
	/**
	 * Item index used to pick the icon cell in drawMessage and the preview shape (1 to 4) in
	 * drawHints.
	 */
	public int selectedItem;
	
	/**
	 * Small proportional font for body text; the bold system font is used for titles and blinking
	 * labels.
	 */
	private Font plainFont ;
	private Font boldFont ;
	/**
	 * Colours as 0xRRGGBB ints.
	 */
	private final int colorWhite = 0xffffff;
	private final int colorHighlight = 0xec7dff;
	/**
	 * menuPadding sets the inset of the pause-menu arrows; drawPauseMenu and buttonAt must use the
	 * same value or taps miss the arrows.
	 */
	private final int menuPadding = 4;
	private final int menuSpacing = 2;

	
	/**
	 * 第一关开场时是否显示任务说明
	 */
	private boolean showTaskPanel;
	public boolean walkerArrived;
	/**
	 * Minimum frame time in milliseconds outside state 0, taken from the controller.
	 */
	public int frameDelay;
	/**
	 * Shared level state: tiles, camera, actors and counters. The worker thread updates it and
	 * paint reads it on the UI thread without locking.
	 */
	private LevelScreen world;
	/**
	 * Cached references to the level's actor arrays; reset re-reads them because the level object
	 * may hold new arrays after a restart.
	 */
	private FallingBlock[] platforms;
	private Actor[] hazards;
	private Player2[] walkers;
	/**
	 * Canvas that hosts this screen; run compares its current screen with this object to decide
	 * when to stop.
	 */
	public GameCanvas canvas;
	//当前级别的线程
	private Thread thread ;
	
	private int frameCount;


	/**
	 * 屏幕空间
	 */
	private int viewX ;
	/**
	 * viewX and viewY are never assigned in this class, so they stay 0 and the culling tests
	 * measure from the camera origin.
	 */
	private int viewY;
	/**
	 * Height in pixels of the play area. The footer image is drawn below it, and touches with y
	 * greater than it are routed to the footer buttons.
	 */
	private int viewHeight;

	/**
	 * 过渡动画的宽度
	 */
	private int transitionWidth;

	
	/**
	 * When set, state 2 draws the key hints at the pointer unless a loss message is counting down.
	 */
	public boolean showHints;
	/**
	 * Pointer position in tile units; drawHints multiplies it by 12 to get pixels.
	 */
	public int pointerX;
	public int pointerY;

	
	/**
	 * Sprite sheet for the HUD: heart, walker icons and a row of 8-px digits. drawHud and
	 * drawNumber draw windows of it through clips.
	 */
	private Image statusBar;
	/**
	 * Row of 30-px item cells; each cell is picked by clipping and shifting the whole image.
	 */
	public Image itemIcons;
	/**
	 * Item cell shown while flashTicks counts down.
	 */
	public int slotIndex;
	public boolean blinkOn;
	/**
	 * While positive, tickStatus counts it down and clears the held item each tick, and drawHud
	 * blinks the slotIndex icon.
	 */
	public int flashTicks;
	/**
	 * Frames left to show the lost-walker banner. The state 2 hints are suppressed while it is
	 * non-zero.
	 */
	public int messageTicks;
	/**
	 * Six pause-menu entries; entries 3 and 4 are rewritten when sound or vibration is toggled.
	 */
	private String[] menuLabels;
	/**
	 * Current pause-menu entry, cycled with wrap-around by pressKey and set back to 0 by reset.
	 */
	private int menuIndex = 0;
	/**
	 * Frames left for the item preview in drawHints; set to 19 when the item text closes.
	 */
	private int hintTicks = 0;

	/**
	 * Reads the shared controller objects, wraps the five item help texts to 92 px, removes the
	 * four standard commands and goes full screen so touches reach the play area. The sound and
	 * vibration labels are set from the saved flags.
	 */
	public GameScreen() {
		super();
		plainFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		world = MIDletController.getInstance().getGameState();
		// Each row is one item's help text, broken into lines no wider than 92 px in the plain
		// font.
		world.messages=new String[][] {
				wrapText("飞翔的猪-骑上它你可以飞一 儿.按7选择魔法道具按5使用",
						plainFont, 92),
					wrapText("桥-把它搭在平台两边跨过悬 崖.按7选择魔法道具按5使用",
							plainFont, 92),
					wrapText("藤条-把它搭在墙上精灵们可 以沿着往上爬.按7选择魔法 道具按5使用",
							plainFont, 92),
					wrapText("唾沫青蛙-带领查克和精灵们 跳起来.按7选择魔法道具按5 使用",
							plainFont, 92),
					wrapText("假南瓜-用它来吓唬精灵们使 他们脱离危险区域.按7选择 魔法道具按5使用",
							plainFont, 92)
					
			};
		canvas = MIDletController.getInstance().getGameCanvas();
		canvas.removeCommand(MIDletController.skipCommand);
		canvas.removeCommand(MIDletController.backCommand);
		canvas.removeCommand(MIDletController.selectCommand);
		canvas.removeCommand(MIDletController.exitCommand);
		canvas.setFullScreenMode(true);
		// Read once here; a later change to the controller's delay is not picked up by this
		// screen.
		frameDelay = MIDletController.getInstance().getDelay();
		viewHeight = 240;
		
		transitionWidth = 240;
	
		this.platforms = world.platforms;
		this.hazards = world.hazards;
		this.walkers = world.walkers;
		// Labels index 0..5 must line up with the switch cases in pressKey's state-3 branch.
		menuLabels = new String[6];
		 menuLabels[0]="恢复游戏";
		 menuLabels[1]="重新开始";
		 menuLabels[2]="关卡地图";
		 menuLabels[3]="声音 开";
		 menuLabels[4]="振动 开";
		 menuLabels[5]="返回菜单";
		if (!LevelScreen.soundOn) {
			menuLabels[3]="声音 关";
		}
		if (!LevelScreen.vibrateOn) {
			menuLabels[4]="振动 关";
		}
		// Images are loaded here and reloaded by drawHud if releaseImages has cleared them.
		loadImages();
	}
	
	
	
	/**
	 * Each image loads only while its field is null, so a repeat call keeps the existing images. A
	 * missing resource is printed and leaves the field null.
	 */
	private void loadImages() {
		try {
			if (statusBar == null)
				statusBar = Image.createImage("/com/ixrodex/j2me/res/magic/status_bar.png");
			if (itemIcons == null)
				itemIcons = Image.createImage("/com/ixrodex/j2me/res/magic/itens_icons.png");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 线程运行
	 */
	public void run() {
		// Stops as soon as another thread is assigned or the field is cleared by stopThread, reset
		// of the field in the menu, or the screen check below. This way a replaced thread ends on
		// its own.
		while (Thread.currentThread() == thread) {

			// Once the canvas shows a different screen, the field is cleared so a later paint or
			// startThread makes a fresh thread.
			if (canvas.getScreen() != this) {
				this.thread = null;
				break;
			}
			long startTime = System.currentTimeMillis();
			// The level is frozen while the item text, the result panel or the pause menu is up;
			// those states still repaint so their animations run.
			if (state != 6 && state != 5 && state != 3) {
				try {
					world.update();
					tickStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			canvas.repaint();

			// Elapsed frame time. The sleep pads each frame to 10 ms during the opening wipe and
			// to frameDelay otherwise. For example, with frameDelay 80 and 30 ms of work, the
			// thread sleeps 50 ms.
			long sleep = System.currentTimeMillis() - startTime;

			if (this.state == 0) {
				if (sleep < 10) {
					try {
						Thread.sleep(10-sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (sleep < this.frameDelay) {
					try {
						Thread.sleep(this.frameDelay - sleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Draws one frame for the current state, then the footer image under the play area. Several
	 * draw methods advance counters, so each repaint also steps those animations.
	 */
	public void paint(Graphics g) {
		
		// Starts the update thread lazily on the first paint, the same way startThread does.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		// Limits drawing to the 240-px-wide play area; every branch below sets its own clips as
		// needed.
		g.setClip(0, 0, 240, viewHeight);
		switch(state) {
		case 3:
			drawMap(g);
			drawWorld(g);
			drawHud(g);
			drawPauseMenu(g);
			drawScrollArrows(g);
			// Held keys are released every frame while a modal overlay or map mode is shown, so
			// the player does not keep moving under it.
			world.player.releaseAll();
			break;
		case 1:
			drawMap(g);
			drawWorld(g);
			drawHud(g);
			drawCollectPanel(g);
			drawScrollArrows(g);
			world.player.releaseAll();
			break;
	
		case 5:
			drawResultPanel(g);
			break;
		case 0:
			drawMap(g);
			drawWorld(g);
			drawTransition(g);
			break;
		case 4:
			world.player.releaseAll();
			drawMap(g);
			drawWorld(g);
			drawHud(g);
			String label = "地图模式";
            int labelX = (240 - boldFont.stringWidth(label)) / 2;
            int labelY = viewHeight / 2;
            // Blinks the map-mode label, four frames white and four frames yellow.
            animTick = (animTick+1) % 8;
            if (animTick<4) {
                g.setColor(colorWhite);
            } else {
                g.setColor(0xfff107);
            }
            g.setFont(boldFont);
            g.drawString(label, labelX, labelY, Graphics.TOP| Graphics.LEFT);
            // The two 11-px clips show the left and right soft-key icons from the same strip; the
            // strip is shifted by 170-225 on the right to show a different cell.
            g.setClip(4, viewHeight-11-4, 11, 11);
            g.drawImage(Assets.iconStrip, 4, viewHeight-11-4, Graphics.TOP | Graphics.LEFT);
            g.setClip(225, viewHeight-11-4, 11, 11);
            g.drawImage(Assets.iconStrip, 170, viewHeight-11-4, Graphics.TOP | Graphics.LEFT);

			break;
		case 2:
			drawMap(g);
			drawWorld(g);
			// Hints are skipped while the lost-walker banner is counting, so the two texts do not
			// overlap.
			if(showHints&&messageTicks==0)
			drawHints(g);
			drawHud(g);
			drawScrollArrows(g);
		
			break;
		case 6:
			drawMessage(g);
			
			 // Shows an 11x5 window of the icon strip in the lower right corner as the prompt to
			 // continue the text.
			 g.setClip(240 - 11, viewHeight-8, 11, 5);
		        g.drawImage(Assets.iconStrip, 240 - 22, viewHeight - 6 - 8, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		};
        
		// 画底部
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		
		
		// Loads shared assets on demand if the footer image is not loaded yet.
		if(Assets.footerImage==null)
	    	Assets.load();
		g.setClip(0, 0, 240, viewHeight+Assets.footerImage.getHeight());
		g.drawImage(Assets.footerImage, 0,  viewHeight, Graphics.TOP | Graphics.LEFT);
		g.setClip(0,0,w,h);
		g.setClip(0, 0, 240, viewHeight);
	}

	/**
	 * Draws the opening wipe: black covers everything right of transitionWidth, and the edge moves
	 * 16 px per frame. The first call after reset sets the width to 4, then it goes 20, 36 and so
	 * on, passing 240 on the 15th step, where it is clamped and the next state is chosen.
	 */
	private void drawTransition(Graphics g) {
		// The check on width 240 tells the first frame of a new wipe apart from the frame that
		// just finished it, because the finishing frame leaves state 0.
		if (state == 0 && transitionWidth == 240) {
			
			transitionWidth = 4;
		} else {
			transitionWidth += 16;
			if (transitionWidth >= 240) {
				transitionWidth = 240;
				// The task panel (state 1) is shown only on entering level 1 with showTaskPanel
				// set; otherwise play starts at once and the camera is updated to the new level.
				if (world.levelIndex == 1 && showTaskPanel) {
					setState(1);
					world.paused = true;
				} else {
					setState(2);
					world.paused = false;
					world.updateCamera();
				}
			}
		}
		g.setColor(0);
		// drawWorld also culls against viewX + transitionWidth, so actors appear as the wipe
		// uncovers them.
		g.fillRect(viewX + transitionWidth, viewY, 240 - transitionWidth, viewHeight);
	}
	/**
	 * Grows the pause panel over six frames to 108x60, centred. For example, at step 3 it is 54x30
	 * at x 93. Text and arrows are drawn only once it reaches full size.
	 */
	private void drawPauseMenu(Graphics g) {
		if (popupStep < 6) {
			popupStep++;
		}
		// buttonAt case 3 repeats this size and position arithmetic to hit-test the arrows and
		// label; both must change together.
		int panelWidth = 108 * popupStep / 6;
		int panelHeight = 60*popupStep/6;
		int panelX = (240 - panelWidth) / 2;
		int panelY = (viewHeight - panelHeight) / 2;
		g.setColor(0x271d80);
		g.drawRect(panelX, panelY, panelWidth, panelHeight);
		
	
		g.setColor(0x000000);
		
		g.fillRect(panelX +1, panelY+1, panelWidth-1
				, panelHeight-1);
		if (popupStep==6) {
			g.setColor(colorWhite);
			g.setFont(boldFont);
			panelY+=menuPadding+4;
			g.drawString("暂停游戏", 120, panelY, Graphics.HCENTER | Graphics.TOP);

			// The menu row sits 8 + bold height + 10 px below the panel top; buttonAt uses the
			// same offset.
			panelY += boldFont.getHeight() + 10;
		
				
			
				g.drawString(menuLabels[menuIndex], (240 - boldFont.stringWidth(menuLabels[menuIndex])) / 2,
						panelY, Graphics.LEFT | Graphics.TOP);
				int arrowSize=11;
			
		
				
		// Each arrow is a 6x11 window into the rotated icon images. The vertical image offsets
		// pick the arrow cell inside each image.
		g.setClip(panelX +menuPadding, panelY, arrowSize-5, arrowSize);
		         g.drawImage(Assets.icons90, panelX +  menuPadding-5, panelY -arrowSize , Graphics.LEFT | Graphics.TOP);

		         g.setClip(panelX + panelWidth- menuPadding-5-1, panelY, arrowSize -5, arrowSize);
		         g.drawImage(Assets.icons270, panelX + panelWidth - menuPadding-5-1, panelY -4*arrowSize , Graphics.LEFT | Graphics.TOP);


		
				
		}
	}
	/**
	 * Grows the task panel over six frames to 122x100. It lists three goals with an icon at the
	 * right of each row, and the per-row clips keep text and icons inside the panel.
	 */
	private void drawCollectPanel(Graphics g) {
		if (popupStep < 6) {
			popupStep++;
		}
		// buttonAt case 1 uses this same size so a tap anywhere on the panel counts as KEY_5.
		int panelWidth = (112 * popupStep) / 6+10;
		int panelHeight = (100*popupStep/6) ;
		int panelX = (240 - panelWidth) / 2;
		int panelY = (viewHeight - panelHeight) / 2;
		// The clips below keep each text row inside the panel.
		g.setColor(0x271d80);
		g.drawRect(panelX, panelY, panelWidth, panelHeight);
		
	
		
		g.setColor(0x000000);
		g.fillRect(panelX +1, panelY+1 , panelWidth-1	, panelHeight-1 );
		if (popupStep==6) {
			g.setColor(colorWhite);
			g.setFont(plainFont);
			panelY+=12;
			g.setClip(panelX,panelY,panelWidth,panelHeight);
		
			g.drawString("收集魔法道具", panelX+4,panelY, Graphics.LEFT | Graphics.TOP);
			int iconSize = 18;
			// The clip is 18 px wide while the image is placed one icon-width further left, so the
			// second 18-px cell of collectIcon shows.
			g.setClip(panelX+panelWidth-iconSize-2, panelY-2, iconSize, iconSize-1);
	         g.drawImage(Assets.collectIcon, panelX +panelWidth-iconSize-2-iconSize, panelY-2 , Graphics.LEFT | Graphics.TOP);

	         
			int lineStep=30;
			panelY+=lineStep;
			iconSize = 12;
			g.setClip(panelX,panelY,panelWidth,panelHeight);
		
			g.drawString("带领精灵们", panelX+4, panelY, Graphics.LEFT | Graphics.TOP);
			
			g.setClip(panelX+panelWidth-iconSize-2, panelY, iconSize, iconSize+2);
	         g.drawImage(Assets.fairyIcon, panelX+panelWidth-iconSize-2 -12*2,   panelY, Graphics.LEFT | Graphics.TOP);
	         
			panelY+=lineStep;
			 iconSize = 24;
			g.setClip(panelX,panelY,panelWidth,panelHeight);
		
			g.drawString("到出口", panelX+4, panelY, Graphics.LEFT | Graphics.TOP);
			g.setClip(panelX + panelWidth - 2 -iconSize, panelY-8, iconSize, iconSize+2);
	        g.drawImage(world.exitImage, panelX + panelWidth - 2 -iconSize, panelY-8 , Graphics.LEFT | Graphics.TOP);

		}
	}
	/**
	 * Bobs the soft-key icons by one pixel, offset by animTick/4. The pause menu and task panel
	 * show only the right-hand icon, which dismisses them.
	 */
	private void drawScrollArrows(Graphics g) {
		animTick = (animTick+1) % 8;
		int x = 240 - 11 - 4;
		int y = viewHeight - 11-2 + (animTick / 4);
		if (state != 3 && state != 1) {
		
			g.setClip(x, y, 11, 5);
			g.drawImage(Assets.iconStrip, x -11, y-6, Graphics.TOP | Graphics.LEFT);
			g.setClip(4, y, 11, 11);
			g.drawImage(Assets.iconStrip, 4, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(x, y, 11, 5);
			g.drawImage(Assets.iconStrip, x -11, y-6, Graphics.TOP | Graphics.LEFT);
		}
	}
	private void drawHints(Graphics g) {
		// Converts the tile pointer to screen pixels. The vertical term uses cameraRow - 1, a
		// one-row offset that drawWorld also applies to the entrance and the exit.
		int x = pointerX*12-world.cameraCol*12-world.cameraSubCol;
		int y = pointerY*12-(world.cameraRow-1)*12-world.cameraSubRow;
		int lx=x;
		int ly=y-30;
		g.setClip(0, 0, 240, viewHeight);
		
		// Each call advances the shared blink counter once, so the two hint lines flash together.
		hintBlink = (hintBlink + 1) % 8;
		
        if (hintBlink < 4)
            g.setColor(colorWhite);
        else
            g.setColor(0xfff107);
		String msg = "按7键-选择魔法道具";
		
        int msgX = (lx - (boldFont.stringWidth(msg)/2));
        int msgY = ly-Assets.iconStrip.getHeight()-boldFont.getHeight()*2   ;
        g.setFont(boldFont);
        g.drawString(msg, msgX, msgY, Graphics.LEFT | Graphics.TOP);
        
        msg = "按5键-使用魔法道具";
		
        msgX = (x - (boldFont.stringWidth(msg) /2));
        msgY = y-30-boldFont.getHeight()-Assets.iconStrip.getHeight() ;
        g.drawString(msg, msgX, msgY, Graphics.LEFT | Graphics.TOP);


		
		x=lx;
		y=ly;
		int arrowWidth = 11;
		int arrowHeight= Assets.iconStrip.getHeight();
		
		x -=arrowWidth / 2;
		y -= arrowHeight;
		g.setClip(x, y, arrowWidth, arrowHeight );
		g.drawImage(Assets.iconStrip, x- arrowWidth*4, y, Graphics.LEFT|Graphics.TOP);
		// The preview is on for phases 0-1 and 4-5 of the 8-step blink and only while hintTicks is
		// positive. hintTicks falls only on those phases, so 19 ticks span about 38 frames.
		if ((hintBlink < 2 || hintBlink > 3 && hintBlink < 6)&&hintTicks>0) {
			
			// 道具预览以提示点本身为基准
			x=lx;
			y=ly+30;
			int bridgeLength = 5;
			int bridgeCell = 13;
			int vineWidth = 12;
			int frogSize = 24;
			int pumpkinSize = 18;
			int vineHeight = 40;
			// Each item's preview is anchored to the pointer. Frog and pumpkin are centred above
			// it one tile up; the vine starts one tile right and two tiles up; the bridge starts
			// five tiles left and one tile up.
			if (selectedItem == 3  ) {
				x-=frogSize/2;	
				y-=frogSize;
				y-=12;		
			} else if(selectedItem==4){
				x-=pumpkinSize/2;	
				y-=pumpkinSize;
				y-=12;					
			}else if(selectedItem==2){
				x+=12 ;
				y-=24;				
			}
			else if(selectedItem==1){
				x-= bridgeLength*12;
				y-=12;			
			}
		hintTicks--;
	
		
		
		
			if (selectedItem == 3  ) {
				
				g.setClip(x, y+1, frogSize, frogSize);
				g.drawImage(Assets.hintFrog, x-(frogSize*2) , y+1, Graphics.LEFT | Graphics.TOP);
			} else if(selectedItem==4){
				g.setClip(x, y, pumpkinSize, pumpkinSize);
				g.drawImage(Assets.hintPumpkin, x   , y, Graphics.LEFT | Graphics.TOP);
			}else if(selectedItem==2){
				g.setClip(x, y, vineWidth, vineHeight);
				g.drawImage(Assets.hintVine, x   , y, Graphics.LEFT | Graphics.TOP);
			}
			else if(selectedItem==1){
				g.setClip(x, y, bridgeLength*bridgeCell, Assets.hintBridge.getHeight());				
				// Five bridge tiles are spaced 12 px apart inside a 65-px clip.
				for (int i = 0; i < bridgeLength; i++)
					g.drawImage(Assets.hintBridge, x + (i * 12), y, Graphics.TOP | Graphics.LEFT);
			}
				
			
		}
		

	}
	/**
	 * Draws the entrance, exit, platforms with their side parts, hazards, walkers and the player,
	 * in that order, so later groups cover earlier ones. Each group is culled against the camera
	 * and converted to screen space by subtracting cameraCol*12 + cameraSubCol and cameraRow*12 +
	 * cameraSubRow.
	 */
	private void drawWorld(Graphics g) {
		g.setClip(0, 0, 240, viewHeight);
		int worldPixelsX = world.cameraCol * 12;
		int worldPixelsY = world.cameraRow * 12;
		// The entrance is culled against the view before drawing; its left and right images are
		// drawn side by side.
		int left = world.entranceX - (world.cameraCol * 12 + world.cameraSubCol);
		int top = world.entranceY - ((world.cameraRow - 1) * 12 + world.cameraSubRow);
		// Culling keeps the entrance while any part of its left image is on screen. The right edge
		// test uses the wipe edge, so it stays hidden until uncovered.
		if (left > (- world.entranceLeftImage.getWidth()) && top > (- world.entranceLeftImage.getHeight()) 
				&& left <= viewX + transitionWidth && top <= viewY + viewHeight) {
			
			g.drawImage(world.entranceLeftImage, left, top, Graphics.TOP | Graphics.LEFT);
			g.drawImage(world.entranceRightImage, left + world.entranceLeftImage.getWidth(), top, Graphics.TOP | Graphics.LEFT);
		}
		// The exit uses fixed 72x48 bounds for culling instead of its image size.
		left = ((world.exitCol  - world.cameraCol) * 12) - world.cameraSubCol;
		top = ((world.exitRow  - world.cameraRow - 1) * 12) - world.cameraSubRow;
		if (left > -72 && top > -48 
				&& left <= viewX+transitionWidth && top <= viewY + viewHeight) {

			g.drawImage(world.exitImage, left ,  top, Graphics.TOP
					| Graphics.LEFT);
		}
		// 绘制平台，橡树，桥，水果，南瓜
		for(int layer = 0; layer < platforms.length; layer++) {
			
			if(platforms[layer] != null && platforms[layer].active) {
				Actor source = platforms[layer];
				AnimatedSprite sprite = source.sprites[source.phase];
				
				int screenX = (source.posX - world.cameraCol * 12 - world.cameraSubCol);
				// A platform is drawn when its sprite overlaps the columns from the camera to the
				// wipe edge and its top lies within the view rows. A tall sprite whose top is
				// above the view is skipped.
				if (((source.posX + platforms[layer].sprites[platforms[layer].phase].getWidth() >  worldPixelsX + viewX)) && 
						(source.posX<= (worldPixelsX + viewX+transitionWidth)) && 
						source.posY >= worldPixelsY + viewY &&
						source.posY <= worldPixelsY + viewY + viewHeight) {
					
					// An actor exactly at the wipe edge is nudged one pixel left; walkers and
					// hazards use the same rule.
					if (source.posX==worldPixelsX + viewX + transitionWidth) {
						screenX-=1;
					}
					
                    int screenY = source.posY - world.cameraRow * 12 - world.cameraSubRow;
                    sprite.setPosition(screenX, screenY);
					sprite.paint(g);
				} 
				// kind 2, 3, 4 and 1 select the block subclass for the cast; a mismatch between
				// kind and the actual class would throw ClassCastException.
				if (platforms[layer].kind == 2) {
					TwinBlock twinBlock = (TwinBlock) platforms[layer];
					// Each live side part is drawn one tile above its stored position, with a
					// blinking "按8键" label 15 px above it while world.showTakeBackHint is set.
					if (twinBlock.leftPart != null && twinBlock.leftPart.touchTicks > 0) {
						screenX = twinBlock.leftPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = twinBlock.leftPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						twinBlock.leftPart.sprites[0].setPosition(screenX, screenY);
						 twinBlock.leftPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
             
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+twinBlock.leftPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
					}
					if (twinBlock.rightPart != null &&  twinBlock.rightPart.touchTicks > 0) {
						screenX = twinBlock.rightPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = twinBlock.rightPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						twinBlock.rightPart.sprites[0].setPosition(screenX, screenY);
						 twinBlock.rightPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
             
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+twinBlock.rightPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
						 
					}
				}else if (platforms[layer].kind == 3) {
					WideBlock wideBlock = (WideBlock) platforms[layer];
					if (wideBlock.leftPart != null && wideBlock.leftPart.touchTicks > 0) {
						screenX = wideBlock.leftPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = wideBlock.leftPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						wideBlock.leftPart.sprites[0].setPosition(screenX, screenY);
						wideBlock.leftPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
             
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+wideBlock.leftPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
					}
					if (wideBlock.rightPart != null && wideBlock.rightPart.touchTicks > 0) {
						screenX = wideBlock.rightPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = wideBlock.rightPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						wideBlock.rightPart.sprites[0].setPosition(screenX, screenY);
						wideBlock.rightPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
             
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+wideBlock.rightPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
						 
					}
				}else if (platforms[layer].kind == 4) {
					DropBlock dropBlock = (DropBlock) platforms[layer];
					if (dropBlock.leftPart != null && dropBlock.leftPart.touchTicks > 0) {
						screenX = dropBlock.leftPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = dropBlock.leftPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						dropBlock.leftPart.sprites[0].setPosition(screenX, screenY);
						dropBlock.leftPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
          
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+dropBlock.leftPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
					}
					if (dropBlock.rightPart != null && dropBlock.rightPart.touchTicks > 0) {
						screenX = dropBlock.rightPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = dropBlock.rightPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						dropBlock.rightPart.sprites[0].setPosition(screenX, screenY);
						dropBlock.rightPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
         
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+dropBlock.rightPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
						 
					}
				}else if (platforms[layer].kind == 1) {
					BarBlock barBlock = (BarBlock) platforms[layer];
					if (barBlock.leftPart != null && barBlock.leftPart.touchTicks > 0) {
						screenX = barBlock.leftPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = barBlock.leftPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						barBlock.leftPart.sprites[0].setPosition(screenX, screenY);
						barBlock.leftPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
            
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+barBlock.leftPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
					}
					if (barBlock.rightPart != null && barBlock.rightPart.touchTicks > 0) {
						screenX = barBlock.rightPart.posX - world.cameraCol * 12 - world.cameraSubCol;
						int screenY = barBlock.rightPart.posY - world.cameraRow * 12 - world.cameraSubRow;
						screenY-=12;
						barBlock.rightPart.sprites[0].setPosition(screenX, screenY);
						barBlock.rightPart.sprites[0].paint(g);
						 if (world.showTakeBackHint) {
							 g.setClip(0, 0, 240, viewHeight);
          
								
								hintBlink = (hintBlink + 1) % 8;
					            if (hintBlink < 4)
					                g.setColor(colorWhite);
					            else
					                g.setColor(0xfff107);
					            
					            
					            g.setFont(plainFont);
					        	g.drawString("按8键", screenX+barBlock.rightPart.sprites[0].getWidth()/2 -plainFont.stringWidth("按8键")/2, screenY-15, Graphics.TOP | Graphics.LEFT);
								
						 }
						 
					}
				}
				
				
				// 画魔法墙
				if (platforms[layer].kind == 1 && platforms[layer].state == 2 && 
						platforms[layer].phase!=3) {
					BarBlock barBlock = (BarBlock) platforms[layer];
					int posX = barBlock.posX - world.cameraCol * 12 - world.cameraSubCol;
					int posY = barBlock.posY - world.cameraRow * 12 - world.cameraSubRow;
					g.setClip(0, 0, 240, viewHeight);
					// The bar's middle tiles are painted every 12 px, and tiles from 240 px onward
					// are skipped. Odd tiles show the sprite three frames further on, then four
					// more advances follow, so the shared sprite ends seven frames further on per
					// odd tile.
					for(int m = 1; m < barBlock.length-1; m ++) {
						posX+=12;
						if(posX < 240) {
							if(m % 2 == 0) {
								sprite.setPosition(posX, posY);
								sprite.paint(g);
							} else {				
								sprite.setPosition(posX, posY);
								sprite.nextFrame();
								sprite.nextFrame();
								sprite.nextFrame();
								sprite.paint(g);
								sprite.nextFrame();
								sprite.nextFrame();
								sprite.nextFrame();
								sprite.nextFrame();
							}
						}	
					}	
					// The last tile of the bar uses the sprite's frame as it stands after the
					// loop.
					posX+=12;
					if(posX < 240) {
						sprite.setPosition(posX, posY);
						sprite.paint(g);
					}		
				}
				
				
			}
		}
		// 绘制陷阱
		for (int i = 0; i < hazards.length; i++) {
			
			g.setClip(0, 0, 240, viewHeight);
			if ((hazards[i] != null) && (hazards[i].active) ) {
				Actor actor = hazards[i];
				AnimatedSprite spr = actor.sprites[actor.phase];
				
				// The left bound lets a hazard count as visible while its sprite box may still
				// reach the view. Unlike platforms, the test is inclusive (>=).
				if ((actor.posX + spr.getWidth() >= worldPixelsX + viewX - spr.bounds.left-spr.bounds.width) && 
						(actor.posX <= worldPixelsX + viewX+transitionWidth) && 
						actor.posY >= worldPixelsY + viewY &&
						actor.posY <= worldPixelsY + viewY + viewHeight) {
					// Drawing a hazard marks it seen; this side effect happens for every hazard
					// inside the view.
					actor.seen = true;
					int posX = actor.posX - world.cameraCol * 12 - world.cameraSubCol;
					if (actor.posX==worldPixelsX + viewX + transitionWidth ) {
						posX-=1;
						
					}
                    int posY = actor.posY - world.cameraRow * 12 - world.cameraSubRow;
                    spr.setPosition(posX, posY);
					spr.paint(g);
					
				}
			}
		}
		// 画人走造型
		for(int i=0;i<walkers.length;i++) {
			if (walkers[i] == null || !walkers[i].active) {
				continue;
			}

			g.setClip(0, 0, 240, viewHeight);
			Player2 actor = walkers[i];
			AnimatedSprite spr = actor.sprites[actor.phase ];
			
			// Walkers outside the view are skipped with the same bounds as hazards. A walker that
			// has reached the goal passes the test but is not painted.
			if (actor.posX < worldPixelsX + viewX - spr.bounds.left-spr.bounds.width ||
					actor.posX > worldPixelsX + viewX + transitionWidth ||
					actor.posY < worldPixelsY + viewY ||
					actor.posY > worldPixelsY + viewY + viewHeight ) {
				continue;
			}
			int posX = actor.posX - world.cameraCol * 12 - world.cameraSubCol;
			if (actor.posX==worldPixelsX + viewX + transitionWidth) {
				posX-=1;
			}
			int posY = actor.posY - world.cameraRow * 12 - world.cameraSubRow;
			if (!walkers[i].atGoal) {
				spr.setPosition(posX, posY);
				spr.paint(g);
			}
			
		}
		// 画查克造型
			try {
				g.setClip(0, 0, 240, viewHeight);
				if ( (world.player != null) &&
						(world.player.active) ) {
					Actor actor = world.player;
					AnimatedSprite spr = actor.sprites[actor.phase];
					
					// The player has no top bound, so it is still drawn when above the view; the
					// try block keeps a bad sprite phase from stopping the frame.
					if ((actor.posX < worldPixelsX + viewX - spr.bounds.width-spr.bounds.left ) || 
					(actor.posX > worldPixelsX + viewX + transitionWidth ) ||
					((actor.posY > worldPixelsY + viewY + viewHeight) )) {
					} else {
						int posX = actor.posX - world.cameraCol * 12 - world.cameraSubCol;
	                    int posY = actor.posY - world.cameraRow * 12 - world.cameraSubRow;
	                    spr.setPosition(posX, posY);
						spr.paint(g);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			  }

                g.setClip(0, 0, 240, viewHeight);
	}


	/**
	 * Draws lives, the saved and remaining walker counters, the item slot and the loss banner.
	 * Images are reloaded first if releaseImages cleared them, since states 1-4 all call this.
	 */
	public void drawHud(Graphics g) {
		if (world == null) {
			world = MIDletController.getInstance().getGameState();
		}
		if (itemIcons == null || statusBar == null) {

			loadImages();
		}

		// health
		g.setClip(1, 1, 20, 20);
		g.drawImage(statusBar, 1, 1, Graphics.TOP | Graphics.LEFT);
		// Up to three hearts are drawn 12 px apart from the same sheet; lives above 3 still show
		// three.
		if (world.player.lives > 0) {
			g.setClip(20, 2, 13, 15);
			g.drawImage(statusBar, 0, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (world.player.lives > 1) {
			g.setClip(32, 2, 13, 15);
			g.drawImage(statusBar, 12, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (world.player.lives > 2) {
			g.setClip(44, 2, 13, 15);
			g.drawImage(statusBar, 24, 2, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x4000b1);
		g.setClip(71, 4, 23, 11);
		g.fillRect(71, 4, 23, 11);

		g.setClip(61, 2, 16, 16);
		g.drawImage(statusBar, 18, 2, Graphics.TOP | Graphics.LEFT);
		// Shows the saved count as one digit in a purple box. drawNumber draws one glyph, so only
		// values 0-9 have their own cell.
		drawNumber(world.savedCount, 76, 5, g);

		g.setClip(83, 3, 7, 11);
		g.drawImage(statusBar, 24, 3, Graphics.TOP | Graphics.LEFT);
		// Shows how many of the five walkers are not lost yet.
		drawNumber(5-world.lostCount, 89, 5, g);

		// selected magic item
		g.setClip(210, 0, 30, 29);
		// The slot image sits at 210-240, and shifting the strip picks a cell. For example, index
		// 2 draws at 150, so strip pixels 60-90 (the third cell) show. While flashing, the icon
		// alternates with the cell at strip 180-210.
		if (flashTicks > 0) {
			if (blinkOn) {
				g.drawImage(itemIcons, 240 - ((slotIndex + 1) * 30), 0, Graphics.TOP | Graphics.LEFT);
				if (slotIndex >= 0 && slotIndex < world.player.collected.length) {
					drawNumber(world.player.collected[slotIndex], 240 - 11, itemIcons.getHeight() - 15, g);
				}
			} else {
				g.drawImage(itemIcons, 30, 0, Graphics.TOP | Graphics.LEFT);
			}
		} else if (world.player.heldItem == -1) {
			// With no held item, drawing at 60 shows strip pixels 150-180.
			g.drawImage(itemIcons, 60, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(itemIcons, 240 - ((world.player.heldItem + 1) * 30), 0, Graphics.TOP | Graphics.LEFT);
			if (world.player.heldItem >= 0 && world.player.heldItem < world.player.collected.length) {
				drawNumber(world.player.collected[world.player.heldItem], 240 - 11, itemIcons.getHeight() - 15, g);
			}
		}
		g.setClip(0,0,240,viewHeight);
		// The loss banner uses animTick, which drawScrollArrows also advances in states 2-4. Two
		// steps per frame mean a faster blink.
		if (messageTicks > 0) {
            String label = "你已经失去了一个精灵！";
            int labelX = (240 - boldFont.stringWidth(label)) / 2;
            int labelY = viewHeight / 2;
            animTick = (animTick+1) % 8;
            if (animTick<4) {
                g.setColor(colorWhite);
            } else {
                g.setColor(0xfff107);
            }
            g.setFont(boldFont);
            g.drawString(label, labelX, labelY, Graphics.TOP| Graphics.LEFT);
        }
	}

	/**
	 * Shows one 8x9 digit from the status sheet; digit n starts at sheet x 20 + 8n and y 16. For
	 * example, 3 draws the sheet at x - 44 so pixels 44-52 show.
	 */
	private void drawNumber(int value, int x, int y, Graphics g) {
		g.setClip(x, y, 8, 9);
		g.drawImage(statusBar, x - 20 - (value * 8), y - 16, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Slides the text window up from the bottom in thirds of its height, then shows the item icon
	 * and one page of textLines. The page is chosen by popupStep, which pressKey advances.
	 */
	private void drawMessage(Graphics g) {
		int windowHeight = itemIcons.getHeight()+4;

		// animTick grows until it is at least the window height. For a 34-px window, the step is
		// 11: 11, 22, 33, 44. The last step can go slightly past the height.
		if(animTick < windowHeight) {
			animTick += (windowHeight) / 3;	
		} 
		
		int windowX = 0;
		int windowY = viewHeight - animTick;
		
		g.fillRect(windowX, windowY, 240, viewHeight);
		
		windowX += 4;
		windowY += 2;
		g.setClip(windowX, windowY, 30, itemIcons.getHeight());
		g.drawImage(itemIcons, windowX - (selectedItem * 30), windowY, Graphics.TOP | Graphics.LEFT);
		
		g.setClip(0, 0, 240, viewHeight);
		windowX += 34;
		
		g.setColor(colorWhite);
		g.setFont(plainFont);
		int lineHeight = plainFont.getHeight()+2;
		// Lines per page is the window height divided by the line height, rounded down. The page
		// starts at popupStep * lines, and the same formula in pressKey decides when the text has
		// ended.
		int lines = windowHeight / lineHeight;
		int i = (popupStep) * lines;
		for(int j = 0; j < lines; j++) {
			if (j + i < textLines.length) {
				g.drawString(textLines[j + i], windowX, windowY + j * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * Fills the backdrop, draws the level background, then every tile cell around the camera with
	 * a value from 0 to 99, plus the bonus tiles. tiles is indexed as [column][row] here.
	 */
	public void drawMap(Graphics g) {
		int layerWidth = world.tiles[0].length * 12;
		int layerHeight = world.tiles.length * 12;
		g.setColor(0x271d80);
		g.fillRect(0, 0,240, viewHeight);
		Assets.drawBackground(world.levelIndex, world.cameraCol, world.cameraRow, g);
		// Negative camera offset in pixels; each tile is clipped to its own 12x12 cell.
		int sx = -(world.cameraCol * 12 + world.cameraSubCol);
		int sy = -(world.cameraRow * 12 + world.cameraSubRow);
		if(Assets.tileset != null) {
			// Covers 22 columns and viewHeight/12 + 2 rows from the camera, one extra cell each
			// way, so partly scrolled edge cells are drawn.
			for(int i = world.cameraCol; (i <= world.cameraCol + 20 + 1) && i < world.tiles.length; i++) {
				for(int j = world.cameraRow; (j <= world.cameraRow + (viewHeight / 12) + 1) && j < world.tiles[0].length; j++) {
					if(world.tiles[i][j] >= 0 && world.tiles[i][j] < 100) {
						g.setClip(i * 12 + sx, j * 12 + sy, 12, 12);
						// The tileset is shifted so that cell value*12 of it lands under the clip.
						// For example, value 5 at column i places the image 5 tiles left of the
						// cell.
						g.drawImage(Assets.tileset, (i - world.tiles[i][j]) * 12 + sx, j * 12 + sy, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			for(int i = 0; i < world.bonuses.length; i++) {
				Bonus bonus = world.bonuses[i];
				if(bonus.col >= world.cameraCol && bonus.col <= world.cameraCol + 20 && bonus.row >= world.cameraRow && bonus.row <= world.cameraRow + (viewHeight / 12)) {
					g.setClip(bonus.col * 12 + sx, bonus.row * 12 + sy, 12, 12);
					g.drawImage(Assets.tileset, (bonus.col - bonus.tileValue) * 12 + sx, bonus.row * 12 + sy, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	/**
	 * Slides in the end-of-level panel over six frames. A win (at least one walker saved and lives
	 * left) comes from the left with a score line; otherwise it comes from the right.
	 */
	public void drawResultPanel(Graphics g) {
		String[] labels = null;
		if (animTick < 6) {
			animTick++;
		}
		int height;
		int px;
		int py;
		if (world.savedCount != 0 && world.player.lives > 0) {
			height =  boldFont.getHeight() + 3 * plainFont.getHeight() + 24;
	
			// At step 3 the win panel is at x -120 and the loss panel at x 120; both reach x 0 at
			// step 6.
			px = ((240) * animTick / 6)-240;
            py = (viewHeight - (height * animTick / 6));
			labels = new String[4];
			labels[0] = "\u5173\u5361\u901a\u8fc7";
			labels[1] = "\u79ef\u5206 "+world.levelPercent+" %";
			labels[2] = "按5键";
			labels[3] = "继续";
		} else {

			height =  boldFont.getHeight() + 2 * plainFont.getHeight() + 20;

			px = (240 - (((240) * animTick / 6)));
            py = (viewHeight - (height * animTick / 6));
		 	labels = new String[3];
		 	labels[0] = "你失败了";
			labels[1] = "按5键";
			labels[2] = "继续";
		}
		g.fillRect(px, py, 240, viewHeight);
		
		int baseY = py;
        int baseX = px;
        baseY += 6;
		g.setFont(boldFont);
		g.setColor(colorHighlight);
		g.drawString(labels[0],baseX+ (240 - boldFont.stringWidth(labels[0])) / 2, baseY , Graphics.TOP| Graphics.LEFT);
		baseY += boldFont.getHeight() + 4;
		
		for (int i = 1; i < labels.length; i++) {
	        g.setFont(plainFont);
	       

	        g.setColor(colorWhite);
	        g.drawString(labels[i],baseX+ (240 - plainFont.stringWidth(labels[i]))/2, baseY + ((i - 1) * boldFont.getHeight() ), Graphics.TOP | Graphics.LEFT);
	    }
		
	}

	/**
	 * Called once per update tick from run, it runs down the item flash and the loss banner.
	 */
	public void tickStatus() {
		if (flashTicks > 0) {
			flashTicks--;
			world.player.heldItem = -1;
		}

		// When flashTicks is 0, the modulo test passes on every tick, so blinkOn flips on every
		// tick once a flash ends.
		if (flashTicks % 5 == 0) {
			blinkOn = !blinkOn;
		}
		
		if(messageTicks > 0) {
			messageTicks--;
		}
	}

	public void setPointer(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Taps below the play area use the footer buttons from MenuScreen; other taps go through this
	 * class's buttonAt. The result is stored in selected so that pointerUp releases the same key.
	 */
	public MenuScreen pointerDown(int x, int y) {
		if (y > viewHeight) {		//**判断点击底部菜单区域
			selected = super.buttonAt(x, y);
			return pressKey(selected);
		} else {					//**点击的游戏区域
			selected = buttonAt(x, y);
			return pressKey(selected);
		}
	}

	public MenuScreen pointerUp(int x, int y) {
		// Lifting the touch releases the key chosen on touch-down.
		return releaseKey(selected);
	}

	/**
	 * Maps a touch in the play area to a key code for the current state, or -100 when nothing is
	 * hit. The rectangles must match what paint draws for that state and frame.
	 */
	public int buttonAt(int x, int y) {
		int result = -100;
		int personWidth = 14;////人的宽度
		int personHeight = 16;//////////人的高度
		// Uses the player's on-screen sprite position as set by the last drawWorld, not its world
		// position.
		int personX =  world.player.sprites[world.player.phase].getX();
		int personY =  world.player.sprites[world.player.phase].getY();
		switch (state) {
		case 1:
			int collectWidth = (112 * popupStep) / 6 + 10;
			int collectHeight = (100 * popupStep) / 6;
			// Uses the same size formula as drawCollectPanel, so while the panel is growing the
			// hit area is also smaller.
			if (inRect(x, y, (240 - collectWidth) / 2, (viewHeight - collectHeight) / 2, collectWidth, collectHeight)) {
				result = LevelScreen.KEY_5;
			} else if (inRect(x, y, 226, viewHeight - 12, 11, 11)) {
				result = LevelScreen.KEY_SOFT_RIGHT;
			}
			break;
		case 2:
		case 4:		//地图模式下
			if (inRect(x, y, 0, viewHeight - 12, 11, 11)) {
				result = LevelScreen.KEY_SOFT_LEFT;
			} else if (inRect(x, y, 240 - 11 - 3, viewHeight - 12, 11, 11)) {
				result = LevelScreen.KEY_SOFT_RIGHT;
			} else if (inRect(x, y, 215, 0, 25, 25)) {
				result = LevelScreen.KEY_9;
			} else if(x >= personX) {
				if(y >= personY) {
					if(x - personX <= personWidth && y - personY <= personHeight)
						result = LevelScreen.KEY_5;
					else if(x - personX <= personWidth && y - personY > personHeight)
						result = LevelScreen.KEY_8;
					else if(x > personX + personWidth)
						result = LevelScreen.KEY_6;
				} else {
					if(x - personX <= personWidth)
						result = LevelScreen.KEY_2;
					else
						result = LevelScreen.KEY_3;
				}
				
			} else {
				// Left of the player: level with it gives KEY_4 and above gives KEY_1. A tap below
				// the 16-px height gives no key.
				if(y >= personY) {
					if(y - personY <= personHeight)
						result = LevelScreen.KEY_4;
				} else {
					result = LevelScreen.KEY_1;
				}
			}
			break;
		case 3:
			 int panelWidth = (108 * popupStep) / 6;
			 int panelHeight = (60 * popupStep) / 6;
		   
		      
		        int panelX = (240 - panelWidth) / 2;
		        int panelY = (viewHeight - panelHeight) / 2;
		        
		        // Same 8 + bold height + 10 offset as drawPauseMenu, with 8 equal to menuPadding +
		        // 4.
		        panelY += 8;			//**标题区域高度
		        panelY += boldFont.getHeight() + 10;
				
				int arrowSize=11;
			                
			                if (inRect(x, y, 240 - 11 - 3, viewHeight - 12, 11, 11)) {
							result = LevelScreen.KEY_SOFT_RIGHT;
			                } else if (inRect(x, y, panelX +menuPadding, panelY, arrowSize  -5, arrowSize)) {
							   result = LevelScreen.KEY_4;
			                } else if (inRect(x, y, panelX + panelWidth- menuPadding-5-1, panelY, arrowSize -5, arrowSize)) {
				              result = LevelScreen.KEY_6;
			                } 

					else if (inRect(x, y,(240 - boldFont.stringWidth(menuLabels[menuIndex])) / 2,
						panelY ,boldFont.stringWidth(menuLabels[menuIndex]), boldFont.getHeight())) {
					result = LevelScreen.KEY_5;
				}
			break;
		case 5:

				// This repeats drawResultPanel's slide geometry and, like it, advances animTick,
				// so a hit test also moves the slide one step.
				if (animTick < 6) {
					animTick++;
				}
				 int height=0;
				 int posX=0;
				 int  posY=0;
			if (world.savedCount != 0 && world.player.lives > 0) {
				
				height = boldFont.getHeight() + 3 * plainFont.getHeight() + 24;

				posX = ((240 ) * animTick / 6)-240;
				 posY = viewHeight - (height * animTick / 6);

			
			} else {
			
				height = boldFont.getHeight() + 2 * plainFont.getHeight() + 20;

				 posX = (240 - ((((240 )* animTick / 6))));
				 posY = viewHeight - (height * animTick / 6);

			}
			if(inRect(x, y, posX, posY, 240, height)){
				result = LevelScreen.KEY_5;
			}
			
			break;
		case 6:
			// In the text state, a tap on the visible slid-up window continues.
			if(y >= viewHeight-animTick && y < viewHeight){
				result = LevelScreen.KEY_5;
			}
			break;
		}
		return result;
	}

	/**
	 * Sends key codes to the level while playing or in map mode. Otherwise it drives the current
	 * overlay. It returns a new screen when the menu leaves this one, or otherwise whatever the
	 * level returns, and null in all other cases.
	 */
	public MenuScreen pressKey(int keyCode) {
		if (state == 2 || state == 4) {
			return world.onKeyPressed(keyCode);
		}
		
		if (state == 6) {
			if (keyCode == LevelScreen.KEY_5 || keyCode == LevelScreen.KEY_SOFT_RIGHT|| keyCode == LevelScreen.KEY_8 || keyCode ==LevelScreen.KEY_DOWN || keyCode ==LevelScreen.KEY_FIRE) {
				world.player.releaseAll();
				int windowHeight = itemIcons.getHeight()+4;
				int lineHeight = plainFont.getHeight()+2;
				int lines = windowHeight / lineHeight;
				// Checks whether the next page would start past the last line. For example, with 2
				// lines per page and 5 lines of text, pages 0, 1 and 2 show, and the key press on
				// page 2 returns to play.
				if ( ((popupStep+1) * lines) >= textLines.length) {
					// 文本显示完了
					setState(2);
					// Starts the item preview countdown used by drawHints.
					hintTicks = 19;
					world.resetHints();
				} else {
					popupStep++;
				}
			} 
			
		}else if(state == 5){
			if (keyCode == LevelScreen.KEY_5 || keyCode == LevelScreen.KEY_FIRE) {
				return world.continueOrRetry();
			}
		} else if (state == 3) {
			if(keyCode == LevelScreen.KEY_4 || keyCode == LevelScreen.KEY_LEFT) {
				// Adds length - 1 before the modulo, so moving left from entry 0 wraps to entry 5
				// without going negative.
				menuIndex = (menuIndex + menuLabels.length - 1) 
						% menuLabels.length;
			} else if (keyCode == LevelScreen.KEY_6 || keyCode == LevelScreen.KEY_RIGHT) {
				menuIndex = (menuIndex + 1) 
						% menuLabels.length;

			} else if (keyCode == LevelScreen.KEY_5 || keyCode == LevelScreen.KEY_SOFT_RIGHT || keyCode==LevelScreen.KEY_FIRE) {
				switch(menuIndex) {
				
				case 0:
					world.paused = false;
					// Resuming into map mode keeps the level paused there; setState then restores
					// the saved state.
					if(previousState==4) {
						world.paused = true;
					}
					setState(previousState);
					break;
				case 1:
					try {
						world.restartLevel();
					} catch (IOException e) {
						MIDletController.getInstance().quit();
					}
					break;
				case 2:
					// Leaving for the level map turns full-screen mode off before the new screen
					// is returned.
					LevelScreen2.loadMode=1;
					canvas.setFullScreenMode(false);
					return new LevelScreen2();
				case 3:
					LevelScreen.soundOn = !LevelScreen.soundOn;
					if (LevelScreen.soundOn) {
						menuLabels[3]="声音 开";
					} else {
						menuLabels[3]="声音 关";
					}
					HighScores.getInstance().save();
					break;
				case 4:
					LevelScreen.vibrateOn = !LevelScreen.vibrateOn;
					if (LevelScreen.vibrateOn) {
						menuLabels[4]="振动 开";
					} else {
						menuLabels[4]="振动 关";
					}
					HighScores.getInstance().save();
					break;
				case 5:
					// Clearing the thread field ends run's loop; state -1 makes paint's switch
					// draw nothing until the new screen takes over.
					thread=null;
					state = -1;
					Assets.unload(world);
					releaseImages();
				    world.game = null;
					return new MainMenuScreen(1);
				}
			}
		} else if(state == 1) {
			// Closing the task panel clears showTaskPanel, so later wipes on level 1 go straight
			// to play until reset sets it again.
			if(keyCode == LevelScreen.KEY_5 || keyCode == LevelScreen.KEY_SOFT_RIGHT || keyCode==LevelScreen.KEY_FIRE) {
				world.paused = false;
				setState(2);
				showTaskPanel = false;
			}
		}
		return null;
	}

	/**
	 * Releases go to the level only while playing or in map mode, so a press made elsewhere gets
	 * no release there.
	 */
	public MenuScreen releaseKey(int keyCode) {
		if (state == 2 || state == 4) {
			world.onKeyReleased(keyCode);
		}

		return null;
	}

	/**
	 * run notices the cleared field on its next loop check and exits after the frame in progress.
	 */
	public void stopThread() {
		this.thread = null;
	}

	/**
	 * Prepares the screen for a fresh level: state 0 so the wipe starts over, new actor arrays,
	 * item text messages 1-4 to show again, hints off and the menu back on its first entry.
	 */
	public void reset() {
		walkerArrived = false;
		state = 0;
		frameCount = 0;
		
		this.platforms = world.platforms;
		this.hazards = world.hazards;
		this.walkers = world.walkers;
		
		// Reset re-arms the first-pickup messages of items 1-4 and the task panel for the level-1
		// opening.
		world.itemMessagePending[1] =true;
		world.itemMessagePending[2] =true;
		world.itemMessagePending[3] =true;
		world.itemMessagePending[4] =true;
		showTaskPanel = true;
		
		world.hintTimer=0;
		showHints = false;
		
		menuIndex = 0;
	
	}

	/**
	 * Does nothing if a thread is already set; a thread that has stopped on its own has already
	 * cleared the field in run.
	 */
	public void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Every state change rewinds the shared animTick and popupStep and clears the loss banner, so
	 * each overlay opens from its first frame.
	 */
	public void setState(int st) {
		previousState = state;
		state = st;
		animTick = 0;
		popupStep = 0;
		messageTicks = 0;
	}

	public int getState() {
		return state;
	}
	/**
	 * Nothing happens when the screen is deactivated.
	 */
	public void deactivate() {
	}

	/**
	 * Drops the HUD images and asks for garbage collection; drawHud and the constructor reload
	 * them through loadImages.
	 */
	void releaseImages() {
		statusBar = null;
		itemIcons = null;
		System.gc();
	}
}
