import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡: a row of wooden stakes of different heights. The head leads the tail onto them one
 * stake at a time, and a stake gives way when the lion stands still too long.
 */
public class PlayScene {

    // Move codes, as MainCanvas.handleSceneKey passes them.
    private static final int HEAD_UP = 0;
    private static final int TAIL_UP = 1;
    private static final int HEAD_DOWN = 3;
    private static final int HEAD_LEVEL = 4;
    private static final int TAIL_DOWN = 5;

    private static final int STAKE_GAP = 40;
    private static final int STAKE_WIDTH = 16;
    private static final int STEP_HEIGHT = 20;
    private static final int HEIGHT_STEPS = 4;
    private static final int JUMP_FRAMES = 3;

    private int screenWidth, screenHeight, groundY;
    private Random random = new Random();

    // Each stake's height, in steps of STEP_HEIGHT.
    int[] heights;
    int head, tail;
    // The seconds a stake holds the lion at this level.
    int limit;

    private int seconds, standing;
    private boolean over, won, falling, headJumped;
    private int fallY, jumpFrames, viewX;

    public PlayScene(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        groundY = screenHeight - 20;
    }

    /**
     * Level 1 has 8 stakes and 5 seconds a stake; each level after it adds two stakes and takes
     * a second away.
     */
    public void setLevel(int level) {
        heights = new int[6 + 2 * level];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = random.nextInt(HEIGHT_STEPS);
        }
        limit = 6 - level;
        tail = 0;
        head = 1;
        seconds = 0;
        standing = 0;
        over = won = falling = false;
        fallY = jumpFrames = viewX = 0;
    }

    /**
     * The half named by the code jumps to the next stake. It lands only where the jump matches
     * the stake's height against the one it leaves, and falls otherwise.
     */
    public void move(int code) {
        if (over || falling) {
            return;
        }
        boolean isHead = code == HEAD_UP || code == HEAD_LEVEL || code == HEAD_DOWN;
        // The lion can't stretch past two stakes, and the tail can't land on the head.
        if (isHead ? head - tail >= 2 || head + 1 >= heights.length : tail + 1 == head) {
            return;
        }
        int from = isHead ? head : tail;
        int rise = heights[from + 1] - heights[from];
        int wanted = 0;
        if (code == HEAD_UP || code == TAIL_UP) {
            wanted = 1;
        } else if (code == HEAD_DOWN || code == TAIL_DOWN) {
            wanted = -1;
        }
        if ((rise > 0 ? 1 : rise < 0 ? -1 : 0) != wanted) {
            falling = true;
            return;
        }
        if (isHead) {
            head++;
        } else {
            tail++;
        }
        headJumped = isHead;
        jumpFrames = JUMP_FRAMES;
        standing = 0;
        won = head == heights.length - 1 && tail == head - 1;
        over = won;
    }

    public void tickSecond() {
        if (falling || over) {
            return;
        }
        seconds++;
        standing++;
        if (standing > limit) {
            falling = true;
        }
    }

    /**
     * One frame: the jump settles, the fall goes on until the lion is off the screen, and the
     * view follows the lion along a row wider than the screen.
     */
    public void update() {
        if (jumpFrames > 0) {
            jumpFrames--;
        }
        if (falling) {
            fallY += 16;
            over = fallY > screenHeight;
        }
        int target = (head + tail) * STAKE_GAP / 2 + STAKE_GAP / 2 - screenWidth / 2;
        target = Math.max(0, Math.min(target, heights.length * STAKE_GAP - screenWidth));
        viewX += Math.max(-8, Math.min(8, target - viewX));
    }

    public boolean isOver() {
        return over;
    }

    public boolean isWon() {
        return won;
    }

    public int getScore() {
        return seconds;
    }

    public void paint(Graphics g) {
        g.setColor(0x80C0FF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x40A040);
        g.fillRect(0, groundY, screenWidth, screenHeight - groundY);

        g.setColor(0x8B5A2B);
        for (int i = 0; i < heights.length; i++) {
            g.fillRect(stakeX(i) - STAKE_WIDTH / 2, stakeTop(i), STAKE_WIDTH, groundY - stakeTop(i));
        }

        int lift = over ? 0 : jumpFrames * 4;
        int tailY = stakeTop(tail) + fallY - (headJumped ? 0 : lift);
        int headY = stakeTop(head) + fallY - (headJumped ? lift : 0);
        // the cloth between the tail (the little bear) and the head (the little elephant)
        g.setColor(Resources.COLOR_ORANGE);
        g.drawLine(stakeX(tail), tailY - 12, stakeX(head), headY - 14);
        g.drawLine(stakeX(tail), tailY - 11, stakeX(head), headY - 13);
        g.setColor(0xFFD000);
        g.fillRect(stakeX(tail) - 7, tailY - 16, 14, 16);
        g.setColor(0xE00000);
        g.fillRect(stakeX(head) - 8, headY - 18, 16, 18);
        g.setColor(Resources.COLOR_WHITE);
        g.fillRect(stakeX(head) + 2, headY - 14, 3, 3);

        g.setColor(0x000000);
        g.setFont(Resources.DEFAULT_FONT);
        g.drawString(seconds + "秒", 2, 2, Resources.ANCHOR_TOP_LEFT);
    }

    private int stakeX(int i) {
        return STAKE_GAP / 2 + i * STAKE_GAP - viewX;
    }

    private int stakeTop(int i) {
        return groundY - 30 - heights[i] * STEP_HEIGHT;
    }
}
