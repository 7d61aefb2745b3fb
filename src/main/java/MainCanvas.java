/*
 * Drives the game screen: it draws into a fixed 176 by 208 off-screen image and copies that image
 * to the display 6 pixels down. The state field picks what paintScene draws, how keyPressed reacts
 * and which branch run takes. startFromLevelOne and restartLevel go through startLevel, which
 * resets fields, sets the level and starts a thread running run. That loop updates playScene,
 * paces frames and, when a scene ends, moves to the passed or failed state. loadImages must run
 * before any level starts, because setLevel and the playing branch use playScene, and setNavigator
 * must run before the overlay menu or any return to the menu is used.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable {

    /**
     * Target length of one playing frame in milliseconds. run sleeps whatever is left of it, and
     * the intro and failed states sleep the full amount.
     */
    private static final int FRAME_DELAY = 150;

    private LionGameCanvas menu;
    private ScrollScreen highScores;
    private GameMidlet navigator;

    /**
     * Selected overlay row, kept in 0..MENU_COUNT-1 (0..5) by modulo arithmetic in handleMenuKey.
     */
    private int menuIndex = Resources.ZERO;
    /**
     * While true, every key goes to handleMenuKey, and run takes its pause branch instead of the
     * playing branch.
     */
    private boolean overlayVisible = false;

    private PlayScene playScene = null;

    private int level = Resources.ONE;
    /**
     * Level that restartLevel starts. setLevel keeps it equal to level, and leaving the help state
     * lowers both together.
     */
    private int savedLevel = Resources.START_LEVEL;
    private int animTick = Resources.ZERO;
    /**
     * Intro step count from 0 up to MENU_COUNT. paintLevelTitle grows a box with it and draws the
     * title only once it reaches 6.
     */
    private int loadProgress = Resources.ZERO;

    /**
     * Set by resetGame and cleared by stopLoop. startLevel refuses to start a second loop while it
     * is true.
     */
    private boolean running = false;
    /**
     * run compares itself with this field, so a loop whose thread has been replaced by a newer
     * start ends on its next check.
     */
    private Thread loopThread;

    Graphics bufferGraphics;
    Image backBufferImage;
    private Image failImage = null;
    private Image passImage = null;
    private Image helpImage = null;
    /**
     * Holds one of the Resources STATE_ values and is changed only through setState, which also
     * resets animTick and loadProgress.
     */
    private int state = Resources.STATE_PLAYING;

    private Scoreboard scoreboard;

    /**
     * paintLevelTitle indexes this with level - 1, so it covers levels 1 through MAX_PLAY_LEVEL
     * (4).
     */
    private static final String[] levelNumerals = {
        "\u4e00", "\u4e8c", "\u4e09", "\u56db"
    };

    public MainCanvas(LionGameCanvas menu, ScrollScreen highScores) {
        // getWidth and getHeight are overridden below, so the buffer is always 176 by 208 whatever
        // the device screen is.
        backBufferImage = Image.createImage(getWidth(), getHeight());
        bufferGraphics = backBufferImage.getGraphics();
        setFullScreenMode(true);
        scoreboard = new Scoreboard();
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.menu = menu;
        this.highScores = highScores;
    }

    boolean needsLayout = false;
    /**
     * Last wrapped text plus its appended space. While drawText gets the same string, wrapping is
     * skipped and the scroll offset survives repaints.
     */
    String lastText = "";
    String lines[];
    int lineCount;
    int visibleLines, textWidth, textAreaHeight;
    int scrollOffset;

    public boolean canScrollDown() {
        // Needs lines to be non-null, which means wrapText must have run at least once. Example:
        // 10 lines, 5 visible and offset 5 give false.
        return scrollOffset + visibleLines < lines.length;
    }

    public boolean canScrollUp() {
        return scrollOffset > Resources.ZERO;
    }

    public void scrollDown() {
        if (scrollOffset + visibleLines < lines.length) {
            scrollOffset++;
        }
    }

    /**
     * Rewraps only when msg changed, then draws from scrollOffset up to visibleLines + 1 lines,
     * each font height + 2 apart. The clip cuts off the partial extra line.
     */
    public void drawText(Graphics g, String msg, int x, int y, int width, int height) {
        wrapText(g, msg, x, y, width, height);

        g.setClip(x, y, width, height);

        int lineY = y;
        for (int i = scrollOffset; i < lines.length && i < scrollOffset + visibleLines + 1; i++) {
            g.drawString(lines[i], x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += g.getFont().getHeight() + 2;
        }
        // Widens the clip to a large fixed rectangle again, so later drawing is not confined to
        // the text box.
        g.setClip(0, 0, 520, 520);
    }

    /**
     * Called only from wrapText when the text changes, so new text always starts scrolled to the
     * top.
     */
    public void resetScroll() {
        needsLayout = true;
        scrollOffset = Resources.ZERO;
        lineCount = Resources.ZERO;
    }

    // Splits the text into lines at '^' and wherever a line reaches the given width
    public void wrapText(Graphics g, String msg, int x, int y, int width, int height) {

        String sourceText;
        if (msg == null) {
            sourceText = " ";
        } else {
            // The extra space matters because the end-of-text branch takes substring(start, i) at
            // the last index. Without it the last real character would be lost. A null message
            // gives a single empty line.
            sourceText = msg + " ";
        }
        if (lastText.compareTo(sourceText) == Resources.ZERO) {
            return;
        }

        lastText = sourceText;
        resetScroll();

        textWidth = width;
        textAreaHeight = height;

        // Lines are gathered here first. The loop stops once lineTot passes 98, so even the final
        // step, which can write two entries, stays inside 100.
        String[] temp = new String[100];
        int start = Resources.ZERO;
        int end = Resources.ZERO;
        int lineTot = Resources.ZERO;
        // Whole lines that fit. Example: height 200 and font height 18 give 200 / 20 = 10.
        visibleLines = height / (g.getFont().getHeight() + 2);

        for (int i = 0; i < sourceText.length() && lineTot <= 98; i++) {

            // A '^' ends the line without being copied into it, so consecutive markers give empty
            // lines.
            if (sourceText.charAt(i) == '^') {
                temp[lineTot++] = sourceText.substring(start, i);
                start = i + 1;
            } else if (i == sourceText.length() - 1) {
                if (g.getFont().stringWidth(sourceText.substring(start, i)) >= width) {
                    temp[lineTot++] = sourceText.substring(start, i - 1);
                    temp[lineTot++] = sourceText.substring(i - 1, i);
                } else {
                    temp[lineTot++] = sourceText.substring(start, i);
                }
                break;
            } else if (g.getFont().stringWidth(sourceText.substring(start, i)) >= width) {
                temp[lineTot++] = sourceText.substring(start, i - 1);
                start = i - 1;
            }
        }

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i] = null;
            }

            lines = null;
            System.gc();
        }

        if (lines == null) {
            // Sized exactly to lineTot, so lines.length equals lineCount and the scroll checks use
            // it as the line total.
            lines = new String[lineTot];

            for (int i = 0; i < lines.length; i++) {

                lines[i] = temp[i];
            }
        }

        lineCount = lineTot;

        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                temp[i] = null;
            }

            temp = null;
            System.gc();
        }
    }

    public void scrollUp() {
        if (scrollOffset > Resources.ZERO) {
            scrollOffset--;
        }
    }

    /**
     * Only clears the running flag. The loop thread ends at its next check, and because sceneEnded
     * is false on this path run does not switch screens again.
     */
    private void returnToMenu() {
        stopLoop();
        menu.setActive(true);
        navigator.setLastScreen(menu);
        navigator.display.setCurrent(menu);
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Clears an area of the real screen to black, renders the current state into the back buffer,
     * then copies the buffer at y = 6.
     */
    protected void paint(Graphics g) {
        g.setColor(Resources.ZERO);
        g.fillRect(-50, -50, 300, 300);
        paintScene(bufferGraphics);
        g.drawImage(backBufferImage, Resources.ZERO, 6, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Exactly one state branch draws, and the overlay menu is painted last so it sits on top of
     * any state.
     */
    private void paintScene(Graphics g) {
        if (state == Resources.STATE_PLAYING) {
            playScene.paint(g);
        } else if (state == Resources.STATE_INTRO) {
            paintLevelTitle(g);
        } else if (state == Resources.STATE_HELP_IMAGE) {
            g.drawImage(helpImage, Resources.ZERO, Resources.ZERO, Graphics.TOP | Graphics.LEFT);
        } else if (state == Resources.STATE_PASSED) {
            g.drawImage(passImage, Resources.ZERO, Resources.ZERO, Graphics.TOP | Graphics.LEFT);
        } else if (state == Resources.STATE_FAILED) {
            paintFailScreen(g);
        } else if (state == Resources.STATE_HELP) {
            paintHelp(g);
        }

        if (overlayVisible) {
            paintMenu(g);
        }
    }

    private void paintFailScreen(Graphics g) {
        g.drawImage(failImage, Resources.ZERO, Resources.ZERO, Graphics.TOP | Graphics.LEFT);
    }

    private void paintLevelTitle(Graphics g) {
        // The box grows from the centre of a 176 by 220 area. Example: loadProgress 3 gives width
        // 88, height 110, x 44 and y 55.
        int progressWidth = loadProgress * screenWidth / Resources.MENU_COUNT;
        int progressHeight = loadProgress * 220 / Resources.MENU_COUNT;
        int progressX = (screenWidth - progressWidth) / Resources.TWO;
        int progressY = (220 - progressHeight) / Resources.TWO;

        g.setColor(Resources.ZERO);
        g.fillRect(progressX, progressY, progressWidth, progressHeight);

        // Text appears only when progress reaches MENU_COUNT, that is, when the box covers the
        // full area.
        if (loadProgress >= Resources.MENU_COUNT) {
            g.setColor(Resources.COLOR_WHITE);
            g.drawString("\u7b2c " + levelNumerals[level - Resources.ONE] + " \u5173",
                    screenWidth / Resources.TWO, screenHeight / Resources.TWO,
                    Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8bf7\u6309\u63a7\u5236\u6746\u952e\u62165\u952e\u5f00\u59cb",
                    screenWidth / Resources.TWO, screenHeight / Resources.TWO + 50,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void paintMenu(Graphics g) {
        g.setFont(Resources.DEFAULT_FONT);
        // Draws the soft key bar and then the menu box, with items separated by '&' and row
        // menuIndex highlighted.
        ScrollScreen.drawSoftKeyBar(g, Resources.COLOR_GREEN, "\u9009\u62e9", "\u8fd4\u56de", screenWidth, screenHeight);

        String items = "\u4e3b\u83dc\u5355&\u6e38\u620f\u89c4\u5219&\u6392\u884c\u699c&\u5173\u4e8e\u6211\u4eec&\u97f3\u6548: \u5173&\u9000\u51fa\u6e38\u620f&";
        // The two item strings differ only in their fifth item, which is chosen by
        // menu.isSoundOn().
        if (menu.isSoundOn()) {
            items = "\u4e3b\u83dc\u5355&\u6e38\u620f\u89c4\u5219&\u6392\u884c\u699c&\u5173\u4e8e\u6211\u4eec&\u97f3\u6548: \u5f00&\u9000\u51fa\u6e38\u620f&";
        }
        LionGameCanvas.drawMenuBox(g, items, Resources.COLOR_GREEN, Resources.COLOR_LIGHT_GREEN,
                screenWidth, screenHeight, menuIndex);
    }

    /**
     * Draws a white page with a title, wrapped and scrollable text in a 150 by 200 box at (10,
     * 25), and the soft key bar. The trailing '^' markers add empty lines that extend the scroll
     * range.
     */
    private void paintHelp(Graphics g) {
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(Resources.ZERO, Resources.ZERO, screenWidth, screenHeight);
        g.setColor(Resources.ZERO);

        g.drawString("\u7cfb\u7edf\u63d0\u793a",
                Resources.TWO * Resources.ROW_HEIGHT + 20, 5, Graphics.TOP | Graphics.LEFT);
        drawText(g, "        \u60a8\u53ef\u4ee5\u6309 \"\u53d1\u9001\" \u8f6f\u952e\u53d1\u9001\u77ed\u4fe1"
                + "(\u6536\u8d39\u4e00\u5143)\u540e\uff0c\u8fdb\u5165\u4e0b\u4e00\u5173,\u4e5f\u53ef\u4ee5"
                + "\u6309\u53f3\u8f6f\u952e\u56de\u5230\u4e3b\u83dc\u5355\uff0c\u4ece\u5934\u5f00\u59cb\u6e38\u620f.^"
                + "\u6b22\u8fce\u52a0\u5165\u661f\u706b\u73a9\u5bb6\u7fa4\uff1a12345678\u3002^^^^^^",
                10, 25, 150, 200);

        ScrollScreen.drawSoftKeyBar(g, Resources.COLOR_GREEN, "\u53d1\u9001", "\u8fd4\u56de", screenWidth,
                screenHeight);
    }

    public int getHeight() {
        // Fixed sizes replace the device values, so the back buffer and all layout assume 176 by
        // 208.
        return 208;
    }

    public int getWidth() {
        return 176;
    }

    /**
     * Keys 1, 3, 4, 6, 7 and 9 pass direction codes 1, 0, 2, 4, 5 and 3 to playScene.move. Any
     * other key is ignored.
     */
    private void handleSceneKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                playScene.move(Resources.ONE);
                break;
            case Canvas.KEY_NUM3:
                playScene.move(Resources.ZERO);
                break;
            case Canvas.KEY_NUM4:
                playScene.move(Resources.TWO);
                break;
            case Canvas.KEY_NUM6:
                playScene.move(4);
                break;
            case Canvas.KEY_NUM7:
                playScene.move(5);
                break;
            case Canvas.KEY_NUM9:
                playScene.move(Resources.THREE);
                break;
        }
    }

    /**
     * playScene is created first, so an exception leaves it set but may leave passImage or
     * helpImage null. The failure is only printed.
     */
    public void loadImages() {
        try {
            playScene = new PlayScene(screenWidth, screenHeight);
            passImage = Resources.loadImage("pass.png");
            helpImage = Resources.loadImage("help.png");
        } catch (Exception e) {
            System.out.println("error loading the scene images in maincanvas");
        }
    }

    public void handleMenuKey(int keyCode) {
        // The right soft key closes the overlay before any game action mapping.
        if (keyCode == Resources.SOFT_KEY_RIGHT) {
            hideOverlay();
            return;
        }

        int action = getGameAction(keyCode);
        // The left soft key acts as select and the right one closes the overlay.
        if (keyCode == Resources.SOFT_KEY_LEFT) {
            action = Canvas.FIRE;
        }

        switch (action) {
            case Canvas.UP:
                // Adding 5 modulo 6 steps back one row with wraparound. Example: row 0 goes to row
                // 5.
                menuIndex = (menuIndex + 5) % Resources.MENU_COUNT;
                repaint();
                break;
            case Canvas.DOWN:
                menuIndex = (menuIndex + Resources.ONE) % Resources.MENU_COUNT;
                repaint();
                break;
            case Canvas.FIRE:
                // Row 0 returns to the main menu. The other rows are passed to menu.handleCommand
                // as row + 1, with this canvas recorded as the last screen.
                if (menuIndex == Resources.ZERO) {
                    returnToMenu();
                    return;
                } else {
                    navigator.setLastScreen(this);
                    menu.handleCommand(menuIndex + Resources.ONE);
                }
                // the sound item changes its label
                if (menuIndex == 4) {
                    repaint();
                }
                break;
        }
    }

    /**
     * Order matters: the open overlay takes every key first, then either soft key opens it (except
     * in the help state), then the current state handles the key.
     */
    public void keyPressed(int keyCode) {
        if (overlayVisible) {
            handleMenuKey(keyCode);
            return;
        }

        if ((keyCode == Resources.SOFT_KEY_LEFT || keyCode == Resources.SOFT_KEY_RIGHT)
                && state != Resources.STATE_HELP) {
            showOverlay();
            return;
        }

        int action = getGameAction(keyCode);
        if (state == Resources.STATE_PLAYING) {
            handleSceneKey(keyCode);
        } else if (state == Resources.STATE_HELP) {
            // mapKey folds both soft key code variants to -6 and -7 and turns other keys into game
            // actions, so one switch covers soft keys and arrows.
            switch (mapKey(keyCode)) {
                case Resources.SOFT_KEY_RIGHT:
                    // Level was already raised when the scene was passed, so the decrement points
                    // restartLevel back at the level just finished.
                    returnToMenu();
                    level--;
                    savedLevel = level;
                    break;
                case Resources.SOFT_KEY_LEFT:
                    int result = new SmsSender().sendOrder();
                    // A result of zero from sendOrder is handled as success. Any other result
                    // returns to the menu like the right soft key.
                    if (result == Resources.ZERO) {
                        scoreboard.savePaidLevel(level);
                        // A successful result continues to the intro of the current level while it
                        // is at most MAX_PLAY_LEVEL. Otherwise it goes back to the menu like the
                        // right soft key.
                        if (level <= Resources.MAX_PLAY_LEVEL) {
                            scoreboard.savePaidLevel(level);
                            setState(Resources.STATE_INTRO);
                            repaint();
                            break;
                        } else {
                            returnToMenu();
                            level--;
                            savedLevel = level;
                            break;
                        }
                    } else {
                        returnToMenu();
                        level--;
                        savedLevel = level;
                        break;
                    }
                // Up and down scroll the help text one line within its bounds and then repaint.
                case Canvas.UP:
                    if (canScrollUp()) {
                        scrollUp();
                    }
                    repaint();
                    break;
                case Canvas.DOWN:
                    if (canScrollDown()) {
                        scrollDown();
                    }
                    repaint();
                    break;
            }
        } else if (action == Canvas.FIRE) {
            if (state == Resources.STATE_HELP_IMAGE) {
                setState(Resources.STATE_INTRO);
            } else if (state == Resources.STATE_INTRO) {
                setState(Resources.STATE_PLAYING);
                return;
            } else if (state == Resources.STATE_PASSED) {
                // run has already raised level here. The help state is entered on level two when
                // the stored value is zero or less, or on level four when it equals 2. Otherwise
                // play continues to the intro.
                int points = scoreboard.getPaidLevel();
                if (level == Resources.LEVEL_TWO && points <= 0
                        || level == Resources.MAX_PLAY_LEVEL && points > Resources.ZERO
                        && points == Resources.TWO) {
                    setState(Resources.STATE_HELP);
                    repaint();
                    return;
                }

                // After the last level, level is FINAL_LEVEL, so the loop stops and run shows the
                // main menu.
                if (level <= Resources.MAX_PLAY_LEVEL) {
                    setState(Resources.STATE_INTRO);
                    return;
                }
                stopLoop();
            } else if (state == Resources.STATE_FAILED) {
                // Stopping the loop lets run finish and return to the main menu, because the
                // fail path set sceneEnded.
                stopLoop();
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (state == Resources.STATE_PLAYING) {
        }
    }

    /**
     * Loaded only when a scene is lost. If loading fails, failImage keeps its previous value.
     */
    private void loadFailImage() {
        try {
            failImage = Resources.loadImage("fail.png");
        } catch (Exception e) {
            System.out.println("error loading end picture");
        }
    }

    /**
     * Keeps savedLevel in step and needs playScene, which loadImages creates.
     */
    private void setLevel(int newLevel) {
        level = newLevel;
        savedLevel = level;
        playScene.setLevel(newLevel);
    }

    // Maps both soft key code variants to -6 / -7, everything else to a game action
    public int mapKey(int keyCode) {
        if (keyCode == 22 || keyCode == -22 || keyCode == Resources.SOFT_KEY_LEFT) {
            return Resources.SOFT_KEY_LEFT;
        }
        if (keyCode == 21 || keyCode == -21 || keyCode == Resources.SOFT_KEY_RIGHT) {
            return Resources.SOFT_KEY_RIGHT;
        }
        return getGameAction(keyCode);
    }

    /**
     * Because run's playing branch needs the overlay hidden, showing it also pauses the one-second
     * timer.
     */
    public synchronized void showOverlay() {
        overlayVisible = true;
        repaint();
    }

    public void stopGame() {
        stopLoop();
    }

    /**
     * running is set here, before startLevel creates the thread, so the new loop passes its first
     * check. level is overwritten by setLevel right after.
     */
    private void resetGame() {
        running = true;
        overlayVisible = false;
        animTick = Resources.ZERO;
        level = Resources.FIRST_LEVEL;
    }

    public synchronized void hideOverlay() {
        overlayVisible = false;
        repaint();
    }

    /**
     * Runs on loopThread until running is cleared or a newer thread replaces it. startTime drives
     * a once-per-second call to playScene.tickSecond, and sceneEnded marks the endings that switch
     * back to the main menu.
     */
    public void run() {
        int ticks = Resources.ONE;

        long startTime = System.currentTimeMillis();
        boolean sceneEnded = false;

        long pausedTicks = 0L;

        try {
            // A level started again while this loop slept has a loop of its own, so this one ends.
            while (running && loopThread == Thread.currentThread()) {
                if (state == Resources.STATE_PLAYING && !overlayVisible) {
                    // A value of one marks that play was active, so the next pause records how far
                    // into the current second it began.
                    ticks = Resources.ONE;
                    long frameStart = System.currentTimeMillis();
                    // Once 999 ms or more have passed, the second timer restarts and the scene
                    // gets one tick unless it is already over.
                    if (System.currentTimeMillis() - startTime >= 999L) {
                        startTime = System.currentTimeMillis();

                        if (!playScene.isOver()) {
                            playScene.tickSecond();
                        }
                    }

                    updateState();

                    repaint();

                    if (playScene.isOver()) {
                        // The 1.5 s wait keeps the final frame visible. After it, the thread check
                        // drops this loop if a new level was started meanwhile.
                        Thread.sleep(1500L);
                        if (loopThread != Thread.currentThread()) {
                            break;
                        }
                        if (playScene.isWon()) {
                            // For levels below MAX_PLAY_LEVEL the time is recorded, name entry may
                            // open, the level advances and the passed screen shows. The loop then
                            // idles in the pause branch until a key is pressed.
                            if (level < Resources.MAX_PLAY_LEVEL) {
                                int seconds = playScene.getScore();
                                highScores.addScore(level, seconds);
                                if (highScores.isRankingReady()) {
                                    navigator.setLastScreen(this);
                                    highScores.showNameEntry();
                                }
                                setLevel(level + Resources.ONE);
                                setState(Resources.STATE_PASSED);
                                repaint();
                            } else {
                                int seconds = playScene.getScore();
                                highScores.addScore(level, seconds);
                                if (highScores.isRankingReady()) {
                                    navigator.setLastScreen(this);
                                    highScores.showNameEntry();
                                }
                                // FINAL_LEVEL is above MAX_PLAY_LEVEL, so FIRE on the passed
                                // screen stops the loop instead of starting another intro.
                                level = Resources.FINAL_LEVEL;
                                setState(Resources.STATE_PASSED);
                                repaint();
                                sceneEnded = true;
                            }
                        } else {
                            // A loss loads the fail picture on demand and sets sceneEnded, so the
                            // main menu appears once the loop stops.
                            loadFailImage();
                            setState(Resources.STATE_FAILED);
                            sceneEnded = true;
                        }
                    }
                    long timeInFrame = System.currentTimeMillis() - frameStart;
                    // Pads each frame to 150 ms. Example: a 40 ms frame sleeps 110 ms, while a
                    // frame of 150 ms or more only yields.
                    if (timeInFrame < FRAME_DELAY) {
                        Thread.sleep(FRAME_DELAY - timeInFrame);
                    } else {
                        Thread.yield();
                    }
                } else if (state == Resources.STATE_INTRO) {
                    // The intro advances one step every 150 ms until it reaches 6, so the full
                    // title shows after about 0.9 s.
                    if (loadProgress < Resources.MENU_COUNT) {
                        updateState();
                        repaint();
                    }
                    Thread.sleep(FRAME_DELAY);
                } else if (state == Resources.STATE_FAILED) {
                    // The failed state keeps animTick toggling between 0 and 1 every frame until
                    // FIRE stops the loop.
                    updateState();
                    Thread.sleep(FRAME_DELAY);
                    repaint();
                } else {
                    // keep the one-second timer paused while not playing
                    if (ticks == Resources.ONE) {
                        // Captured when each pause begins. Shifting startTime afterwards keeps the
                        // elapsed part of the second fixed while paused.
                        pausedTicks = System.currentTimeMillis() - startTime;
                        ticks = Resources.ZERO;
                    }
                    // Example: a pause that begins 400 ms into a second keeps startTime 400 ms
                    // behind now, so after play resumes the next tick comes 599 ms later.
                    startTime = System.currentTimeMillis() - pausedTicks;
                    Thread.sleep(50L);
                }
            }
            // Only a final win or a loss returns to the main menu here. returnToMenu
            // switches screens itself.
            if (sceneEnded) {
                menu.setActive(true);
                navigator.setLastScreen(menu);
                navigator.display.setCurrent(menu);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Must be set before the overlay menu is used or any path returns to the main menu, since
     * those paths call it.
     */
    public void setNavigator(GameMidlet navigator) {
        this.navigator = navigator;
    }

    /**
     * Resetting loadProgress here makes each intro start its growing box from empty.
     */
    private void setState(int newState) {
        state = newState;
        animTick = Resources.ZERO;
        loadProgress = Resources.ZERO;
    }

    public void startFromLevelOne() {
        startLevel(Resources.START_LEVEL);
    }

    public void restartLevel() {
        startLevel(savedLevel);
    }

    private void startLevel(int levelToStart) {
        // Out-of-range levels are ignored, and so is a start while a loop is still flagged as
        // running.
        if (levelToStart < Resources.FIRST_LEVEL || levelToStart > Resources.MAX_PLAY_LEVEL) {
            return;
        }

        if (running) {
            return;
        }

        resetGame();
        setLevel(levelToStart);

        // Only level one shows the help image before its intro. Other levels go straight to the
        // intro.
        if (level == Resources.FIRST_LEVEL) {
            setState(Resources.STATE_HELP_IMAGE);
        } else {
            setState(Resources.STATE_INTRO);
        }

        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Takes effect only when the loop next checks the flag, which can be after its current sleep.
     */
    public void stopLoop() {
        running = false;
    }

    public void updateState() {
        if (state == Resources.STATE_PLAYING) {
            playScene.update();
        } else if (state == Resources.STATE_FAILED) {
            animTick = (animTick + Resources.ONE) % Resources.TWO;
        } else if (state == Resources.STATE_INTRO && loadProgress < Resources.MENU_COUNT) {
            // The guard on the line above stops the count at MENU_COUNT, so the modulo never wraps
            // it back to zero.
            loadProgress = (loadProgress + Resources.ONE) % (Resources.MENU_COUNT + Resources.ONE);
        }
    }
}
