/*
 * Plays a started game on a known board. Play.board waits for the board to rest, paints each
 * visible cell with (col + 2 * row) % 5 so that no two neighbours match, then overwrites chosen
 * cells. Taps and flings go through the view, and tapCell runs its checks inside meanwhile while
 * the game thread is held at the surface lock, so the checks read the state the tap left. Results
 * come from the thread's fields by reflection: score, timer, each cell's colour and animState (2
 * while blowing, 0 when idle), and the bonus wheel.
 */
package com.Evrorex.BDU;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing: the board, its bombs, the swipes and the bonus wheel, on the known board that Play lays. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * A colour packs a kind in multiples of 8 over a base colour. BLACK is base 7, which the known
     * board's values 0 to 4 never equal, so placed black cells join only each other and the
     * specials built on them. The specials below are BLACK plus 8, 16, 24 and 32, and the check
     * color / 8 == 2 finds a TNT.
     */
    private static final int BLACK = 7;
    private static final int HG = 8 + BLACK;
    private static final int TNT = 16 + BLACK;
    private static final int LIGHT = 24 + BLACK;
    private static final int CLOCK = 32 + BLACK;
    /**
     * LETTER and RAINBOW also take a small offset: collect adds letters 0 to 4 to LETTER, and one
     * test uses RAINBOW + 3.
     */
    private static final int LETTER = 40;
    private static final int RAINBOW = 48;

    private Play play;

    @Before
    public void playStartsAGame() throws Exception {
        play = new Play();
        play.startGame();
    }

    @After
    public void close() throws Exception {
        play.close();
    }

    /** Taps a cell, then checks what the tap did before the game thread moves on. */
    private void tapCell(int row, int col, Runnable checks) throws InterruptedException {
        play.meanwhile(() -> {
            play.tapCell(row, col);
            checks.run();
        });
    }

    private void tapCell(int row, int col) throws InterruptedException {
        tapCell(row, col, () -> { });
    }

    /**
     * Copies the row's 8 colours into a new array, so they can still be compared after the row
     * moves.
     */
    private int[] row(int row) {
        int[] colours = new int[8];
        for (int col = 0; col < 8; col++) {
            colours[col] = play.cell(row, col).color;
        }
        return colours;
    }

    @Test
    public void playFillsTheBoardFromTheSky() throws Exception {
        assertEquals(0, (int) play.get("Score"));
        double timer = play.get("gameTimer");
        // The timer starts at 60 and has already run a little by the time the game mode is seen.
        assertTrue(timer > 55 && timer <= 60);
        play.settle();
        assertEquals(0, (int) play.get("BombCount"));
    }

    @Test
    public void aGroupOfThreeBlowsAndALoneBombIsAMistake() throws Exception {
        // Three connected black cells form a group. Tapping one blows all three (animState 2), and
        // the test expects a score of 135 and a BombCount of 6.
        play.board(new int[] {7, 0, BLACK}, new int[] {7, 1, BLACK}, new int[] {6, 1, BLACK});
        tapCell(7, 0, () -> {
            assertEquals(135, (int) play.get("Score"));
            assertEquals(6, (int) play.get("BombCount"));
            assertEquals(2, play.cell(6, 1).animState);
            assertFalse(play.get("hasMistakes"));
        });
        play.settle();

        play.board();
        // Cell (3,3) has colour 4 and its neighbours have 3, 0, 2 and 1, so it stands alone:
        // nothing blows, the score stays and the tap counts as a mistake.
        tapCell(3, 3, () -> {
            assertEquals(0, play.cell(3, 3).animState);
            assertEquals(135, (int) play.get("Score"));
            assertTrue(play.get("hasMistakes"));
        });
    }

    @Test
    public void specialBombsAct() throws Exception {
        play.board(new int[] {4, 2, BLACK}, new int[] {4, 3, HG}, new int[] {4, 4, BLACK});
        // With the hourglass in the group, the timer goes from 30 to just under 45, about 15
        // seconds added; from 50 it must stop at 60 rather than reach 65.
        play.set("gameTimer", 30.0);
        tapCell(4, 2, () -> {
            double timer = play.get("gameTimer");
            assertTrue(timer > 44 && timer <= 45);
        });
        play.board(new int[] {4, 2, BLACK}, new int[] {4, 3, HG}, new int[] {4, 4, BLACK});
        play.set("gameTimer", 50.0);
        tapCell(4, 2, () -> assertEquals(60.0, play.get("gameTimer"), 0));

        play.board(new int[] {4, 2, BLACK}, new int[] {4, 3, TNT}, new int[] {4, 4, BLACK}, new int[] {3, 3, LETTER});
        tapCell(4, 2, () -> {
            // TNT blows the 3x3 square around it, so the cells above and below columns 2 to 4 go
            // but (2,3), two rows up, stays. The letter at (3,3) is collected and sets the flag
            // 0x10.
            for (int[] c : new int[][] {{3, 2}, {3, 3}, {3, 4}, {5, 2}, {5, 3}, {5, 4}}) {
                assertEquals(2, play.cell(c[0], c[1]).animState);
            }
            assertEquals(0, play.cell(2, 3).animState);
            assertEquals(0x10, (int) play.get("bonusLetterFlags"));
        });

        play.board(new int[] {4, 2, BLACK}, new int[] {4, 3, LIGHT}, new int[] {4, 4, BLACK});
        tapCell(4, 2, () -> {
            // Lightning blows all of row 4 and column 3, while (0,0), which lies on neither,
            // stays.
            for (int i = 0; i < 8; i++) {
                assertEquals(2, play.cell(4, i).animState);
                assertEquals(2, play.cell(i, 3).animState);
            }
            assertEquals(0, play.cell(0, 0).animState);
        });

        play.board(new int[] {4, 2, BLACK}, new int[] {4, 3, CLOCK}, new int[] {4, 4, BLACK});
        // With 1.5 seconds left, a clock bomb puts the timer back at 60 and sets award bit 32.
        play.set("gameTimer", 1.5);
        tapCell(4, 2, () -> {
            assertEquals(60.0, play.get("gameTimer"), 0);
            assertEquals(32, (int) play.get("CurrentAwards") & 32);
        });

        play.board(new int[] {7, 0, BLACK}, new int[] {7, 1, BLACK}, new int[] {7, 2, BLACK},
                new int[] {7, 3, BLACK}, new int[] {7, 4, BLACK});
        tapCell(7, 0);
        play.settle();
        boolean tnt = false;
        // The search starts at row -8, the first row stored above the visible board, and ends at
        // row 7, so a TNT anywhere in column 0 is found.
        for (int row = -8; row < 8; row++) {
            tnt |= play.cell(row, 0).color / 8 == 2;
        }
        assertTrue("a group of 5 drops a TNT into its column", tnt);
    }

    @Test
    public void aFlingShiftsItsRowWithWrapAround() throws Exception {
        play.board();
        int[] three = row(3);
        int[] five = row(5);
        int[] one = row(1);
        play.meanwhile(() -> {
            // Fling velocity is ten times the x distance. Row 3 moves left 200 px and shifts one
            // column left, so column c ends with what column c + 1 held and column 7 gets the old
            // column 0. Row 5 moves right and shifts one column right.
            play.fling(3, 400, 200);
            play.fling(5, 100, 300);
            // The second fling on row 3 comes before the first shift ends and must be ignored. Row
            // 1's 40 px fling must leave the row as it was.
            play.fling(3, 100, 300);   // row 3 is still moving
            play.fling(1, 300, 260);   // too short
        });
        play.settle();
        for (int col = 0; col < 8; col++) {
            assertEquals(three[(col + 1) % 8], play.cell(3, col).color);
            assertEquals(five[(col + 7) % 8], play.cell(5, col).color);
        }
        assertArrayEquals(one, row(1));
    }

    /** Blows row 7 with a lightning bomb, the letters at columns 0-4 from left to right. */
    private void collect(int... letters) throws InterruptedException {
        // The lightning at column 5 touches the black pair at columns 6 and 7, so tapping (7,6)
        // blows a group holding the lightning, and with it all of row 7, letters included.
        play.board(new int[] {7, 0, LETTER + letters[0]}, new int[] {7, 1, LETTER + letters[1]},
                new int[] {7, 2, LETTER + letters[2]}, new int[] {7, 3, LETTER + letters[3]},
                new int[] {7, 4, LETTER + letters[4]}, new int[] {7, 5, LIGHT}, new int[] {7, 6, BLACK},
                new int[] {7, 7, BLACK});
        tapCell(7, 6);
    }

    private void waitForBonusStatus(int status) throws InterruptedException {
        // Polls every 20 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while ((int) play.get("bonusStatus") != status) {
            assertTrue("bonus status " + status, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void bonusLettersSpinTheWheelAndInOrderEarnTheAward() throws Exception {
        // get returns the thread's own array, so filling it changes the choices the wheel draws
        // from.
        Arrays.fill(play.<int[]>get("spinnerChoices"), 1);   // every choice is +500
        // Letters in reverse order still spin the wheel: bonusStatus is 1 while it turns and 2
        // once it stops.
        collect(4, 3, 2, 1, 0);
        waitForBonusStatus(1);
        // The score is read once the wheel spins, after the blast's points are in, so the later
        // rise is only the wheel's 500.
        int score = play.get("Score");
        waitForBonusStatus(2);
        // spinnerPos must come to rest on a multiple of 60, a whole slot.
        assertEquals(0, (double) play.get("spinnerPos") % Play.TILE, 0);
        assertEquals(score + 500, (int) play.get("Score"));
        assertEquals(0, (int) play.get("CurrentAwards") & 128);
        assertEquals(0, (int) play.get("BonusCount"));

        // The same letters in order 0 to 4 must also set award bit 128 and count one bonus.
        collect(0, 1, 2, 3, 4);
        waitForBonusStatus(1);
        assertEquals(128, (int) play.get("CurrentAwards") & 128);
        assertEquals(1, (int) play.get("BonusCount"));
    }

    @Test
    public void rainbowBombsJoinAnyGroupButStartNone() throws Exception {
        play.board(new int[] {5, 0, BLACK}, new int[] {5, 1, RAINBOW}, new int[] {5, 2, BLACK},
                new int[] {2, 5, RAINBOW + 3}, new int[] {0, 0, BLACK}, new int[] {0, 1, BLACK});
        // Two black cells are not enough for a group, so (0,1) stays still.
        tapCell(0, 0, () -> assertEquals(0, play.cell(0, 1).animState));
        // A rainbow bomb cannot start a group: tapped, it stays and the tap counts as a mistake.
        tapCell(2, 5, () -> {
            assertEquals(0, play.cell(2, 5).animState);
            assertTrue(play.get("hasMistakes"));
        });
        // Between two black cells, the rainbow completes a group of three and blows with them.
        tapCell(5, 0, () -> {
            assertEquals(2, play.cell(5, 1).animState);
            assertEquals(2, play.cell(5, 2).animState);
        });
    }

    private boolean hintShows() throws InterruptedException {
        // Reads one pixel where the hint is drawn; pixel waits for fresh frames.
        return play.pixel(2, 400) == 0xFFC06000;
    }

    @Test
    public void theSwipeHintShowsOnlyWhenNoGroupIsLeft() throws Exception {
        play.board(new int[] {1, 0, BLACK}, new int[] {2, 0, BLACK}, new int[] {3, 0, BLACK});
        // Setting the last action 16 seconds back makes the hint due, yet with the black column
        // group at rows 1 to 3 still there it must not show after half a second.
        play.set("mLastActionTime", System.currentTimeMillis() - 16000);
        Thread.sleep(500);
        assertFalse(hintShows());

        // The known board leaves no group, so the hint must show within 3 seconds; the loop needs
        // no sleep because each pixel call waits for two frames.
        play.board();
        play.set("mLastActionTime", System.currentTimeMillis() - 16000);
        long end = System.currentTimeMillis() + 3000;
        while (!hintShows()) {
            assertTrue("the swipe hint shows", System.currentTimeMillis() < end);
        }
    }
}
