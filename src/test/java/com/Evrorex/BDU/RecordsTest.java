/*
 * Checks the scores table, both directly through DBAdapter and through a played game; value
 * asserts that a fetch finds exactly one row and closes its cursor. One test blows a group and
 * lets the timer run out, one checks the records read at launch and their reset once the game
 * count runs out, and one checks that updates replace rows instead of adding them.
 */
package com.Evrorex.BDU;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The records kept in the database: game over, the reset after 100 games, one row a value. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private Play play;

    @After
    public void close() throws Exception {
        if (play != null) {
            play.close();
        }
    }

    private static DBAdapter db() {
        return new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** The value of the one row that a fetch finds. */
    private static int value(Cursor c) {
        assertEquals(1, c.getCount());
        int v = c.getInt(c.getColumnIndexOrThrow(DBAdapter.KEY_VALUE));
        c.close();
        return v;
    }

    @Test
    public void theFuseRunningOutEndsTheGameAndWritesTheRecords() throws Exception {
        DBAdapter db = db();
        // All six records are zeroed so that the one group below sets each of them.
        db.UpdateHighScore(0);
        db.UpdateMaxHighScore(0);
        db.UpdateHighBombs(0);
        db.UpdateMaxHighBombs(0);
        db.UpdateHighChain(0);
        db.UpdateMaxHighChain(0);
        db.close();
        play = new Play();
        play.startGame();
        play.board(new int[] {7, 0, 7}, new int[] {7, 1, 7}, new int[] {7, 2, 7});
        play.meanwhile(() -> play.tapCell(7, 0));
        // With half a second left, the fuse runs out soon after the group of three, which scores
        // 135 and counts 6 as in the game tests.
        play.set("gameTimer", 0.5);
        play.waitForMode(BDUThread.STATE_GAMEOVER);
        assertEquals(0xFFC08000, play.pixel(5, 405));   // NEW HIGH SCORE!
        db = db();
        assertEquals(135, value(db.fetchHiScore()));
        assertEquals(135, value(db.fetchMaxHiScore()));
        assertEquals(6, value(db.fetchHighBombs()));
        assertEquals(6, value(db.fetchMaxHighBombs()));
        assertEquals(6, value(db.fetchHiChain()));
        assertEquals(6, value(db.fetchMaxHiChain()));
        // After this single game, the game count is expected at 99 and the total count at 1.
        assertEquals(99, value(db.fetchGameCount()));
        assertEquals(1, value(db.fetchTotalGameCount()));
        db.close();
        // The game-over screen must give way to the menu by itself before close.
        play.waitForMode(BDUThread.STATE_MENU);
    }

    @Test
    public void recordsLastAcrossLaunchesAndResetAfter100Games() throws Exception {
        DBAdapter db = db();
        db.UpdateHighScore(9000);
        // With the count at 0, the next launch after a started game finds the records reset: high
        // score 5000, count 100 and chain 20.
        db.UpdateGameCount(0);
        db.close();
        play = new Play();
        assertEquals(9000, (int) play.get("HiScore"));
        play.startGame();
        play.close();

        play = new Play();
        assertEquals(5000, (int) play.get("HiScore"));
        assertEquals(100, (int) play.get("GameCount"));
        assertEquals(20, (int) play.get("HiChain"));
    }

    @Test
    public void eachValueKeepsOneRowThroughUpdatesAndReopening() {
        DBAdapter db = db();
        // Two updates must leave one row holding the later value, and value checks the row count.
        db.UpdateHighScore(100);
        db.UpdateHighScore(200);
        db.UpdateSound(0);
        db.close();
        assertEquals(200, value(db.fetchHiScore()));
        assertEquals(0, value(db.fetchSound()));
        db.close();
    }
}
