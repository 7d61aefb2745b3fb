import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PayTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Before
    public void nothingPaid() {
        new Scoreboard().savePaidLevel(0);
        SmsStandIn.setAccepting(false);
        SmsStandIn.sentText = null;
    }

    @After
    public void backToMenu() {
        Phone.stopGame();
    }

    /** Clears the level being played and presses FIRE on the pass image. */
    private static void passLevel() {
        Phone.winLevel();
        // winLevel returns as soon as the scene reports a win, so the pass state is waited for,
        // not assumed.
        Phone.await("the pass image", () -> Phone.gameState() == Resources.STATE_PASSED);
        Phone.fire();
    }

    private static void passLevelOne() {
        Phone.playLevelOne();
        passLevel();
        assertEquals(Resources.STATE_HELP, Phone.gameState());
    }

    @Test
    public void refusedSendLeavesItUnpaidAndGoesBackToTheMenu() {
        passLevelOne();
        Phone.game().keyPressed(Phone.LEFT_SOFT);
        Phone.awaitMenu();
        assertNull(SmsStandIn.sentText);
        assertEquals(0, new Scoreboard().getPaidLevel());

        // After the refused send, menu item 1 has to bring the game back at level 1.
        Phone.choose(1);
        Phone.shown(MainCanvas.class);
        assertEquals(1, Phone.get(Phone.game(), "level"));
    }

    @Test
    public void acceptedSendPaysTheNextLevelsAndEveryLevelIsWon() {
        SmsStandIn.setAccepting(true);
        passLevelOne();
        Phone.game().keyPressed(Phone.LEFT_SOFT);
        assertEquals("sms://123456", SmsStandIn.sentAddress);
        assertEquals("SUYOUR_BILLING_CODE", SmsStandIn.sentText);
        assertEquals(2, new Scoreboard().getPaidLevel());

        // Levels 2 to 4 each start on the intro state. After level 3 the help state asks again,
        // and the second payment raises the paid level from 2 to 4.
        for (int level = 2; level <= 4; level++) {
            assertEquals(Resources.STATE_INTRO, Phone.gameState());
            assertEquals(level, Phone.get(Phone.game(), "level"));
            Phone.fire();
            passLevel();
            if (level == 3) {
                assertEquals(Resources.STATE_HELP, Phone.gameState());
                Phone.game().keyPressed(Phone.LEFT_SOFT);
                assertEquals(4, new Scoreboard().getPaidLevel());
            }
        }
        // After level 4 is passed, the game ends on the main menu.
        Phone.awaitMenu();
    }
}
