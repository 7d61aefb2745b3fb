/*
 * Plays level 1 through the game's real key handling. A won level hands its time to the name entry
 * and the ranking. A wrong jump, or standing still longer than the limit, makes the lion fall, and
 * the head can't get more than two stakes ahead of the tail. After each test the game goes back to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static PlayScene playLevelOne() {
        PlayScene scene = Phone.playLevelOne();
        assertEquals(Resources.STATE_PLAYING, Phone.gameState());
        return scene;
    }

    @After
    public void backToMenu() {
        Phone.stopGame();
    }

    @Test
    public void levelOneWonGivesItsTimeToTheRankingAndAsksForAName() {
        PlayScene scene = playLevelOne();
        Phone.winLevel();
        // Level 1 has 8 stakes, so winning takes 6 head and 6 tail jumps. At 150 ms a press that
        // is about 1.8 s, so at least one second has been counted.
        int seconds = scene.getScore();
        assertTrue(seconds > 0);

        MenuList nameEntry = Phone.shown(MenuList.class);
        nameEntry.setString("Ann");
        Phone.ok(nameEntry);
        ScrollScreen ranking = Phone.shown(ScrollScreen.class);
        // Ranking entries are joined by "&", and level 1's entry comes first.
        assertTrue(ranking.body, ranking.body.startsWith("第1关    Ann    " + seconds + "秒&"));

        ranking.keyPressed(Phone.RIGHT_SOFT);
        Phone.shown(MainCanvas.class);
        Phone.await("the pass image", () -> Phone.gameState() == Resources.STATE_PASSED);
    }

    @Test
    public void wrongJumpFallsAndTheLevelIsPlayedAgain() {
        PlayScene scene = playLevelOne();
        // The key is chosen to be wrong for the jump from stake 1 to stake 2. Level stakes get
        // head-up (3), and any rise or drop gets head-level (6). move then sets falling and leaves
        // head at 1.
        int rise = scene.heights[2] - scene.heights[1];
        Phone.game().keyPressed(rise == 0 ? Canvas.KEY_NUM3 : Canvas.KEY_NUM6);
        assertEquals(1, scene.head);
        Phone.await("the fail image", () -> Phone.gameState() == Resources.STATE_FAILED);
        assertFalse(scene.isWon());

        Phone.fire();
        Phone.awaitMenu();
        Phone.choose(1);
        Phone.shown(MainCanvas.class);
        assertEquals(Resources.STATE_HELP_IMAGE, Phone.gameState());
        assertEquals(1, Phone.get(Phone.game(), "level"));
    }

    @Test
    public void standingTooLongFalls() {
        PlayScene scene = playLevelOne();
        // Level 1's limit is 6 - 1 = 5 seconds. A fall needs standing > limit, so the lion still
        // stands after 5 s. It falls on the sixth tick, and ticks stop counting once it falls, so
        // the score is 6.
        Phone.pause(1000 * scene.limit);
        assertEquals(Resources.STATE_PLAYING, Phone.gameState());
        Phone.await("the fail image", () -> Phone.gameState() == Resources.STATE_FAILED);
        assertEquals(scene.limit + 1, scene.getScore());
    }

    @Test
    public void theLionCannotStretch() {
        PlayScene scene = playLevelOne();
        // Tail-level is refused because tail + 1 == head (0 + 1 == 1), so the tail stays on stake
        // 0.
        Phone.game().keyPressed(Canvas.KEY_NUM4);
        assertEquals(0, scene.tail);
        // The first correct head jump reaches stake 2. The next two are refused because head -
        // tail is already 2.
        for (int i = 0; i < 3; i++) {
            int rise = Integer.signum(scene.heights[scene.head + 1] - scene.heights[scene.head]);
            Phone.game().keyPressed(Phone.HEAD_KEYS[rise + 1]);
        }
        assertEquals(2, scene.head);
        assertEquals(0, scene.tail);
        // Refused presses don't make the lion fall, and 500 ms is well inside the 5 s limit.
        Phone.pause(500);
        assertFalse(scene.isOver());
    }
}
