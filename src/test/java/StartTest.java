/*
 * Checks the main menu's screen changes and its sound setting. The rules item opens a scroll
 * screen, and its right soft key comes back to the same menu canvas. Two right soft presses on the
 * menu show the game. A sound choice made with menu item 5 is what a newly built menu canvas
 * reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void rulesOpenAndComeBackThenStartShowsTheGame() {
        Phone.choose(2);
        ScrollScreen rules = Phone.shown(ScrollScreen.class);
        assertEquals("游戏规则", rules.title);
        assertTrue(rules.body.startsWith("狮王争霸"));

        rules.keyPressed(Phone.RIGHT_SOFT);
        assertSame(Phone.menu, Phone.shown(LionGameCanvas.class));

        Phone.menu.keyPressed(Phone.RIGHT_SOFT);
        Phone.menu.keyPressed(Phone.RIGHT_SOFT);
        assertSame(Phone.game(), Phone.shown(MainCanvas.class));
    }

    @Test
    public void soundChosenInTheMenuIsReadByTheNextStart() {
        boolean soundOn = Phone.menu.isSoundOn();
        Phone.choose(5);
        assertEquals(!soundOn, Phone.menu.isSoundOn());

        // Built with no MIDlet or display, only to read the saved sound setting, then stopped.
        LionGameCanvas next = new LionGameCanvas(null, null);
        assertEquals(!soundOn, next.isSoundOn());
        next.stop();
    }
}
