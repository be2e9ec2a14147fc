/*
 * Runs a fullscreen game screen whose BDUView, looked up from the layout, receives every
 * lifecycle, focus and back-key event. onCreate builds a weakly referenced message handler, gives
 * it to the view, then starts a fresh game or restores one from the saved bundle. Pause, stop and
 * focus loss suspend the view's game, while resume and focus gain resume it. Destroy quits it. Any
 * nonzero error code posted to the handler shows a toast and terminates the whole process.
 */
package com.Evrorex.BDU;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class BDU extends Activity {

	public final static int ERROR_INIT = 0x20;
	public final static int ERROR_INITGRAPHICS1 = 0x64;
	public final static int ERROR_INITGRAPHICS2 = 0x65;
	public final static int ERROR_INITGRAPHICS3 = 0x66;
	/**
	 * Stays null if the layout lacks the view, so every later lifecycle method checks it before
	 * forwarding.
	 */
	private BDUView mBDUView = null;
	private Handler msgHandle = null;

    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		try {
			// Window features must be requested before setContentView, which is why this comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.main);
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        // The handler keeps only a weak reference to the activity, so queued messages do not
	        // keep a destroyed activity alive.
	        Handler msgHandle = new MyHandler(this);
	        mBDUView = (BDUView) findViewById(R.id.BDU);
	        if (mBDUView != null) {
	        	mBDUView.SetMsgHandler(msgHandle);
	        	// A null bundle means a fresh launch, otherwise the view rebuilds its game from
	        	// the saved state.
	        	if (savedInstanceState == null) {
	        		mBDUView.SetState(BDUThread.STATE_INITIALIZE);
	        	} else {
	        		mBDUView.RestoreState(savedInstanceState);
	        	}
	        } else
	        	KillGame();
		} catch (Exception e) {
		}
		
    }
    
    
 
 
	protected void onDestroy() {
		super.onDestroy();
		if (mBDUView != null) {
			mBDUView.QuitGame();
		}
	}


	protected void onPause() {
		super.onPause();
		if (mBDUView != null)
			mBDUView.SuspendGame();
	}

	protected void onStop() {
        super.onStop();
        if (mBDUView != null)
        	mBDUView.SuspendGame();
	}


	protected void onResume() {
		super.onResume();
		if (mBDUView != null)
			mBDUView.ResumeGame();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBDUView != null)
			mBDUView.SaveState(outState);
	}

	
	static class MyHandler extends Handler {
		private final WeakReference<BDU> myClassWeakReference;

		MyHandler(BDU myClassInstance) {
			myClassWeakReference = new WeakReference<BDU>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is silently dropped.
			BDU myClass = myClassWeakReference.get();
			if (myClass != null) {
				int error = msg.arg1;
				// Zero in arg1 means no error. For example, arg1 0x65 shows "BDU Critical
				// Error:101" and then ends the game.
				if (error != 0) {
					Toast mToast = Toast.makeText(myClass.getApplicationContext(), "BDU Critical Error:"+String.valueOf(error), 
							Toast.LENGTH_SHORT);
					mToast.show();
					myClass.KillGame();
				}
			}
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event counts. Held-key repeats and a false result from SetAskQuit
	    // fall through to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	        if (mBDUView != null) {
	        	if (mBDUView.SetAskQuit())
	        		return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    if (hasFocus && mBDUView != null) {
    		mBDUView.GainFocus();
    		mBDUView.ResumeGame();
    	} else if (mBDUView != null) {
	    	mBDUView.LostFocus();
	    	mBDUView.SuspendGame();
	    }
	}
	
	/**
	 * Finishes the activity and then kills its own process, which takes the game thread down with
	 * it.
	 */
	private void KillGame() {
		BDU.this.finish();		
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}
}
