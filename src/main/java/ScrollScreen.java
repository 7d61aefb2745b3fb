/*
 * Shows scrollable text pages such as rules, about and ranking on a fixed 176 by 208 canvas.
 * Callers set title and body with setContent, then showThisScreen resets scrolling and makes this
 * screen current. paint draws the body, then the title bar, then the soft keys, with everything
 * shifted down 6 pixels. Body text uses '&' as a line break and is wrapped using width estimates
 * measured in the constructor. UP and DOWN change scrollOffset, and the right soft key calls
 * navigator.resume.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 滚动窗口类
 */
public class ScrollScreen extends Canvas {
	private RankingData rankingData = null;
	private MenuList nameEntry = null;
	protected GameMidlet navigator = null;
	
	public static final int MODE_TEXT = 5;

	private int mode;
	private int scrollOffset = 0;
	private boolean canScrollDown = false;
	protected int screenWidth, screenHeight;
	protected String title = "";
	
	protected String body = "";
	protected String leftLabel;
	protected String rightLabel;

	public ScrollScreen(GameMidlet navigator) {
		setFullScreenMode(true);
		this.navigator = navigator;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.mode = MODE_TEXT;

		// Sample widths represent character classes in drawBody: digits and punctuation,
		// lowercase, uppercase, and everything else, such as Chinese characters.
		charWidths[0] = Resources.DEFAULT_FONT.stringWidth("2");
		charWidths[1] = Resources.DEFAULT_FONT.stringWidth("e");
		charWidths[2] = Resources.DEFAULT_FONT.stringWidth("M");
		charWidths[3] = Resources.DEFAULT_FONT.stringWidth("人");

		this.setSoftKeys("", "返回");
		rankingData = new RankingData();
	}

	protected void goBack() {
		this.navigator.resume();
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
	 * Draws eleven 7-pixel colour bands below the title font height, stepping from white down by
	 * 0x190019 each band, then the title centred at the top in red.
	 */
	protected void drawTitleBar(Graphics g) {
		int currentColor = Resources.COLOR_WHITE;
		int step = 10;
		for (int i = step; i >= 0; i--) {
			g.setColor(currentColor);
			currentColor -= 0x190019;
			g.fillRect(i * (screenWidth / step), Resources.TITLE_FONT
					.getHeight(), (i + 1) * (screenWidth / step), 7);
		}
		g.setColor(Resources.COLOR_RED);

		g.setFont(Resources.TITLE_FONT);
		g.drawString(title, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
	}

	private int charWidths[] = new int[4];

	/**
	 * Wraps the body into lines and draws those after the first scrollOffset lines, starting at y
	 * 30 and one font height apart; canScrollDown is set only here, so DOWN depends on the last
	 * paint.
	 */
	protected void drawBody(Graphics g) {
		if (body == null || body == "") {
			return;
		}

		g.setFont(Resources.DEFAULT_FONT);
		g.setColor(0);

		int totalLength = body.length();
		int ch = 0;
		int endIndex = 0;
		int lineStart = 0;
		int drawY = 30;
		int drawX = 2;

		boolean lineBreak = false;
		int lineWidth = 0;
		int size = 0;
		int step = Resources.DEFAULT_FONT.getHeight();
		do {
			lineBreak = false;
			lineWidth = 0;
			// measure characters until '&', the line width limit or the end
			while (true) {
				// Needs a non-empty body; the check above returns early for null or empty text.
				ch = body.charAt(endIndex);

				if (ch == '&') {
					lineBreak = true;
					break;
				}

				// 32 to 63 covers space, digits and punctuation; 97 to 122 lowercase; 65 to 90
				// uppercase.
				if ((ch >= 32) && (ch <= 63)) {
					lineWidth += charWidths[0];
				} else if ((ch <= 122) && (ch >= 97)) {
					lineWidth += charWidths[1];
				} else if ((ch <= 90) && (ch >= 65)) {
					lineWidth += charWidths[2];
				} else {
					lineWidth += charWidths[3];
				}

				// When the estimate passes 174 pixels, endIndex is not advanced, so the character
				// that overflowed starts the next line.
				if ((lineWidth > screenWidth - 2) || (++endIndex >= totalLength)) {
					break;
				}
			}

			size++;
			// The first scrollOffset lines are measured but not drawn, so each DOWN step hides one
			// wrapped line.
			if (size > scrollOffset) {
				if ((drawY >= 0) && (drawY < screenHeight)) {
					g.drawSubstring(body, lineStart, (endIndex - lineStart),
							drawX, drawY, Graphics.TOP | Graphics.LEFT);
				}

				drawY += step;
			}

			// skip the '&' separator
			lineStart = lineBreak ? endIndex + 1 : endIndex;
			endIndex = lineStart;
		} while (lineStart < totalLength);

		// drawY past 194 means the text reached the soft key area, so more lines may lie below.
		if (drawY > screenHeight - 14) {
			this.canScrollDown = true;
		} else {
			this.canScrollDown = false;
		}
	}

	protected void drawSoftKeys(Graphics g) {
		g.setFont(Resources.DEFAULT_FONT);
		drawSoftKeyBar(g, Resources.COLOR_GREEN, leftLabel, rightLabel, screenWidth,
				screenHeight);
	}

	/**
	 * Fills a bar of font height plus 2 at the bottom, with the left label at x 1 and the right
	 * label ending 4 pixels from the edge.
	 */
	public static void drawSoftKeyBar(Graphics g, int barColor, String left,
			String right, int screenWidth, int screenHeight) {
		Font font = g.getFont();
		int fontHeight = font.getHeight();

		int rightWidth = font.stringWidth(right);

		g.setColor(barColor);
		g.fillRect(0, screenHeight - fontHeight - 2, screenWidth,
				fontHeight + 2);
		g.setColor(0x000000);
		g.drawString(left, 1, screenHeight - fontHeight - 1,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(right, screenWidth - rightWidth - 4, screenHeight
				- fontHeight - 1, Graphics.TOP | Graphics.LEFT);
	}

	public int getHeight() {
		return 208;
	}

	public int getWidth() {
		return 176;
	}

	public void showNameEntry() {
		if (nameEntry == null) {
			nameEntry = new MenuList(this.navigator.display, this);
		}

		this.navigator.display.setCurrent(nameEntry);
	}

	public boolean isRankingReady() {
		return rankingData.isReady();
	}

	/**
	 * UP stops at offset 0; DOWN moves only while the last paint found text near the bottom.
	 */
	public void keyPressed(int keyCode) {
		// right soft key
		if (keyCode == Resources.SOFT_KEY_RIGHT) {
			this.goBack();
			return;
		} else {
			int command = getGameAction(keyCode);
			switch (command) {
			case Canvas.UP:
				if (scrollOffset > 0) {
					scrollOffset--;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
			case Canvas.DOWN:
				if (this.canScrollDown) {
					scrollOffset++;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
			}
		}
	}

	protected void paint(Graphics g) {
		g.translate(0, 6);
		fillBackground(g, Resources.COLOR_WHITE);
		if (mode == MODE_TEXT) {
			drawBody(g);
			drawTitleBar(g);
			drawSoftKeys(g);
		}
	}

	public void setPlayerName(String playerName) {
		rankingData.setName(playerName);
	}

	public void setContent(String title, String body) {
		this.title = title;

		this.body = body;
	}

	public void addScore(int level, int seconds) {
		rankingData.addScore(level, seconds);
	}

	/**
	 * Resets scrolling, so every page opens at its first line.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		this.canScrollDown = false;
		this.scrollOffset = 0;
	}

	public void setSoftKeys(String left, String right) {
		leftLabel = left;
		rightLabel = right;
	}

	public void showThisScreen() {
		this.setMode(MODE_TEXT);
		this.navigator.display.setCurrent(this);
	}

	/**
	 * Builds one line per entry with level number, name and seconds, joined by '&' so drawBody
	 * shows one entry per line; names needs at least as many entries as scores.
	 */
	public void showRanking() {
		String[] names = rankingData.names;
		int[] scores = rankingData.scores;

		StringBuffer buffer = new StringBuffer(80);
		int size = scores.length;
		for (int i = 0; i < size; i++) {
			buffer.append("第");
			buffer.append(i + 1);
			buffer.append("关");
			buffer.append("    ");
			buffer.append(names[i]);
			buffer.append("    ");
			buffer.append(scores[i] + "秒");
			if (i != (size - 1)) {
				buffer.append("&");
			}
		}

		setContent("排行榜", buffer.toString());
		showThisScreen();
	}
}
