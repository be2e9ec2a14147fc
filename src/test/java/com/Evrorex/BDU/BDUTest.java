package com.Evrorex.BDU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity's own joins: launch, back key, saved state and the error handler. */
@RunWith(RobolectricTestRunner.class)
public class BDUTest {
    @Test
    public void launchReachesTheMenuAndDrawsIt() throws Exception {
        Play play = new Play();
        assertTrue(play.activity.findViewById(R.id.BDU) instanceof BDUView);
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());
        assertEquals(0xFF1F8F2F, play.pixel(5, 250));   // PLAY
        assertEquals(0xFF8B1010, play.pixel(5, 150));   // the logo
        assertEquals(0xFF1F8F2F, play.pixel(2, 795));   // sound on
        assertEquals(0xFF30409A, play.pixel(477, 795)); // ?
        play.close();
    }
}
