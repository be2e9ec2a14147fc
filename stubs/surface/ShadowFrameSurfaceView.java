/*
 * Stand-in for Android's surface compositor, which Robolectric lacks: a shadow of SurfaceView
 * whose holder hands out a Canvas over a Bitmap the size of the surface and keeps the last frame
 * posted to it. It does only the host's part.
 */
package surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowFrameSurfaceView extends ShadowSurfaceView {
    private final FrameHolder holder = new FrameHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The surface: two buffers, one drawn into and one last posted, swapped at each post. */
    public static class FrameHolder extends FakeSurfaceHolder {
        private final Rect frame = new Rect();
        private Canvas back;
        private Canvas posted;
        private Bitmap backBitmap;
        private Bitmap postedBitmap;
        private int frames;
        private volatile boolean gone;

        @Override
        public void setFixedSize(int width, int height) {
            frame.set(0, 0, width, height);
            backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            postedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            back = new Canvas(backBitmap);
            posted = new Canvas(postedBitmap);
        }

        @Override
        public Rect getSurfaceFrame() {
            return frame;
        }

        /** Takes the surface away or gives it back; while it is gone, lockCanvas returns null, as Android's does. */
        public void setGone(boolean gone) {
            this.gone = gone;
        }

        @Override
        public Canvas lockCanvas() {
            return gone ? null : back;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored, and the whole back buffer comes back holding the
            // frame before last. Android keeps the pixels outside the rectangle from the last
            // post.
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            Canvas drawn = back;
            back = posted;
            posted = drawn;
            Bitmap drawnBitmap = backBitmap;
            backBitmap = postedBitmap;
            postedBitmap = drawnBitmap;
            frames++;
            notifyAll();
        }

        /** Waits for the next frame posted from now on and returns a copy of it. */
        public synchronized Bitmap nextFrame() throws InterruptedException {
            int seen = frames;
            long end = System.currentTimeMillis() + 10000;
            while (frames == seen && System.currentTimeMillis() < end) {
                wait(100);
            }
            if (frames == seen) {
                throw new AssertionError("no frame was posted");
            }
            return postedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
