package com.Evrorex.BDU;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import surface.ShadowFrameSurfaceView.FrameHolder;
import surface.StartBDU;

/** A launched game, driven as a player would drive it; the thread's fields are read only where nothing else shows them. */
final class Play {
    /** On the 480x800 surface a tile is 60 pixels and the board's top edge is at 320. */
    static final int TILE = 60;
    static final int TOP = 320;

    final ActivityController<BDU> controller;
    final BDU activity;
    final BDUView view;
    final BDUThread thread;
    final FrameHolder holder;

    /** Launches the game and waits for the menu. */
    Play() throws InterruptedException {
        // Waits up to 60 seconds for the menu.
        this(StartBDU.launch());
        waitForMode(BDUThread.STATE_MENU);
    }

    /**
     * Does not wait, for launches that never reach the menu.
     */
    Play(ActivityController<BDU> controller) {
        this.controller = controller;
        activity = controller.get();
        view = (BDUView) activity.findViewById(R.id.BDU);
        thread = (BDUThread) StartBDU.gameThread(activity);
        holder = StartBDU.holder(activity);
    }

    void waitForMode(int mode) throws InterruptedException {
        StartBDU.waitForMode(thread, mode, 60000);
    }

    /** Taps PLAY on the menu and waits for the game. */
    void startGame() throws InterruptedException {
        tap(240, 250);
        waitForMode(BDUThread.STATE_INGAME);
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    void tapCell(int row, int col) {
        // For example, tapCell(7, 0) taps (30, 770).
        tap(col * TILE + TILE / 2, TOP + row * TILE + TILE / 2);
    }

    /** A horizontal fling along a board row, from one x to another. */
    void fling(int row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = TOP + row * TILE + TILE / 2;
        // The move takes 100 ms, so the velocity is the distance times 10; 400 to 200 gives -2000
        // px/s.
        view.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0), (toX - fromX) * 10, 0);
    }

    boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    <T> T get(String field) {
        // This reads without the lock; to read state the thread is changing, call it inside
        // meanwhile.
        return ReflectionHelpers.getField(thread, field);
    }

    void set(String field, Object value) throws InterruptedException {
        meanwhile(() -> ReflectionHelpers.setField(thread, field, value));
    }

    bombObject cell(int row, int col) {
        // Grid has 16 rows, with eight hidden above the board. Rows -8 to 7 map to indices 0 to
        // 127, so (0, 0) is index 64.
        return this.<bombObject[]>get("Grid")[(row + 8) * 8 + col];
    }

    /** The colour of a pixel in the second frame posted from now on, which is drawn wholly after this call. */
    int pixel(int x, int y) throws InterruptedException {
        // The first frame may have been started before this call; the second is drawn wholly after
        // it.
        holder.nextFrame();
        Bitmap frame = holder.nextFrame();
        return frame.getPixel(x, y);
    }

    /** Waits until the board is full and no bomb moves, seen twice in a row. */
    void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (int still = 0; still < 2; still++) {
            Thread.sleep(50);
            for (bombObject bomb : this.<bombObject[]>get("Grid")) {
                if (bomb.animState != 0) {
                    // Setting still to -1 restarts the count at 0 after the loop increment, so two
                    // quiet checks must come back to back.
                    still = -1;
                }
            }
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // A negative colour marks an empty cell that has not been refilled.
                    if (cell(row, col).color < 0) {
                        still = -1;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the board did not settle");
            }
        }
    }

    /**
     * Once the board rests, lays a known board in which no two neighbours match (colour (col + 2 * row) % 5),
     * then the given cells as {row, col, colour}.
     */
    void board(int[]... cells) throws InterruptedException {
        // Waits for the board to settle first, so that falling bombs cannot overwrite the laid
        // board.
        settle();
        meanwhile(() -> {
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // Horizontal neighbours differ by 1 and vertical ones by 2 mod 5, so none are
                    // equal: (0, 0) is 0, (0, 1) is 1 and (1, 0) is 2.
                    cell(row, col).color = (col + 2 * row) % 5;
                }
            }
            for (int[] c : cells) {
                cell(c[0], c[1]).color = c[2];
            }
        });
    }

    /**
     * Does a player's action while the game thread waits for the surface lock, so that the two do not
     * change the game at once.
     */
    void meanwhile(Runnable action) throws InterruptedException {
        // unlockCanvasAndPost synchronizes on the holder. The 150 ms lets the game thread finish
        // its frame and block there before the action runs.
        synchronized (holder) {
            Thread.sleep(150);
            action.run();
        }
    }

    void close() throws InterruptedException {
        StartBDU.close(controller);
    }
}
