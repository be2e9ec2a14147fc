/*
 * Taps the menu's buttons at fixed points on the 480x800 surface and checks the mode each tap
 * leads to, a pixel of the screen drawn, or the award description text. The sound setting and the
 * awards come from the database, which lasts across the two launches within one test.
 */
package com.Evrorex.BDU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's buttons: sound, instructions, stats and the awards. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Play play;

    @After
    public void close() throws Exception {
        play.close();
    }

    @Test
    public void theSoundButtonTogglesAndIsRememberedAtTheNextLaunch() throws Exception {
        play = new Play();
        assertEquals(0xFF1F8F2F, play.pixel(2, 795));   // sound on
        play.tap(30, 770);
        assertEquals(0xFFA02020, play.pixel(2, 795));   // mute
        // The second launch must start muted, so the choice survives closing the activity.
        play.close();

        play = new Play();
        assertEquals(0xFFA02020, play.pixel(2, 795));
        play.tap(30, 770);
        assertEquals(0xFF1F8F2F, play.pixel(2, 795));
    }

    @Test
    public void theQuestionMarkShowsTheInstructionsUntilATap() throws Exception {
        play = new Play();
        play.tap(450, 770);
        assertEquals(BDUThread.STATE_INSTRUCTIONS, play.thread.threadState());
        assertEquals(0xFF8B1010, play.pixel(5, 50));    // the logo at the top
        play.tap(240, 400);
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());
    }

    @Test
    public void theStatsButtonShowsTheStatsUntilATapOrBack() throws Exception {
        play = new Play();
        // The stats screen is left by a tap or by back, which the activity consumes, and both
        // return to the menu.
        play.tap(450, 430);
        assertEquals(BDUThread.STATE_STATS, play.thread.threadState());
        assertEquals(0xFF205070, play.pixel(5, 50));    // STATS at the top
        play.tap(240, 400);
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());
        play.tap(450, 430);
        assertTrue(play.back());
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());
    }

    @Test
    public void tappingAnAwardDescribesItOrClearsTheLine() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.UpdateAwards(4);   // a whole row blown
        db.close();
        play = new Play();
        // Awards sit in 90-pixel cells from (60,460), and each tap hits a cell's centre, here
        // column 3 of row 2. Tapping an award not earned clears the description.
        play.tap(60 + 3 * 90 + 45, 460 + 2 * 90 + 45);
        assertEquals("Blew a whole row", play.get("DescComment"));
        play.tap(60 + 45, 460 + 45);                    // 10000 points: not earned
        assertEquals("", play.get("DescComment"));
        play.tap(60 + 2 * 90 + 45, 460 + 45);
        assertEquals("Played BDU on Android", play.get("DescComment"));
    }
}
