/*
 * Draws the game on a SurfaceView and owns one BDUThread, built in the constructor around this
 * view's surface holder. Surface callbacks hand the holder and size to the thread, start it on the
 * first surfaceCreated, and suspend it when the surface goes away. The public wrappers let the
 * activity suspend, resume, quit, save, restore and pass focus to the game, but each of them acts
 * only while the thread is alive, so calls made before it starts are dropped. Taps and horizontal
 * flings from the GestureDetector become click and swipe calls on the thread.
 */
package com.Evrorex.BDU;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BDUView extends SurfaceView implements SurfaceHolder.Callback,
		GestureDetector.OnGestureListener {
	
	private BDUThread gameThread = null;
	private GestureDetector gestureScanner = null;

	/**
	 * Kept so surfaceCreated can give it to the thread again, whichever of the two runs first.
	 */
	private Handler errorHandler = null;	
	private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private static final int SWIPE_MAX_OFF_PATH = 150;

    public BDUView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        gestureScanner = new GestureDetector(context, this);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        gameThread = new BDUThread(holder, context);

        setFocusable(true); 
    }
    

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        if (gameThread != null) {
        	gameThread.SetSurface(holder);
        	// Runs after surfaceCreated and on every resize, so the thread always draws at the
        	// current width and height.
        	gameThread.setSurfaceSize(width, height);
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (gameThread != null) {
				if (errorHandler != null)
					gameThread.SetMsgHandler(errorHandler);
			}
			gameThread.SetSurface(holder);
			gameThread.ResumeThread();
			// Thread.start throws if called twice, and surfaceCreated fires again whenever the
			// surface is recreated, so start is called only while isRunning reports false.
			if (!gameThread.isRunning())
				gameThread.start();

		} catch (Exception e) {
		}

    }
	


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (gameThread != null)
			gameThread.SuspendThread();
	}
    
    
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (gameThread != null) {
			if (hasWindowFocus == false)
				gameThread.SuspendThread();
			else
				gameThread.ResumeThread();
		}
	}

	public void SuspendGame() {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.SuspendThread();
	}
	
	public void ResumeGame() {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.ResumeThread();
	}
	
	public void QuitGame() {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.QuitThread();
	}
	
	public void SetState(int state) {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.SetState(state);
	}
	
	public void SaveState(Bundle savedInstanceState) {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.SaveState(savedInstanceState);
	}

	public void RestoreState(Bundle savedInstanceState) {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.RestoreState(savedInstanceState);
	}
	
	public void LostFocus() {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.LostFocus();
	}
	
	public void GainFocus() {
		if ((gameThread != null) && gameThread.isAlive())
			gameThread.GainFocus();
	}
	
	public void SetMsgHandler(Handler msgHandle) {
		errorHandler = msgHandle;
		if (gameThread != null) {
			if (errorHandler != null)
				gameThread.SetMsgHandler(msgHandle);
		}
	}
	
    public boolean onTouchEvent(MotionEvent me) {
    	// Every touch goes through the gesture detector, which calls back into the listener
    	// methods below.
    	return gestureScanner != null ? gestureScanner.onTouchEvent(me): false;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event, without which the detector gets no later events
		// for flings or taps.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
			float velocityX, float velocityY) {
       try {   	   
    	   // A swipe drifting more than 150 px vertically is rejected. Otherwise it needs over 60
    	   // px of horizontal travel and over 100 px/s horizontal speed. For example, a start of
    	   // (300,200), an end of (200,250) and a velocityX of -500 gives dy 50, dx 100, so
    	   // SwipeLeft(300,200) is called.
    	   if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
               return false;
           // right to left swipe
           if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
               //swipe to the left
        	   if (gameThread != null && gameThread.isAlive()) {
	               // The swipe is reported at its starting point, not where the finger lifted.
	               gameThread.SwipeLeft(e1.getX(), e1.getY());
        	   }
           }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
               //swipe to the right
        	   if (gameThread != null && gameThread.isAlive()) {
               	gameThread.SwipeRight(e1.getX(), e1.getY());
           }        	   
           }        	   
           return true;
       } catch (Exception e) {
       }
       return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (gameThread != null && gameThread.isAlive()) {
			// Coordinates are truncated toward zero, so a tap at 120.7 is sent as 120.
			gameThread.HandleClick((int) e.getX(), (int) e.getY());
		}
		return true;
	}

	// Back key handling: returns true when the key was consumed by a state change
	public boolean SetAskQuit() {
		if (gameThread != null) {
			// In game, back opens the quit prompt. In the menu, it returns false so the activity's
			// default back handling runs. From any other state it returns to the menu. With no
			// thread it returns false.
			int state = gameThread.threadState();
			if (state == BDUThread.STATE_INGAME) {
				gameThread.SetState(BDUThread.STATE_ASKQUIT);
				return true;
			} else if (state == BDUThread.STATE_MENU) {
				return false;
			}
			gameThread.SetState(BDUThread.STATE_MENU);
			return true;
    	}
		return false;
	}
	
}
