/*
 * Runs the game's front end (splash, loading bar, logo pause, menu, help, credits, intro story and
 * ending story), all drawn by paint from one state number and one shared progress counter. A
 * thread started in the constructor first cycles splash images on a 200 ms tick until showLogo
 * clears, then repaints about every 50 ms until running is false, so each paint call is also one
 * animation step. Key and touch handlers move selectedItem or progress, or call setState, which
 * resets progress and textLines, swaps soft-key commands and loads or frees images. What progress
 * counts depends on the state.
 */
package unnamed;

import com.ixrodex.j2me.gfc.MIDletController;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Front-end screen driven by a state number: 0 is the splash and loading bar, 1 the logo pause, 2
 * the main menu, 3 help, 4 credits, 5 the intro story, and 6 the ending story. Its own thread
 * repaints the canvas; paint advances state.
 */
public class MainMenuScreen extends MenuScreen implements Runnable {

	/**
	 * Layout height in pixels used by every draw and hit test; the width is written as 240
	 * throughout instead of being stored.
	 */
	public static int screenHeight = 240;

	/**
	 * Read by the run thread's splash loop and cleared by pointerDown or pressKey, so any input
	 * during the splash ends it before its ten ticks.
	 */
	private boolean showLogo = true;
	private int logoFrame = 0;
	private Image splashImage;
	
	private int state = 0;
	
	private boolean running;
	
	private Image splashLogo, copyright;
	private Image meantimeLogo;
	private Font boldFont, bodyFont;
	private final int rowGap = 4;
	private LevelScreen world;
	/**
	 * Loading steps 0..10 in state 0, frame count in state 1, index of the first visible line in
	 * states 3 and 4, and y of the first story line in states 5 and 6.
	 */
	private int progress = 0;
	
	private String[] textLines;
	private Image[] icons;
	/**
	 * One pair per help icon: [0] is the clip width in pixels and [1] how far the image is shifted
	 * left so the wanted frame of a strip lands at the indent.
	 */
	private int iconOffsets[][];
	
	private String[] menuItems;
	private int selectedItem = 0;
	
	private GameCanvas canvas;

	/**
	 * Only starting states 2 and 5 set soft-key commands here; any other starting state keeps
	 * whatever commands the canvas already has.
	 */
	public MainMenuScreen(int state) {
		
		this.state = state;
		world = MIDletController.getInstance().getGameState();
		canvas = MIDletController.getInstance().getGameCanvas();
		canvas.setFullScreenMode(false);
		
		if(this.state == 2) {
			canvas.removeCommand(MIDletController.exitCommand);
			canvas.removeCommand(MIDletController.backCommand);
			canvas.removeCommand(MIDletController.selectCommand);
			canvas.addCommand(MIDletController.exitCommand);
			canvas.addCommand(MIDletController.selectCommand);
		} else if(this.state == 5) {
			canvas.removeCommand(MIDletController.exitCommand);
			canvas.removeCommand(MIDletController.backCommand);
			canvas.removeCommand(MIDletController.selectCommand);
			canvas.addCommand(MIDletController.skipCommand);
		}
		
		menuItems = new String[6];
		menuItems[0] = "\u5f00\u59cb\u6e38\u620f";
		menuItems[1] = "\u58f0\u97f3 \u5f00";
		menuItems[2] = "\u632f\u52a8 \u5f00";
		menuItems[3] = "\u6e05\u9664\u8bb0\u5f55";
		menuItems[4] = "\u64cd\u4f5c\u8bf4\u660e";
		menuItems[5] = "\u5173\u4e8e";
		
		// The labels of items 1 and 2 are picked from the static sound and vibration flags, so
		// they match the stored settings when the screen opens.
		if (!LevelScreen.soundOn) { 
			menuItems[1] = "\u58f0\u97f3 \u5173";
		} 
		if (!LevelScreen.vibrateOn) { 
			menuItems[2] = "\u632f\u52a8 \u5173";
		}
		
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// These medium-size fonts replace the small ones assigned just above, so all text and all
		// row spacing use medium size.
		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		// running must be true before the thread starts, otherwise its frame loop would end as
		// soon as the splash finished.
		running = true;
		new Thread(this).start();
		
		if(state == 5 || state == 6) {
			// Story text starts below the bottom of the screen and scrolls up
			progress = screenHeight;
		} else {
			progress = 0;
			loadImages();
		}

		// Loaded whatever the starting state, including the story states that skip loadImages; the
		// null check avoids a second load.
		try {
			if(meantimeLogo == null) { meantimeLogo = Image.createImage("/com/ixrodex/j2me/res/magic/meantime_logo.png"); }
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Method for loading images used on the menu screens.  
	 * Once they have been displayed once they can be released.
	 */
	public void loadImages() {
		// Each image loads only while its field is null, so repeated calls from setState cost
		// nothing once loaded and reload only what releaseImages dropped. The three Assets strips
		// are static. An IOException stops the images after it in this block from loading.
		try {
			if (splashLogo == null) { splashLogo = Image.createImage("/com/ixrodex/j2me/res/magic/splash_logo.png"); }
			if (copyright == null) { copyright = Image.createImage("/com/ixrodex/j2me/res/magic/copyright.png"); };
			if (meantimeLogo == null) { meantimeLogo = Image.createImage("/com/ixrodex/j2me/res/magic/meantime_logo.png"); }
			if (Assets.iconStrip == null) { Assets.iconStrip = Image.createImage("/com/ixrodex/j2me/res/magic/icons.png"); }
			if (Assets.icons90 == null) { Assets.icons90= Image.createImage("/com/ixrodex/j2me/res/magic/icons_90.png"); }
			if (Assets.icons270 == null) { Assets.icons270= Image.createImage("/com/ixrodex/j2me/res/magic/icons_270.png"); }
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Runs on the run thread through serviceRepaints. Besides drawing it advances progress and may
	 * call setState, so every call is one tick of the current state. It clears to black first.
	 */
	public void paint(Graphics g) {
		
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, screenHeight);
		
		switch (state) {
			case 0:
				
				// Between the run thread's loads splashImage can be null; the NullPointerException
				// that getWidth then throws is caught below, leaving the white-free black frame.
				if(showLogo) {
					try {
						int width = 240;
						int height = screenHeight;
						int splashWidth = splashImage.getWidth();
						int splashHeight = splashImage.getHeight();
						
						// Clear the screen
						g.setColor(0xFFFFFF);
						g.fillRect(0, 0, width, height);
						
						// Draw the image centred on the background
						g.drawImage(splashImage, (width - splashWidth) / 2, (height - splashHeight) / 2, Graphics.TOP | Graphics.LEFT);
					} catch (RuntimeException rte) {
						// Do nothing, haven't been able to draw the image
					}
				} else {
				
					int width = 60;
					int height = 4;
					
					// Heavy loading is spread over frames: menu images at step 6 and Assets.load
					// at step 10, so the bar is partly drawn before each pause.
					switch(progress) {
						case 6 : 
							// Load main menu assets
							loadImages();
							break;
						case 10 : 
							Assets.load();
							break;
					}
					
					// The colour is still black from the clear at the top of paint, so this only
					// repaints the background behind the logo; for a height of 240 the logo's
					// bottom edge sits at y 160.
					g.fillRect(0, 0, 240, screenHeight + 80);
					g.drawImage(meantimeLogo, 240/2, (screenHeight + 80)/2, Graphics.HCENTER | Graphics.BOTTOM);

					g.setColor(0xEE6C19);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.drawString("\u88c5\u8f7d\u4e2d...", 240 / 2, screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawRect((240 - width) / 2, screenHeight - 15, width, height);
					// The fill width is progress * 6 px (60 / 10); for example step 4 fills 24 of
					// the 60 px, and step 10 fills the bar.
					g.fillRect((240 - width) / 2, screenHeight - 15, progress * (width / 10), height);
					
					if(progress < 10) {
						progress++;
						// Keep incrementing until at full value (10)
					} else {
						// Full bar moves on to the logo pause, and the theme starts only when
						// sound is enabled.
						setState(1);
						if(LevelScreen.soundOn) { world.sound.playGameTheme(); };
					}
					
				}
				break;
			case 1:
				Assets.drawBackground(1, 0, 0, g);
				drawLogo(g);
				// setState reset progress to 0, so the logo pause lasts ten paints, about half a
				// second at the 50 ms frame rate.
				progress++;
				if(progress == 10) { setState(2); }
				break;
			case 2:
				Assets.drawBackground(1, 0, 0, g);
				drawLogo(g);
				
				g.setClip(0, 0, 240, screenHeight);
				g.setColor(0xFFFFFF);
				g.setFont(boldFont);
				

				// The selected row is drawn in red and the colour is set back to white so later
				// rows stay white.
				for (int i = 0; i < menuItems.length; i++) {
					if(i == selectedItem) {
						g.setColor(0xC80000);
						// Row y = splash logo height + 10 + i * (bold height + rowGap + 2).
						// pointerUp and buttonAt repeat this same formula for hit testing, so
						// all three places must change together.
						g.drawString(menuItems[i], (240 - boldFont.stringWidth(menuItems[i])) / 2, splashLogo.getHeight() + 10 + i * (boldFont.getHeight() + rowGap + 2), Graphics.TOP | Graphics.LEFT);
						g.setColor(0xFFFFFF);
					} else {
						g.drawString(menuItems[i], (240 - boldFont.stringWidth(menuItems[i])) / 2, splashLogo.getHeight() + 10 + i * (boldFont.getHeight() + rowGap + 2), Graphics.TOP | Graphics.LEFT);
					}
				}
				
				break;
			case 3:
				// Help lines and icons are built on the first paint and discarded when soft-left
				// returns to the menu, so each visit rebuilds them.
				if(textLines == null) { initHelpText(); }
				Assets.drawBackground(1, 0, 0, g);
				drawHelpText(textLines, g);
				break;
			case 4:
				Assets.drawBackground(1, 0, 0, g);
				drawScrollingText(CreditsText.credits, true, g);
				break;
			case 5: 
				if(textLines == null) { 
					// Wrapped once, to 240 - 2 * 4 = 232 px, then kept until setState clears
					// textLines.
					textLines = MenuScreen.wrapText(
						"\u67e5\u514b\u662f\u9b54\u6cd5\u4ff1\u4e50\u90e8\u91cc\u4e00\u4e2a\u7b28\u62d9\u72e1 \u733e\u7684\u5b66\u5f92\u7537\u5deb.\u6bcf\u6b21\u8bd5\u7740\u65bd\u5c55\u9b54 \u6cd5\u540e,\u5176\u4ed6\u7684\u7537\u5deb\u90fd\u5632\u7b11\u4ed6.\u6700\u8fd1 ,\u9b54\u6cd5\u4ff1\u4e50\u90e8\u7684\u524d\u4e3b\u4eba,\u53db\u5f92\u53f2\u767e \u62c9\u6293\u8d70\u4e86\u5bf9\u9b54\u529b\u6062\u590d\u81f3\u5173\u91cd\u8981\u7684 \u7cbe\u7075\u4eec,\u738b\u56fd\u7684\u9b54\u6cd5\u6b63\u5728\u4e00\u5929\u4e00 \u5929\u7684\u6d88\u9000.", bodyFont,
							240 - 2 * rowGap
					);
				}

				// The intro scrolls up 2 px per frame from screenHeight. The game starts once the
				// bottom of the text, progress + lines * (body height + rowGap), is at or above y
				// 15. With 10 lines and a 16 px body font that is progress <= -185, reached after
				// 213 frames from 240.
				progress = progress - 2;
				if(progress + textLines.length * (bodyFont.getHeight() + rowGap) <= 15) {
					enterGame();
				} else {
					Assets.drawBackground(1, 0, 0, g);
					drawTextLines(textLines, true, g);
				}
				
				break;
				
			case 6:
				if(textLines == null) { 
					// world.allWalkersSaved picks which of the two ending texts is wrapped.
					if(world.allWalkersSaved) {
						// Every walker of every level saved
						textLines = MenuScreen.wrapText(
								"\u592a\u68d2\u4e86,\u5c0f\u67e5\u514b!\u4f60\u7684\u52c7\u6c14\u4ee4\u6bcf\u4e2a \u4eba\u90fd\u5f88\u5403\u60ca!\u6240\u6709\u7684\u7cbe\u7075\u90fd\u83b7\u6551 \u4e86,\u738b\u56fd\u91cc\u7684\u9b54\u6cd5\u90fd\u5b8c\u5168\u6062\u590d\u4e86 .\u4f60\u5c06\u5728\u9b54\u6cd5\u4ff1\u4e50\u90e8\u91cc\u63d0\u9ad8\u4e00\u4e2a \u7ea7\u522b\u5e76\u5c06\u63a5\u53d7\u5230\u59d4\u5458\u4f1a\u7684\u6700\u9ad8\u5609 \u8d4f\u4e00\u9876\u9b54\u6cd5\u5e3d.", bodyFont,
								240 - 2 * rowGap
						);
					} else {
						// Some walkers lost
						textLines = MenuScreen.wrapText(
								"\u5f88\u597d,\u5c0f\u67e5\u514b!\u4f60\u5f88\u52c7\u6562.\u867d\u7136\u6709 \u4e9b\u7cbe\u7075\u4e0d\u89c1\u4e86,\u4f46\u662f\u4e00\u90e8\u5206\u9b54\u6cd5 \u5df2\u7ecf\u6062\u590d\u4e86.\u4f5c\u4e3a\u5956\u8d4f,\u4f60\u5c06\u5728\u9b54 \u6cd5\u4ff1\u4e50\u90e8\u63d0\u9ad8\u4e00\u4e2a\u7b49\u7ea7.", bodyFont,
								240 - 2 * rowGap
						);
					}
				}

				// The ending scrolls 1 px per frame, half the intro's speed, and then goes back
				// through the logo pause to the menu.
				progress--;
				if(progress + textLines.length * (bodyFont.getHeight() + rowGap) <= 15) {
					setState(1);
				} else {
					Assets.drawBackground(1, 0, 0, g);
					drawTextLines(textLines, true, g);
				}
				break;
		}
		
	}

	/**
	 * Stops the repaint loop and loads level 1. A click on the skip label arrives both as the
	 * command and as a touch, on two threads, so only the first call that finds the loop running
	 * loads the level.
	 */
	private void enterGame() {
		synchronized(this) {
			if(!running) {
				return;
			}
			running = false;
		}
		// The level loads outside the lock; clearing running already ends the run thread's loop,
		// so this screen stops repainting. If loading fails the game saves and quits.
		try {
			world.loadLevel(1);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			world.saveAndQuit();
		}
	}
	
	private void drawLogo(Graphics g) {
		g.setClip(0, 0, 240, screenHeight);
		int x = 240 / 2;
		g.drawImage(splashLogo, x - 5, 4, Graphics.HCENTER | Graphics.TOP);
		
		int y = screenHeight - copyright.getHeight() - 2;
		g.drawImage(copyright, x, y, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * progress is the index of the first visible line and is clamped here, so pressKey can move it
	 * without bounds checks. linesShowing counts rows between the two arrow bands: height 240, a
	 * 20 px strip and a 16 px bold font give (240 - 44) / 20 = 9 rows. Rows are spaced by the bold
	 * font height but drawn in bodyFont, centred vertically.
	 */
	public void drawScrollingText(String[] lines, boolean center, Graphics g) {
		int indent = 6;
		
		int arrowHeight = Assets.iconStrip.getHeight() + 2;
		int linesShowing = (screenHeight - arrowHeight * 2) / (boldFont.getHeight() + rowGap);
		
		if(progress < 0) {
			progress = 0;
		} else if(progress + linesShowing > lines.length) {
			progress = lines.length - linesShowing;
		}
		
		g.setClip(0, 0, 240, screenHeight);
		g.setFont(bodyFont);
		g.setColor(0xFFFFFF);
		for(int i = progress, j = 0; i < lines.length && i < progress + linesShowing; i++, j++) {
			int x = indent;
			if(center) {
				x = 1 + (240 - bodyFont.stringWidth(lines[i])) / 2;
			}
			int start = (screenHeight - linesShowing * (boldFont.getHeight() + rowGap)) / 2;
			g.drawString(lines[i], x, start + j * (boldFont.getHeight() + rowGap), Graphics.TOP | Graphics.LEFT);
		}
		
		if(progress > 0) {
			// Draw arrow to say there is more text to move up to. 
			g.setClip(240/2 - 6, 7, 11, Assets.iconStrip.getHeight() - 5);
			g.drawImage(
					Assets.iconStrip, 240/2 - 6 - 44, 2, Graphics.TOP | Graphics.LEFT
			);
		}
		
		if(progress + linesShowing < lines.length) {
			
			g.setClip(240/2 - 6, screenHeight - 11 - 2, 11, Assets.iconStrip.getHeight() - 5);
			g.drawImage(
					Assets.iconStrip, 240/2 - 6 - 11, screenHeight - 11 - 2, Graphics.TOP | Graphics.LEFT);
			
		}
	}
	
	public void drawHelpText(String[] lines, Graphics g) {
		int topY = 0, indent = 4;
		topY = Assets.iconStrip.getHeight() + 2;
		indent = 4;
		int actionStart = 23;
		
		int linesShowing = (screenHeight - topY * 2) / (boldFont.getHeight() + rowGap);
		
		if(progress < 0) {
			progress = 0;
		} else if(progress + linesShowing > lines.length) {
			progress = lines.length - linesShowing;
		}
		
		g.setClip(0, 0, 240, screenHeight);
		g.setFont(bodyFont);
		g.setColor(0xFFFFFF);
		for(int i = progress, j = 0; i < lines.length && i < progress + linesShowing; i++, j++) {
			int start = (screenHeight - linesShowing * (boldFont.getHeight() + rowGap)) / 2;
			int y = start + j * (boldFont.getHeight() + rowGap);
			int x = indent;
			
			if(i >= actionStart) {
				x += 28;
				
				int iconIndex = 0;
				
				if(lines[i-1] == "") {
					// Draw icon next to text
					for(int k = actionStart; k < i && iconIndex < icons.length; k++) {
						if(lines[k] == "") {
							iconIndex++;
						}
					}
					
					// Clip width and left shift come from iconOffsets; for icon 0 that is a 12 px
					// window starting 24 px into the image.
					g.setClip(indent, y, iconOffsets[iconIndex][0], icons[iconIndex].getHeight());
					
					g.drawImage(icons[iconIndex], indent - iconOffsets[iconIndex][1], y, Graphics.TOP | Graphics.LEFT);
				}
				
			}
			
			// The clip is reset before the text so the icon's narrow clip does not cut off the
			// line.
			g.setClip(0, 0, 240, screenHeight);
			g.drawString(lines[i], x, start + j * (boldFont.getHeight() + rowGap), Graphics.TOP | Graphics.LEFT);
		}
		
		if(progress != 0) {
			// Draw arrow to say there is more text to move up to. 
			g.setClip(240/2 - 6, 7, 11, Assets.iconStrip.getHeight() - 5);
			g.drawImage(
					Assets.iconStrip, 240/2 - 6 - 44, 2, Graphics.TOP | Graphics.LEFT
			);
		}
		
		if(progress + linesShowing < lines.length) {
			
			g.setClip(240/2 - 6, screenHeight - 11 - 2, 11, Assets.iconStrip.getHeight() - 5);
			g.drawImage(
					Assets.iconStrip, 240/2 - 6 - 11, screenHeight - 11 - 2, Graphics.TOP | Graphics.LEFT);
			
		}
	}
	
	/**
	 * Fills 58 fixed lines: story 0-9, controls 11-19, and the legend from 23, where each entry
	 * starts right after an empty line. drawHelpText counts those empty lines to pick an icon, so
	 * adding or removing an empty line past 23 shifts every following icon. Assets.setup runs
	 * before the Assets icon fields and world.exitImage are read.
	 */
	private void initHelpText() {
		textLines = new String[58];

	    textLines[0] = "\u4f60\u7684\u4efb\u52a1\u662f\u89e3\u6551\u6240\u6709\u7684\u7cbe\u7075";
	    textLines[1] = "\u4ed6\u4eec\u88ab\u53db\u5f92\u7537\u5deb\u53f2\u767e\u62c9\u6293\u8d70";
	    textLines[2] = "\u4e86. \u4f60\u5fc5\u987b\u4f7f\u7528\u7279\u522b\u7684\u9b54\u6cd5";
	    textLines[3] = "\u9053\u5177\u628a\u7cbe\u7075\u4eec, \u5b89\u5168\u7684\u5e26\u5230";
	    textLines[4] = "\u5927\u95e8\u5c0f\u5fc3, \u5728\u8def\u4e0a\u4f60\u4f1a\u78b0\u5230";
	    textLines[5] = "\u90aa\u6076\u7684\u5357\u74dc\u5934,\u6d88\u706d\u6389\u5b83\u4eec,";
	    textLines[6] = "\u5e76\u4e14\u4e3a\u7cbe\u7075\u4eec\u94fa\u8bbe\u597d\u9053\u8def, ";
	    textLines[7] = "\u4f7f\u4ed6\u4eec\u80fd\u591f\u65b9\u4fbf\u7684\u901a\u8fc7\u5404\u79cd";
	    textLines[8] = "\u969c\u788d,\u5230\u8fbe\u5927\u95e8,\u8fd9\u6837\u4f60\u5c31\u53ef\u4ee5";
	    textLines[9] = "\u8fdb\u5165\u4e0b\u4e00\u5173.";
	    textLines[10] = "";
	    textLines[11] = "\u64cd\u4f5c:";
	    textLines[12] = "\u5de6-4\u952e,\u5bfc\u822a\u4e0a\u952e,\u70b9\u51fb\u73a9\u5bb6\u5de6\u8fb9";
	    textLines[13] = "\u53f3-6\u952e,\u5bfc\u822a\u4e0b\u952e,\u70b9\u51fb\u73a9\u5bb6\u53f3\u8fb9";
	    textLines[14] = "\u8df3-1\uff0c2\uff0c3\u952e,\u5de6\u4fa7\u4e0a\u952e,\u70b9\u51fb\u73a9";
	    textLines[15] = "     \u5bb6\u7684\u5de6\u4e0a\u65b9,\u6b63\u4e0a\u65b9,\u53f3\u4e0a\u65b9";
	    textLines[16] = "\u9009\u62e9\u9053\u5177-7\u952e,9\u952e,\u70b9\u51fb\u5c4f\u5e55";
	    textLines[17] = "                  \u53f3\u4e0a\u89d2\u7684\u56fe\u6807";
	    textLines[18] = "\u4f7f\u7528\u9053\u5177-5\u952e,\u70b9\u51fb\u73a9\u5bb6";
	    textLines[19] = "\u56de\u6536\u9053\u5177-8\u952e,\u70b9\u51fb\u73a9\u5bb6\u6b63\u4e0b\u65b9";
	    textLines[20] = "";
	    textLines[21] = "\u9b54\u6cd5\u9053\u5177:";
	    textLines[22] = "";
	    textLines[23] = "\u7cbe\u7075- ";
	    textLines[24] = "\u5b89\u5168\u4fdd\u62a4\u4ed6\u4eec";
	    textLines[25] = "\u5e76\u5e26\u5230\u5927\u95e8.";
	    textLines[26] = "";
	    textLines[27] = "\u5357\u74dc\u5934- \u5c0f\u5fc3\uff01";
	    textLines[28] = "\u6740\u6389\u4ed6\u4eec";
	    textLines[29] = "\u5426\u5219\u4ed6\u4eec\u4f1a";
	    textLines[30] = "\u8981\u4f60\u7684\u547d\uff01";
	    textLines[31] = "";
	    textLines[32] = "\u5927\u95e8- \u8fd9\u662f";
	    textLines[33] = "\u901a\u5f80\u4e0b\u4e00\u4e2a\u5173\u5361";
	    textLines[34] = "\u7684\u51fa\u53e3.";
	    textLines[35] = "";
	    textLines[36] = "\u7f8a\u76ae\u7eb8-";
	    textLines[37] = "\u6536\u96c6\u5b83\u4eec\u4f5c\u4e3a";
	    textLines[38] = "\u7279\u6b8a\u9053\u5177\u4f7f\u7528.";
	    textLines[39] = "";
	    textLines[40] = "\u732a- \u4f60\u53ef\u4ee5\u9a91";
	    textLines[41] = "\u7740\u5b83\u98de.";
	    textLines[42] = "";
	    textLines[43] = "\u9752\u86d9- \u7528\u5b83";
	    textLines[44] = "\u628a\u67e5\u514b\u548c";
	    textLines[45] = "\u7cbe\u7075\u4eec\u8df3\u5230";
	    textLines[46] = "\u66f4\u9ad8\u7684\u5730\u65b9.";
	    textLines[47] = "";
	    textLines[48] = "\u5047\u5357\u74dc -";
	    textLines[49] = "\u7528\u5b83\u5413\u552c";
	    textLines[50] = "\u7cbe\u7075\u4eec.";
	    textLines[51] = "";
	    textLines[52] = "\u6865- \u7528\u5b83";
	    textLines[53] = "\u6765\u8de8\u8fc7";
	    textLines[54] = "\u60ac\u5d16.";
	    textLines[55] = "";
	    textLines[56] = "\u85e4\u6761- \u5b83\u4eec\u5e2e\u52a9";
	    textLines[57] = "\u7cbe\u7075\u4eec\u6500\u767b\u5899\u58c1";
	    
	    Assets.setup(world);
	    
	    int count = 9;
	    
	    icons = new Image[count];
	    icons[0] = Assets.icon0;
	    icons[1] = Assets.icon1;
	    icons[2] = world.exitImage;
	    icons[3] = Assets.icon3;
	    icons[4] = Assets.icon4;
	    icons[5] = Assets.icon5;
	    icons[6] = Assets.icon6;
	    icons[7] = Assets.icon7;
	    icons[8] = Assets.icon8;
	    
	    // Dimensions the box and offset required to get the icon from the icon strip
	    iconOffsets = new int[count][2];
	    
	    iconOffsets[0][0] = 12;
	    iconOffsets[0][1] = 24;
	    
	    iconOffsets[1][0] = 17;
	    iconOffsets[1][1] = 0;
	    
	    iconOffsets[2][0] = 24;
	    iconOffsets[2][1] = 0;
	    
	    iconOffsets[3][0] = 18;
	    iconOffsets[3][1] = 18;
	    
	    iconOffsets[4][0] = 27;
	    iconOffsets[4][1] = 0;
	    
	    iconOffsets[5][0] = 24;
	    iconOffsets[5][1] = 0;
	    
	    iconOffsets[6][0] = 18;
	    iconOffsets[6][1] = 0;
	    
	    iconOffsets[7][0] = 13;
	    iconOffsets[7][1] = 0;
	    
	    iconOffsets[8][0] = 12;
	    iconOffsets[8][1] = 0;
	}

	public void drawTextLines(String[] lines, boolean center, Graphics g) {
		int topY = 10;
		g.setClip(0, 0 + topY, 240, screenHeight - topY);
		g.setColor(0xFFFFFF);
		g.setFont(bodyFont);
		for(int i = 0; i < lines.length; i++) {
			int x = 4;
			if(center) {
				x = (240 - bodyFont.stringWidth(lines[i])) / 2;
			}
			int y = progress + i * (bodyFont.getHeight() + rowGap);
			if(y + bodyFont.getHeight() >= topY && y <= screenHeight - topY) {
				g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Maps the touch through buttonAt and handles it as a key press. On the menu buttonAt returns
	 * -100 but moves selectedItem, so touching down only highlights a row, and pointerUp activates
	 * it.
	 */
	public MenuScreen pointerDown(int x, int y) {
		
		if(showLogo) {
			showLogo = false;
		}
		
		selected = buttonAt(x, y);
		return pressKey(selected);
	}
	
	/**
	 * The pending key is saved first because the loop below overwrites selected.
	 */
	public MenuScreen pointerUp(int x, int y) {
		int result = selected;
		
		if(state == 2) {
			for (int i = 0; i < menuItems.length; i++) {
				// Lifting the touch over a menu row selects it and activates it immediately, as if
				// KEY_5 were pressed.
				if(inRect(x, y, (240 - boldFont.stringWidth(menuItems[i])) / 2, splashLogo.getHeight() + 10 + i * (boldFont.getHeight() + rowGap + 2), boldFont.stringWidth(menuItems[i]), boldFont.getHeight())) {
					selectedItem = i;
					selected = LevelScreen.KEY_5;
					return pressKey(selected);
				}
			}
		}
		
		return releaseKey(result);
	}
		
	/**
	 * -100 means no key. The arrow hit boxes start at x 114 (240 / 2 - 6) and are 11 px wide,
	 * matching the clips in the draw methods.
	 */
	public int buttonAt(int x, int y) {
		int result = -100;
		
		switch(state) {
			case 2:
				for (int i = 0; i < menuItems.length; i++) {
					if(inRect(x, y, (240 - boldFont.stringWidth(menuItems[i])) / 2, splashLogo.getHeight() + 10 + i * (boldFont.getHeight() + rowGap + 2), boldFont.stringWidth(menuItems[i]), boldFont.getHeight())) {
						selectedItem = i;
					}
				}
				
				break;
			case 3: case 4:
				// The break skips the down-arrow test, so a touch that hits both boxes counts as
				// up.
				if(inRect(x, y, 114 , 2, 11, Assets.iconStrip.getHeight())) {
					result = LevelScreen.KEY_2;
					break;
				}
				if(inRect(x, y, 114 , screenHeight - 11 - 2, 11, Assets.iconStrip.getHeight() - 5)) {
					result = LevelScreen.KEY_8;
				}
				break;
			case 5 :
				// During the intro any touch counts as skip.
				result = LevelScreen.KEY_5;
				break;
		}
		
		return result;
	}
	
	/**
	 * Returns the next screen, or null to stay on this one. Menu navigation wraps: left from item
	 * 0 goes to item 5, right from item 5 goes to item 0.
	 */
	public MenuScreen pressKey(int key) {
		MenuScreen result = null;
		
		if(showLogo) {
			showLogo = false;
		}
		
		switch(state) {
		case 2:
			if(key == LevelScreen.KEY_4 || key == LevelScreen.KEY_LEFT) {
				if(selectedItem > 0) {
					selectedItem--;
				} else {
					selectedItem = menuItems.length - 1;
				}
			} else if(key == LevelScreen.KEY_6 || key == LevelScreen.KEY_RIGHT) {
				if(selectedItem < menuItems.length - 1) {
					selectedItem++;
				} else {
					selectedItem = 0;
				}
			} else if(key == LevelScreen.KEY_5 || key == LevelScreen.KEY_SOFT_RIGHT || key == LevelScreen.KEY_FIRE) {
				switch(selectedItem) {
					case 0:
						// Start game
						try {
							// The first empty save slot gives the level; past level 1 the intro is
							// skipped, this screen's loop stops and a LevelScreen2 is returned.
							LevelScreen2.loadMode = 0;
							LevelScreen2.currentLevel = HighScores.getInstance().firstEmptySlot();
							// Past the first level go straight into the game, otherwise show the story first
							if(LevelScreen2.currentLevel > 1) {
								result = new LevelScreen2();
								running = false;
							} else {
								setState(5);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						
						break;
					case 1:
						// The flag is flipped, the music started or stopped, the label swapped,
						// and the setting saved through HighScores.
						LevelScreen.soundOn = !LevelScreen.soundOn;
						if (LevelScreen.soundOn) {
							world.sound.playGameTheme();
						} else {
							world.sound.stopPlayer();
						}
						if (LevelScreen.soundOn) {
							menuItems[1] = "\u58f0\u97f3 \u5f00";
						} else {
							menuItems[1] = "\u58f0\u97f3 \u5173";
						}
						HighScores.getInstance().save();
						break;
					case 2:
						LevelScreen.vibrateOn = !LevelScreen.vibrateOn;
						if (LevelScreen.vibrateOn) {
							menuItems[2] = "\u632f\u52a8 \u5f00";
						} else {
							menuItems[2] = "\u632f\u52a8 \u5173";
						}
						HighScores.getInstance().save();
						break;
					case 3:
						// Clearing records also resets world.levelIndex to 1 and moves the cursor
						// back to the first item.
						HighScores.getInstance().reset();
						world.levelIndex = 1;
						selectedItem = 0;
						break;
					case 4:
						setState(3);
						break;
					case 5:
						setState(4);
						break;
					case 6:
						world.saveAndQuit();
						break;
				}
			}
			break;
		case 3:
		case 4:
			if(key == LevelScreen.KEY_8 || key == LevelScreen.KEY_DOWN) {
				// Scrolling is not bounded here; the draw method clamps progress on the next
				// paint.
				progress++;
			} else if(key == LevelScreen.KEY_2 || key == LevelScreen.KEY_UP) {
				progress--;
			} else if(key == LevelScreen.KEY_SOFT_LEFT) {
				setState(2);
				// Cleared so help text is rebuilt on the next visit; releaseIcons hands the icon
				// images back to Assets.
				textLines = null;
				releaseIcons();
			}
			break;
		case 5:
			if(key == LevelScreen.KEY_SOFT_RIGHT || key == LevelScreen.KEY_5 || key == LevelScreen.KEY_FIRE) {
				enterGame();
			}
			break;
		}
		
		return result;
	}

	/**
	 * Splash phase: the first image is loaded, swapped for a second at tick 5, and both dropped at
	 * tick 10, about two seconds at 200 ms a tick. Frame phase: each repaint is timed and the
	 * thread sleeps the rest of 50 ms; a frame that took 50 ms or longer is followed by no sleep.
	 */
	public void run() {
		
		try {
			
			try {
				splashImage = Image.createImage("/cmcc.png");
			} catch (IOException ioe) { }
			
			while(showLogo) {
				logoFrame++;
				if(logoFrame == 5) {
					try {
						splashImage = Image.createImage("/bbx.png");
					} catch (IOException ioe) { }
				}
				if(logoFrame >= 10) {
					showLogo = false;
					// The splash image is dropped and collection requested before the loading
					// screen begins.
					splashImage = null;
					System.gc();
				} else {
					canvas.repaint();
					canvas.serviceRepaints();
				}

				Thread.sleep(200);
			}
		} catch(RuntimeException re) { }
		  catch(InterruptedException ie) { }
		
		while(running) {
			long start = System.currentTimeMillis();
			canvas.repaint();
			canvas.serviceRepaints();
			long time = System.currentTimeMillis() - start;
			if(time < 50) {
				try {
					Thread.sleep(50 - time);
				} catch(InterruptedException ex) { }
			}
		}
	}

	/**
	 * Key releases never change screens.
	 */
	public MenuScreen releaseKey(int key) {
		return null;
	}
	
	/**
	 * Drops the references this screen holds so the garbage collector can free them. Calling
	 * paint afterwards would hit null fields.
	 */
	public void deactivate() {
		releaseImages();
		world = null;
		boldFont = null;
		bodyFont = null;
		textLines = null;
		menuItems = null;
		splashImage = null;
		System.gc();
	}
	
	/**
	 * Drops only this screen's three images, not the static Assets strips; loadImages reloads them
	 * on the next non-story state.
	 */
	private void releaseImages() {
		meantimeLogo = null;
		splashLogo = null;
		copyright = null;
		System.gc();
	}
	
	private void releaseIcons() {
		Assets.release(world);
		icons = null;
	}
	
	/**
	 * Story states free the menu images and start progress at screenHeight so text scrolls in from
	 * below; other states reload them. Commands: state 2 gets exit and select, states 3 and 4 get
	 * back, state 5 gets skip; states 0, 1 and 6 keep the current commands. Each branch removes
	 * exit, back and select first so none is added twice.
	 */
	private void setState(int state) {
		this.state = state;
		this.progress = 0;
		this.textLines = null;
		
		if(state == 5 || state == 6) {
			// Story text starts below the bottom of the screen and scrolls up
			releaseImages();
			progress = screenHeight;
		} else {
			loadImages();
		}
		
		if(this.state == 2) {
			canvas.removeCommand(MIDletController.exitCommand);
			canvas.removeCommand(MIDletController.backCommand);
			canvas.removeCommand(MIDletController.selectCommand);
			canvas.addCommand(MIDletController.exitCommand);
			canvas.addCommand(MIDletController.selectCommand);
		} else if(this.state == 3 || this.state == 4) {
			canvas.removeCommand(MIDletController.exitCommand);
			canvas.removeCommand(MIDletController.backCommand);
			canvas.removeCommand(MIDletController.selectCommand);
			canvas.addCommand(MIDletController.backCommand);
		} else if(this.state == 5) {
			canvas.removeCommand(MIDletController.exitCommand);
			canvas.removeCommand(MIDletController.backCommand);
			canvas.removeCommand(MIDletController.selectCommand);
			canvas.addCommand(MIDletController.skipCommand);
		}
	}
}
