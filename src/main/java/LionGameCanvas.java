/*
 * Runs the opening logo, a loading animation and the main menu on one canvas. start launches a
 * thread whose run method shows the logo for a second, steps the loading bar to full, then loops
 * the menu and blinks its title art until stop is requested. Each frame is drawn by drawScene into
 * an off-screen image, and paint copies that image to the screen, with state choosing what is
 * drawn. Keys do nothing until the menu state; the highlighted row goes to handleCommand. The
 * sound setting is loaded from and saved to a Scoreboard and starts or stops the looping MIDI
 * player.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 窗口
 */
public class LionGameCanvas extends Canvas implements Runnable {
	private LionDance midlet;

	protected Display display;

	private MainCanvas gameCanvas;

	private ScrollScreen infoScreen;

	private GameMidlet navigator;

	/**
	 * Graphics of backBuffer; drawScene renders every frame here so paint can show a finished
	 * image with a single drawImage call.
	 */
	Graphics bufferGraphics;

	Image backBuffer;

	private static final int LOGO_STATE = 0;

	private static final int LOADING_STATE = 1;

	private static final int MENU_STATE = 2;

	private int screenWidth, screenHeight;

	/**
	 * Highlighted menu row, kept in 0 to 7 by the % 8 wrap in keyPressed; handleCommand reads it
	 * as the command number, so row order must match the switch cases.
	 */
	private int selectedItem = 0;

	private Image logoImage = null;

	/**
	 * Set to null by run once loading ends, so drawLoadingBar must only run while state is
	 * LOADING_STATE.
	 */
	private Image[] introFrames = null;

	/**
	 * Loaded by run during the logo phase; index 0 is the menu background and index 1 the overlay
	 * that blinks.
	 */
	private Image[] logoFrames = null;

	private boolean introDone;

	/**
	 * Loading animation step from 0 to frameCount - 1, advanced by run every 200 ms.
	 */
	private int frameIndex = 0;

	/**
	 * Width in pixels of the green bar; grows by 8 per loading step and is capped at progressMax,
	 * which equals the 80-pixel white border, so the fill never overruns it.
	 */
	private int progress = 0;

	private final int progressMax = 80;

	/**
	 * Flips between 0 and 1 every 800 ms while the option box is closed; the overlay is drawn on
	 * 0.
	 */
	private int blinkTick = 0;

	private boolean showingMenu = false;

	/**
	 * While true, the menu loop in run only sleeps; setActive(false) sets it when a game starts.
	 */
	private boolean waiting = false;

	private boolean stopRequested = false;

	private int spareCounter = 0;

	private int unusedCount = 0;

	private SoundPlayer soundPlayer = null;

	private int state = LOGO_STATE;

	private String menuItems = "新游戏&继续游戏&游戏帮助&排行榜&产品信息&关于我们&退出游戏&";

	public final String developerInfo = "开发商：& 示例互动娱乐软件&  工作室。&更多精彩请访问&  wap.mobilegames.example。";

	public final String gameInfo = "游戏名称：狮王争霸&版本号：1.0.0&程序大小：78K&占用内存：140K&资费：6元/次下载";

	private final String gameDescription = "狮王争霸是一个很生动的舞狮游戏。小象阿蒙舞着狮头带领着小熊的狮尾一步步的跳上高低不一的木桩。&提示: 木桩不能站太久。&操作说明：&左右功能键--菜单&1键--控制狮尾上跳&4键--控制狮尾平跳&7键--控制狮尾下跳&3键--控制狮头上跳&6键--控制狮头平跳&9键--控制狮头下跳&5键/控制杆按钮--确定/开始";

	private final int frameCount = 4;

	private boolean soundOn = false;

	private Scoreboard settings = new Scoreboard();

	public LionGameCanvas(LionDance midlet, Display display) {
		setFullScreenMode(true);
		// getWidth and getHeight are overridden below, so the buffer is always 176 by 220 whatever
		// the device screen is.
		backBuffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = backBuffer.getGraphics();

		this.soundOn = settings.loadSoundOn();

		this.midlet = midlet;
		this.display = display;

		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();

		navigator = new GameMidlet(this.display, this);

		soundPlayer = new SoundPlayer();
		soundPlayer.load("1.mid", "audio/midi");

		try {
			this.logoImage = Resources.loadImage("mocoo.png");
			// Loads frameCount - 1 = 3 intro images. drawLoadingBar animates images 0 and 1 and
			// uses image 2 as a strip of three segments.
			this.introFrames = Resources.loadImages("load", frameCount - 1);
		} catch (Exception ex) {
			System.out.println("error loading the logo");
		}
	}

	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void fillRect(Graphics g, int color, int x, int y, int width,
			int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Draws one loading frame: a black background, a base image centred on the 176 by 220 area,
	 * one clipped segment of the strip image on frames 0 to 2, and the progress bar at y 150.
	 */
	private void drawLoadingBar(Graphics g) {
		int iW = 41;
		int iH = 29;

		int borderW = 80;
		int borderH = 10;

		// With width 176 the 80-pixel bar starts at x 48.
		int borderX = (screenWidth - borderW) / 2;
		int borderY = 150;

		fillBackground(g, 0x000000);

		int imageX = (screenWidth - iW) / 2;
		int imageY = (screenHeight - iH) / 2;

		// Alternates the base image: frameIndex 0, 1, 2, 3 picks images 0, 1, 0, 1.
		int frameIdx = frameIndex % 2;
		// On the last of the four frames only the base image is drawn. On frames 0 to 2 one
		// segment is drawn as well.
		if (frameIndex == frameCount - 1) {
			g.drawImage(this.introFrames[frameIdx], imageX, imageY,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.introFrames[frameIdx], imageX, imageY,
					Graphics.TOP | Graphics.LEFT);

			// The segment is placed right after the 41-pixel-wide base image.
			int segmentX = imageX + iW;
			// The segment rises 10 pixels per frame. At frameIndex 2 it sits 30 pixels above the
			// image's top edge.
			int segmentY = (imageY - 10) - (frameIndex * 10);

			int stripIdx = 2;
			// The clip is one third of the strip wide and the strip is shifted left by frameIndex
			// thirds, so frame 1 shows the middle third and frame 2 the last.
			int segmentW = this.introFrames[stripIdx].getWidth() / 3;

			g.setClip(segmentX, segmentY, segmentW,
					this.introFrames[stripIdx].getHeight());
			g.drawImage(this.introFrames[stripIdx], segmentX - frameIndex
					* segmentW, segmentY, Graphics.TOP | Graphics.LEFT);
		}

		// Resets the clip so the progress bar is not cut to the segment.
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(Resources.COLOR_WHITE);
		g.fillRect(borderX, borderY, borderW, borderH);

		g.setColor(Resources.COLOR_GREEN);
		g.fillRect(borderX, borderY, progress, borderH);

		g.setClip(0, 0, 1999, 19999);
	}

	/**
	 * Draws the option box only while showingMenu is true; otherwise only the soft key bar with
	 * different labels.
	 */
	public void paintMenu(Graphics g) {
		g.setFont(Resources.DEFAULT_FONT);

		if (this.showingMenu) {
			// Eight '&'-terminated rows in the order handleCommand's cases 0 to 7 expect; the
			// sound row label follows isSoundOn.
			String menu = "新游戏&继续游戏&游戏规则&排行榜&关于我们&音效: 关&更多游戏&退出游戏&";
			if (this.isSoundOn()) {
				menu = "新游戏&继续游戏&游戏规则&排行榜&关于我们&音效: 开&更多游戏&退出游戏&";
			}

			drawMenuBox(g, menu, Resources.COLOR_GREEN,
					Resources.COLOR_LIGHT_GREEN, screenWidth, screenHeight,
					selectedItem);
			ScrollScreen.drawSoftKeyBar(g, Resources.COLOR_GREEN, "选择", "返回", screenWidth,
					screenHeight);
		} else {
			ScrollScreen.drawSoftKeyBar(g, Resources.COLOR_GREEN, "选项", "开始", screenWidth,
					screenHeight);
		}
	}

	/**
	 * Counts the '&' terminators to size a centred box, then draws each item, giving the selected
	 * row a highlight bar and an orange dot.
	 */
	public static void drawMenuBox(Graphics g, String menu, int borderColor,
			int highlightColor, int screenWidth, int screenHeight,
			int selectedItem) {
		if (menu == null) {
			return;
		}

		Font font = g.getFont();
		int step = font.getHeight();
		int size = 0;
		int lastIndex = 0;
		// Every item must end with '&'; text after the last '&' is neither counted nor drawn.
		while ((lastIndex = menu.indexOf("&", lastIndex)) != -1) {
			size++;
			lastIndex++;
		}

		// With width 176: boxWidth is 352 / 3 + 5 = 122 and boxLeft is (176 - 122 - 6) / 2 = 24.
		int boxWidth = 2 * screenWidth / 3 + 5;
		int boxHeight = size * (step + 1);
		int boxLeft = (screenWidth - boxWidth - 6) / 2;
		int boxTop = (screenHeight - boxHeight - step - 6) / 2;

		// Three nested fills give a border in borderColor, a black frame 2 pixels in and a white
		// interior 3 pixels in.
		fillRect(g, borderColor, boxLeft, boxTop, boxWidth + 6, boxHeight + 5);
		fillRect(g, 0x000000, boxLeft + 2, boxTop + 2, boxWidth + 2,
				boxHeight + 2);
		fillRect(g, Resources.COLOR_WHITE, boxLeft + 3, boxTop + 3, boxWidth, boxHeight - 1);

		int itemX = boxLeft + 3 + 3;
		int itemY = boxTop + 3 + 2;
		int itemIndex = 0;
		lastIndex = 0;
		int startIndex;
		while ((startIndex = menu.indexOf("&", lastIndex)) != -1) {
			if (itemIndex == selectedItem) {
				fillRect(g, highlightColor, itemX - 3, itemY - 2, boxWidth,
						step + 1);
				g.setColor(Resources.COLOR_ORANGE);
				int lightSize = step + 1 - 2;
				g.fillArc(itemX + 1, itemY - 1, lightSize, lightSize, 0, 360);
			}

			g.setColor(0x000000);
			int strLen = startIndex - lastIndex;
			// Text starts 25 pixels in to leave room for the selection dot.
			g.drawSubstring(menu, lastIndex, strLen, itemX + 25, itemY,
					Graphics.TOP | Graphics.LEFT);

			itemIndex++;
			itemY += step + 1;
			lastIndex = startIndex + 1;
		}
	}

	/**
	 * false makes the menu loop in run idle, true lets it blink and repaint again.
	 */
	protected void setActive(boolean active) {
		this.waiting = !active;
	}

	protected void exitGame() {
		this.midlet.exitGame();
	}

	/**
	 * Fixed size used for every layout in this class instead of the device canvas size.
	 */
	public int getHeight() {
		return 220;
	}

	public int getWidth() {
		return 176;
	}

	/**
	 * Must run before any menu command, since the commands use gameCanvas and infoScreen, which
	 * start out null.
	 */
	public void createScreens() {
		infoScreen = new ScrollScreen(navigator);
		gameCanvas = new MainCanvas(this, infoScreen);
		gameCanvas.loadImages();
		gameCanvas.setNavigator(navigator);
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Command numbers match the menu rows; with the option box closed, the right soft key and FIRE
	 * send 0 and start a new game.
	 */
	public void handleCommand(int command) {
		switch (command) {
		case 0:
			this.newGame();
			break;
		case 1:
			this.continueGame();
			break;
		case 2:
			this.showRulesScreen();
			break;
		case 3:
			this.showRanking();
			break;
		case 4:
			this.showAboutScreen();
			break;
		case 5:
			this.toggleSound();
			// Repaints so the sound row shows its new label.
			repaint(0, 0, screenWidth, screenHeight);
			break;
		case 6:
			try {
				// If platformRequest throws, the exception is swallowed and the MIDlet is not
				// destroyed.
				this.midlet.platformRequest("http://wap.mobilegames.example");
				this.midlet.destroyApp(true);
				this.midlet.notifyDestroyed();
			} catch (ConnectionNotFoundException e) {
			}

			break;
		case 7:
			this.exitGame();
			break;
		}
	}

	/**
	 * Ignores input until the menu state, so the logo and loading phases cannot be skipped.
	 */
	public void keyPressed(int keyCode) {
		if (state != MENU_STATE) {
			return;
		}

		// left soft key
		if (keyCode == Resources.SOFT_KEY_LEFT) {
			if (!this.showingMenu) {
				this.showingMenu = true;
				repaint(0, 0, screenWidth, screenHeight);
			} else {
				this.handleCommand(selectedItem);
			}
			return;
		}

		// right soft key
		if (keyCode == Resources.SOFT_KEY_RIGHT) {
			if (this.showingMenu) {
				this.showingMenu = false;
				repaint(0, 0, screenWidth, screenHeight);
			} else {
				this.handleCommand(0);
			}
			return;
		}

		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.UP:
			if (this.showingMenu) {
				// Adding 7 modulo 8 moves up with wrap-around: row 0 goes to row 7.
				selectedItem = (selectedItem + 7) % 8;
				repaint(0, 0, screenWidth, screenHeight);
			}
			break;
		case Canvas.DOWN:
			if (this.showingMenu) {
				selectedItem = (selectedItem + 1) % 8;
				repaint(0, 0, screenWidth, screenHeight);
			}
			break;
		case Canvas.FIRE:
			if (this.showingMenu) {
				this.handleCommand(selectedItem);
			} else {
				this.handleCommand(0);
			}
			break;
		}
	}

	/**
	 * The scene is rendered into backBuffer first, then copied in one drawImage call.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, 1000, 1000);
		g.setColor(0x000000);
		g.fillRect(0, 0, 300, 300);
		this.drawScene(this.bufferGraphics);
		g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawScene(Graphics g) {
		if (state == LOGO_STATE) {
			g.drawImage(logoImage, 30, 50, Graphics.TOP | Graphics.LEFT);
		} else if (state == LOADING_STATE) {
			drawLoadingBar(g);
		} else if (state == MENU_STATE) {
			// Uses logoFrames, which run loads before it switches away from the logo state.
			logoImage = this.logoFrames[0];
			g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			if (blinkTick % 2 == 0) {
				g.drawImage(logoFrames[1], 32, 22, Graphics.TOP
						| Graphics.LEFT);
			}

			g.setFont(Resources.DEFAULT_FONT);
			this.paintMenu(g);
		}
	}

	/**
	 * Clears waiting as well, so a thread sleeping in the inner wait loop leaves it and then sees
	 * stopRequested.
	 */
	private void stopLoop() {
		waiting = false;
		stopRequested = true;
	}

	/**
	 * Ends the menu loop, stops the game canvas if one was created and releases the sound player.
	 */
	public void stop() {
		stopLoop();
		if (gameCanvas != null) {
			gameCanvas.stopGame();
		}
		if (soundPlayer != null) {
			soundPlayer.release();
		}
	}

	/**
	 * Any exception, including an interrupt during a sleep, ends the thread silently.
	 */
	public void run() {
		try {
			int progressStep = 8;
			if (state == LOGO_STATE) {
				repaint(0, 0, screenWidth, screenHeight);
				// Loaded after the first logo repaint request, while the logo is on screen.
				this.logoFrames = Resources.loadImages("logo", 2);
				Thread.sleep(1000);
				state = LOADING_STATE;
			}

			frameIndex = 0;
			// With step 8 and a maximum of 80 the loop runs ten times at 200 ms, about two
			// seconds; the tenth pass clamps progress and sets introDone.
			while (!(introDone && progress >= progressMax)) {
				frameIndex = (frameIndex + 1) % frameCount;
				progress += progressStep;
				if (progress >= progressMax) {
					progress = progressMax; // clamp at max width
					introDone = true; // jump to menu
				}

				repaint(0, 0, screenWidth, screenHeight);
				Thread.sleep(200);
			}
			state = MENU_STATE;
			repaint(0, 0, screenWidth, screenHeight);
			// drawScene no longer reads the intro images once state is MENU_STATE, so they can be
			// released.
			introFrames = null;
			System.gc();

			if (this.soundOn) {
				this.soundPlayer.play(-1);
			}

			while (!stopRequested) {
				while (waiting) {
					Thread.sleep(1000);
				}

				// Checked again because stop may have been called during the wait above.
				if (stopRequested)
					return;

				// The blink pauses while the option box is open.
				if (!showingMenu) {
					blinkTick = (blinkTick + 1) % 2;
					repaint(0, 0, screenWidth, screenHeight);
				}

				Thread.sleep(800);
			}
		} catch (Exception e) {
		}
	}

	protected void showAboutScreen() {
		// '&' in these texts marks line breaks for ScrollScreen.drawBody.
		infoScreen.setContent("关于我们", developerInfo);
		infoScreen.showThisScreen();
	}

	protected void showRulesScreen() {
		infoScreen.setContent("游戏规则", gameDescription);
		infoScreen.showThisScreen();
	}

	protected void showProductScreen() {
		infoScreen.setContent("产品信息", gameInfo);
		infoScreen.showThisScreen();
	}

	protected void showRanking() {
		infoScreen.showRanking();
	}

	/**
	 * Each call starts a new thread running run from the logo state.
	 */
	public void start() {
		state = LOGO_STATE;
		new Thread(this).start();
	}

	protected void newGame() {
		// Pauses the menu loop before the game canvas takes the display.
		setActive(false);
		gameCanvas.startFromLevelOne();
		display.setCurrent(gameCanvas);
	}

	protected void continueGame() {
		// Unlike newGame, this does not call setActive(false).
		gameCanvas.restartLevel();
		display.setCurrent(gameCanvas);
	}

	/**
	 * Saves the new value before flipping the field; does nothing when no player exists.
	 */
	protected void toggleSound() {
		if (soundPlayer != null) {
			settings.saveSoundOn(!this.soundOn);
			this.soundOn = !this.soundOn;
			if (!this.soundOn) {
				soundPlayer.stop();
			} else {
				soundPlayer.play(-1);
			}
		}
	}
}
