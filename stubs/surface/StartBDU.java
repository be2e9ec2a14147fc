/*
 * The start, in place of an Android device: launches BDU under Robolectric as Android does, hands
 * its view a 480x800 surface as the window system does after layout, waits for the menu, writes
 * the menu's frame to target/menu.png and then closes the activity, which saves the scores.
 * Run it with: mvn -q test -Dtest=StartBDU
 */
package surface;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.Evrorex.BDU.BDU;
import com.Evrorex.BDU.BDUView;
import com.Evrorex.BDU.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartBDU {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    /** Launches the activity and creates its view's surface. */
    public static ActivityController<BDU> launch() {
        ActivityController<BDU> controller = Robolectric.buildActivity(BDU.class).setup();
        ShadowFrameSurfaceView.FrameHolder holder = holder(controller.get());
        holder.setFixedSize(WIDTH, HEIGHT);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        return controller;
    }

    public static ShadowFrameSurfaceView.FrameHolder holder(BDU activity) {
        return (ShadowFrameSurfaceView.FrameHolder) ((BDUView) activity.findViewById(R.id.BDU)).getHolder();
    }

    public static Thread gameThread(BDU activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.BDU), "gameThread");
    }

    public static int mode(Thread gameThread) {
        return ReflectionHelpers.callInstanceMethod(gameThread, "threadState");
    }

    /** Waits until the game thread is in the given mode. */
    public static void waitForMode(Thread gameThread, int mode, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (mode(gameThread) != mode) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("mode " + mode(gameThread) + ", expected " + mode);
            }
            Thread.sleep(20);
        }
    }

    /** Destroys the activity and waits for its game thread to end. */
    public static void close(ActivityController<BDU> controller) throws InterruptedException {
        // Android calls the holder callbacks' surfaceDestroyed when the window goes away; this
        // close never does.
        Thread gameThread = gameThread(controller.get());
        controller.pause().stop().destroy();
        gameThread.join(10000);
    }

    @Test
    public void start() throws Exception {
        ActivityController<BDU> controller = launch();
        waitForMode(gameThread(controller.get()), 1, 60000);
        Bitmap menu = holder(controller.get()).nextFrame();
        File png = new File("target/menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            menu.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The menu's frame: " + png.getAbsolutePath());
        close(controller);
    }
}
