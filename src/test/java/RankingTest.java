/*
 * Tests the ranking kept by the main menu's info screen. Only a first clear, or a faster one,
 * waits for a name. A name typed in the entry box shows in the ranking text and is read back from
 * the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RankingTest {
    private static ScrollScreen ranking;

    @BeforeClass
    public static void start() {
        Phone.start();
        ranking = (ScrollScreen) Phone.get(Phone.menu, "infoScreen");
    }

    @Test
    public void onlyAFasterClearBecomesTheRecord() {
        ranking.addScore(2, 30);
        assertTrue(ranking.isRankingReady());
        ranking.setPlayerName("Ann");
        assertFalse(ranking.isRankingReady());

        // 40 s is slower than the 30 s record and doesn't wait for a name, while 20 s is faster
        // and does.
        ranking.addScore(2, 40);
        assertFalse(ranking.isRankingReady());
        ranking.addScore(2, 20);
        assertTrue(ranking.isRankingReady());
        // Setting the name clears the wait and saves the ranking.
        ranking.setPlayerName("Bob");
    }

    @Test
    public void typedNameShowsInTheRankingAndIsSaved() {
        ranking.addScore(3, 25);
        ranking.showNameEntry();
        MenuList nameEntry = Phone.shown(MenuList.class);
        nameEntry.setString("Cy");
        Phone.ok(nameEntry);

        assertSame(ranking, Phone.shown(ScrollScreen.class));
        // Level 4 was never cleared here, so it shows the default "----" and 0.
        assertTrue(ranking.body, ranking.body.contains("第3关    Cy    25秒&第4关    ----    0秒"));
        // A fresh RankingData reads the record store again. Level 3 is index 2, which is level -
        // 1.
        RankingData saved = new RankingData();
        assertEquals("Cy", saved.names[2]);
        assertEquals(25, saved.scores[2]);
    }
}
