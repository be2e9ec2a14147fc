/*
 * Runs the BDU activity under Robolectric through Play, which launches it on a 480x800 fake
 * surface. After each action it checks the game thread's mode from threadState and pixel colours
 * in frames the thread posts. Each test builds its own Play, and close after each test destroys
 * the activity and waits for the game thread to end. The tests cover launch to the menu, a surface
 * that disappears, the back key in and out of a game, pause and resume, saving into a Bundle, and
 * a startup error that ends in an exit.
 */
package com.Evrorex.BDU;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import surface.StartBDU;

/** The activity's own joins: launch, the back key, pause, saved state and the error handler. */
@RunWith(RobolectricTestRunner.class)
public class BDUTest {
    /**
     * Each test sets this itself, because one test needs a launch that does not wait for the menu.
     */
    private Play play;

    @After
    public void close() throws Exception {
        play.close();
    }

    @Test
    public void launchReachesTheMenuAndDrawsIt() throws Exception {
        play = new Play();
        assertTrue(play.activity.findViewById(R.id.BDU) instanceof BDUView);
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());
        // pixel skips one frame and reads the next, so the colours come from a frame drawn wholly
        // after the menu mode was reached.
        assertEquals(0xFF1F8F2F, play.pixel(5, 250));   // PLAY
        assertEquals(0xFF8B1010, play.pixel(5, 150));   // the logo
        assertEquals(0xFF1F8F2F, play.pixel(2, 795));   // sound on
        assertEquals(0xFF30409A, play.pixel(477, 795)); // ?
    }

    @Test
    public void theLoopOutlivesASurfaceThatIsGone() throws Exception {
        play = new Play();
        // While the surface is gone, lockCanvas returns null for about half a second; the thread
        // must still be alive afterwards and must draw the menu again once the surface is back.
        play.holder.setGone(true);
        Thread.sleep(500);
        play.holder.setGone(false);
        assertTrue(play.thread.isAlive());
        assertEquals(0xFF1F8F2F, play.pixel(5, 250));   // PLAY
    }

    @Test
    public void backAsksToQuitAGameAndClosesTheMenu() throws Exception {
        play = new Play();
        play.startGame();
        // back returns what onKeyDown returns; true means the activity took the key instead of
        // finishing.
        assertTrue(play.back());
        assertEquals(BDUThread.STATE_ASKQUIT, play.thread.threadState());
        assertEquals(0xFF404040, play.pixel(5, 250));   // the quit prompt
        // The prompt's buttons share the row at y 450: NO on the right, YES on the left.
        play.tap(360, 450);                             // NO
        assertEquals(BDUThread.STATE_INGAME, play.thread.threadState());
        assertTrue(play.back());
        play.tap(120, 450);                             // YES
        assertEquals(BDUThread.STATE_MENU, play.thread.threadState());

        // On the menu the key goes through dispatchKeyEvent as a down and up pair, and the
        // activity is expected to finish.
        play.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void pausingTheActivityPausesTheGameUntilATap() throws Exception {
        play = new Play();
        play.startGame();
        // pause runs the activity's onPause; the game must enter the pause mode and, after resume,
        // stay there drawing the paused screen until a tap.
        play.controller.pause();
        assertEquals(BDUThread.STATE_PAUSE, play.thread.threadState());
        play.controller.resume();
        assertEquals(0xFF30409A, play.pixel(5, 250));   // PAUSED
        play.tap(240, 600);
        assertEquals(BDUThread.STATE_INGAME, play.thread.threadState());
    }

    @Test
    public void aRunningGameIsSavedInTheBundle() throws Exception {
        play = new Play();
        play.startGame();
        play.board();
        Bundle saved = new Bundle();
        // meanwhile holds the surface lock, so the game thread is blocked at its next post while
        // the state is saved.
        play.meanwhile(() -> play.controller.saveInstanceState(saved));
        assertEquals(BDUThread.STATE_INGAME, saved.getInt("GameState"));
        // The timer is read after the lock is released and may have ticked on; the delta of 1
        // second covers that.
        assertEquals((double) play.get("gameTimer"), saved.getDouble("Timer"), 1);
        assertEquals(0, saved.getInt("Score"));
        assertTrue(saved.getBoolean("BonusInOrder"));
        // The grid holds 128 cells, 16 rows of 8, which includes the 8 rows stored above the
        // visible board, as in Play.cell's (row + 8) * 8 + col. The saved colours must match every
        // one of them, in order.
        int[] grid = new int[128];
        for (int i = 0; i < 128; i++) {
            grid[i] = play.<bombObject[]>get("Grid")[i].color;
        }
        assertArrayEquals(grid, saved.getIntArray("PlayArea"));
    }

    @Test
    public void aFailedLoadReportsItsErrorCode() throws Exception {
        // A folder where the database file should be: opening the scores fails.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("BreakpointDB").mkdirs());
        // Turns System.exit into a SecurityException carrying the status, and leaves
        // checkPermission empty so that every other check passes, including setting and clearing
        // the manager.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // The one-argument constructor does not wait for the menu, which this test expects never
        // to be reached.
        play = new Play(StartBDU.launch());
        System.setSecurityManager(noExit);
        try {
            // For up to 30 seconds, idle runs the tasks posted to the main looper; the exit is
            // expected from one of them, so its SecurityException comes out of idle and ends the
            // loop.
            long end = System.currentTimeMillis() + 30000;
            boolean exited = false;
            while (!exited && System.currentTimeMillis() < end) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                } catch (SecurityException e) {
                    exited = true;
                }
            }
            assertTrue(exited);
        } finally {
            // This runs in finally, so exit is restored even when the loop times out.
            System.setSecurityManager(null);
        }
        // The toast text is checked exactly as it stands, and the thread must have stopped short
        // of the menu.
        assertEquals("BDU Critical Error:32", ShadowToast.getTextOfLatestToast());
        assertTrue(play.activity.isFinishing());
        assertFalse(play.thread.threadState() == BDUThread.STATE_MENU);
    }
}
