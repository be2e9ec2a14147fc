package com.Evrorex.BDU;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.SurfaceHolder;

public class BDUThread extends Thread {
	// variables
	private int mMode=0;								// current mode, 0 until Initialize has run

	// Canvas flags
	private boolean hasFocus=true;								// do we have focus?
	private boolean quitFlag=false;						// quit the game when operation completes
	private boolean suspendFlag=false;						// whether to suspend the thread
	private boolean inRunFlag=false;

	// State
	private static final int STATE_MENU=1,STATE_RUN=2,STATE_GAMEOVER=3,STATE_PAUSE=4,STATE_ASKQUIT=5,STATE_INSTRUCTIONS=6,STATE_STATS=7;

	/**
	 * These strings are Bundle keys shared by SaveState and RestoreState; changing one means a
	 * previously saved bundle no longer restores that value.
	 */
	static final String KEY_TIMER="Timer";
	static final String KEY_DISPLAYTIMER="DisplayTimer";
	static final String KEY_SCORE="Score";
	static final String KEY_BOMBCOUNT="BombCount";
	static final String KEY_CHAINCOUNT="ChainCount";
	static final String KEY_BONUSLETTERFLAGS="BonusLetterFlags";
	static final String KEY_BONUSSTATUS="BonusStatus";
	static final String KEY_BONUSFLAGS="BonusFlags";
	static final String KEY_STATE="GameState";
	static final String KEY_SPINNERPOS="SpinnerPos";
	static final String KEY_SPINNERVELOCITY="SpinnerVelocity";
	static final String KEY_SPINNERTIMER="SpinnerTimer";
	static final String KEY_BONUSTIMER="BonusTimer";
	static final String KEY_FASTTIME="FastTime";
	static final String KEY_MISTAKE="Mistake";
	static final String KEY_PREVCOL="PrevCol";
	static final String KEY_GAMEOVERTIME = "GameTime";
	static final String KEY_CURRENT_AWARDS="CurrentAwards";
	static final String KEY_BONUSINORDER="BonusInOrder";
	static final String KEY_SOUND="Sound";
	static final String KEY_PLAYAREA="PlayArea";
	
	private long mLastTime=0;						// last time the clock was updated
	private long mLastActionTime;						// time of the last action

	// canvas size and tile size
	private int mCanvasHeight=320;
	private int mCanvasWidth=455;
	private int mPrevCanvasHeight3=0;
	private int mPrevCanvasWidth3=0;
	private int prevTileWidth3=0;
	private boolean screenChanged=false;
	private int mCanvasHeightEighth=56;
	private int tileWidth=40;

	// images
	private Bitmap mBreakpointImage=null;
	private Bitmap mBackgroundImage=null;
	private Bitmap mReadyImage=null;
	private Bitmap mBGreyImage=null;
	private Bitmap mOGreyImage=null;
	private Bitmap mNGreyImage=null;
	private Bitmap mUGreyImage=null;
	private Bitmap mSGreyImage=null;
	private Bitmap mDud=null;
	private Bitmap m500pts=null;
	private Bitmap m15secs=null;
	private Bitmap m30secs=null;
	private Bitmap m45secs=null;
	private Bitmap mFullTime=null;
	private Bitmap mLessColor=null;
	private Bitmap mScore2x=null;
	private Bitmap mSpeedUp=null;
	private Bitmap mAllSpecials=null;
	private Bitmap mColorDrop=null;
	private Bitmap mBonusDrop=null;
	private Bitmap mSuperNova=null;
	private Bitmap mSpecialDrop=null;
	private Bitmap mRainbow=null;
	private long mPrevClickSound=0;

	// game state
	private bombObject[] Grid=new bombObject[128];
	private double displayTimer=0.0;
	private double gameTimer=0.0;
	private int BombCount=0;
	private int ChainCount=0;
	private int lastBeep=11;
	private int Score=0;
	private boolean enableSounds=true;
	private int bonusLetterFlags=0;
	private int bonusFlags=0;
	private int bonusStatus=0;
	private int CurrentAwards=0;
	private double gameTime=0.0;
	private boolean hasMistakes=false;
	private long prevTime=0;
	private double fastTime=0.0;
	private double spinnerPos=0.0;
	private double spinnerVelocity=0.0;
	private double spinnerTimer=0.0;
	private double showSwipedTimer=0.0;
	private double bonusTimer=0.0;
	private boolean swipedFlag=false;
	private int prevCol=-1;
	private boolean bonusInOrder=false;
	private SurfaceHolder mSurfaceHolder;
	private final Context mContext;

	// ********************************************************************************
	// threading
	void SetSurface(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		screenChanged = true;
	}

	/**
	 * The sizes change under the holder lock so the draw loop never sees a width from one size and
	 * a height from another. Bitmaps are rebuilt only after Initialize, since before that mMode is
	 * 0. Any exception is swallowed, which can leave the new sizes set without rebuilt images.
	 */
	void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized (mSurfaceHolder) {
			try {
			mCanvasWidth = width;
			mCanvasHeight = height;
			// For example, a height of 320 gives an eighth of 40.
			mCanvasHeightEighth = mCanvasHeight/8;
			if (mMode!=0) {
				InitGraphics1(); InitGraphics2(); InitGraphics3();
			}
			screenChanged = true;
			} catch (Exception e) {
			}
		}
	}
 
	/**
	 * Only a running game or the quit prompt is saved; in any other mode this returns null rather
	 * than the passed bundle, so callers must not assume a non-null result.
	 */
	Bundle SaveState(Bundle map) {
		if (mMode==STATE_RUN || mMode==STATE_ASKQUIT){
			synchronized (mSurfaceHolder) {
				map.putInt(KEY_STATE, mMode);
				map.putDouble(KEY_TIMER, gameTimer);
				map.putDouble(KEY_DISPLAYTIMER, displayTimer);
				map.putInt(KEY_SCORE, Score);
				map.putInt(KEY_BOMBCOUNT, BombCount);
				map.putInt(KEY_CHAINCOUNT, ChainCount);
				map.putInt(KEY_BONUSLETTERFLAGS,bonusLetterFlags);
				map.putInt(KEY_BONUSSTATUS,bonusStatus);
				map.putInt(KEY_BONUSFLAGS,bonusFlags);
				map.putInt(KEY_CURRENT_AWARDS, CurrentAwards);
				map.putInt(KEY_PREVCOL, prevCol);
				map.putBoolean(KEY_MISTAKE,hasMistakes);
				map.putBoolean(KEY_BONUSINORDER, bonusInOrder);
				map.putDouble(KEY_FASTTIME, fastTime);
				map.putDouble(KEY_GAMEOVERTIME, gameTime);
				map.putDouble(KEY_SPINNERPOS, spinnerPos);
				map.putDouble(KEY_SPINNERVELOCITY, spinnerVelocity);
				map.putDouble(KEY_SPINNERTIMER, spinnerTimer);
				map.putDouble(KEY_BONUSTIMER, bonusTimer);
				map.putBoolean(KEY_SOUND,enableSounds);
				// save grid
				int[] tmp=new int[128];
				// Only the colour of each of the 128 grid cells is stored, as a flat int array
				// under KEY_PLAYAREA.
				for(int cnt=0;cnt<128;cnt++) tmp[cnt]=Grid[cnt].color;
				map.putIntArray(KEY_PLAYAREA, tmp);
			}
		} else {
			map=null; // no state to save
		}
		return map;
	}

	/**
	 * Restores a game saved by SaveState. GameInitialize runs first so everything not read back
	 * starts from its reset value. The saved mode is written straight into mMode because SetState
	 * refuses to leave mode 0, then SetState(mMode) runs again so that a restored STATE_RUN also
	 * clears suspendFlag.
	 */
	synchronized void RestoreState(Bundle savedState) {
		synchronized (mSurfaceHolder) {
			SetState(STATE_PAUSE);
			GameInitialize();
			gameTimer=savedState.getDouble(KEY_TIMER);
			displayTimer=savedState.getDouble(KEY_DISPLAYTIMER);
			Score=savedState.getInt(KEY_SCORE);
			BombCount=savedState.getInt(KEY_BOMBCOUNT);
			ChainCount=savedState.getInt(KEY_CHAINCOUNT);
			bonusLetterFlags=savedState.getInt(KEY_BONUSLETTERFLAGS);
			bonusFlags=savedState.getInt(KEY_BONUSFLAGS);
			bonusStatus=savedState.getInt(KEY_BONUSSTATUS);
			mMode=savedState.getInt(KEY_STATE);
			CurrentAwards=savedState.getInt(KEY_CURRENT_AWARDS);
			prevCol=savedState.getInt(KEY_PREVCOL);
			hasMistakes=savedState.getBoolean(KEY_MISTAKE);
			bonusInOrder=savedState.getBoolean(KEY_BONUSINORDER);
			fastTime=savedState.getDouble(KEY_FASTTIME);
			spinnerPos=savedState.getDouble(KEY_SPINNERPOS);
			spinnerVelocity=savedState.getDouble(KEY_SPINNERVELOCITY);
			spinnerTimer=savedState.getDouble(KEY_SPINNERTIMER);
			bonusTimer=savedState.getDouble(KEY_BONUSTIMER);
			gameTime=savedState.getDouble(KEY_GAMEOVERTIME);
			enableSounds=savedState.getBoolean(KEY_SOUND);
			// The saved grid holds only colours. The animation fields are zeroed so no tile
			// resumes mid-animation. The loop assumes the array has 128 entries, matching Grid.
			int tmp[]=savedState.getIntArray(KEY_PLAYAREA);
			if (tmp!=null) {
				for(int cnt=0;cnt<128;cnt++) {
					Grid[cnt].color=tmp[cnt];
					Grid[cnt].animState=0;
					Grid[cnt].animDelayCount=0;
					Grid[cnt].animPos=0.0;
				}
			}
			// The beep counter starts again from 11, and the swipe indicator is cleared so no
			// stale feedback shows after a restore.
			lastBeep=11;
			showSwipedTimer=0;
			swipedFlag=false;
			showSwipedTimer=0;
			SetState(mMode);
		} 
	}
   
	void QuitThread() {
		// The flag is checked at the top of each loop pass, so the thread stops after the frame in
		// progress.
		quitFlag=true; // will quit as soon as we finish
	}

	/**
	 * Mode 0 means Initialize has not run yet, and no call here can move out of it. Entering
	 * STATE_RUN also clears suspendFlag so the render loop starts updating again.
	 */
	void SetState(int mode) {
		// the startup mode 0 can't be left from here
		if (mMode!=0) { 
			if (mode == STATE_RUN) suspendFlag = false;
			mMode = mode;
		}
	}

	/**
	 * Suspending also pauses a running game, so after ResumeThread the player returns to the pause
	 * screen rather than a live board.
	 */
	void SuspendThread() {
		suspendFlag=true;
		pause();
	}
	void ResumeThread() {
		suspendFlag=false;
	}

	void pause() {
		synchronized (mSurfaceHolder) {
				if (mMode == STATE_RUN) {
					SetState(STATE_PAUSE);
				}
		}
	}

	void unpause() {
		// Move the real time clock up to now
		synchronized (mSurfaceHolder) {
			// The clock is set 100 ms ahead of now, and every timestamp is moved together, so the
			// time spent paused is not counted as elapsed game time on the next physics update.
			mLastTime = System.currentTimeMillis() + 100;
			mLastActionTime=mLastTime;
			prevTime=mLastTime;
			mPrevClickSound=mLastTime;
			SetState(STATE_RUN);
		}
	}

	void LostFocus() {
		hasFocus=false;
	}

	void GainFocus() {
		hasFocus=true;
	}

	private void DrawInitialization() {
		Canvas canvas=null;
		try {
			if (mSurfaceHolder!=null) {
				// The logo is reloaded only after the surface has been replaced or resized.
				if (screenChanged) {
					InitLogo();
				}
				try {
					canvas = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						canvas.drawColor(0xFF000000);
						canvas.drawBitmap(mBreakpointImage,0,0,null);
					}
				} finally {
					if (canvas!=null) {
						// unlock the canvas, we are done drawing
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		} catch(Exception err) {
			// catch silly problems drawing cycle
		}
	}
	
	@Override
	public void run() {
		inRunFlag=true;
		// The loop cannot lock a canvas until SetSurface has supplied a holder, so it polls every
		// 100 ms. QuitThread still ends the wait.
		while (!quitFlag && mSurfaceHolder==null) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				// don't care here
			}
		}
		// Initialize runs only once, while the mode is still 0; a thread started after a restore
		// skips it.
		if (mMode == 0 && !quitFlag)
		{
			Initialize();
		}
		while (!quitFlag) {
			// While suspended, no physics or drawing happens; the flags are rechecked every
			// second, or sooner if the thread is interrupted.
			if (suspendFlag) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// check the flags again
				}
				continue;
			}
			Canvas c = null;
			try {
				// Physics is updated outside the holder lock and drawing inside it, so surface
				// size changes and state saves never see a half-drawn frame.
				updatePhysics(); // update the physics
				c = mSurfaceHolder.lockCanvas(null);
				synchronized (mSurfaceHolder) {
					doDraw(c);
				}
			} finally {
				// lockCanvas can return null, for example when the surface is gone; only a canvas
				// that was actually locked is posted.
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
		// Reached only after QuitThread, once the current frame has finished.
		CleanUp();
	}

	// rescales the grey bonus letters and the award bars when the canvas or tile size changes
	private void InitGraphics3(){
		// The rebuild happens only on first use or when the canvas or tile size has changed since
		// the last successful build.
		if (mBGreyImage==null || 
				mPrevCanvasHeight3!=mCanvasHeight || 
				mPrevCanvasWidth3!=mCanvasWidth ||
				prevTileWidth3!=tileWidth) {
			
			synchronized (mSurfaceHolder) {
				try {
					if (mBGreyImage!=null) { 
						mBGreyImage.recycle(); 
						mBGreyImage=null;
					}
					if (mOGreyImage!=null) { 
						mOGreyImage.recycle(); 
						mOGreyImage=null;
					}
					if (mNGreyImage!=null) { 
						mNGreyImage.recycle(); 
						mNGreyImage=null;
					}
					if (mUGreyImage!=null) { 
						mUGreyImage.recycle(); 
						mUGreyImage=null;
					}
					if (mSGreyImage!=null) { 
						mSGreyImage.recycle(); 
						mSGreyImage=null;
					}
					if (mDud!=null) { 
						mDud.recycle(); 
						mDud=null;
					}
					if (m500pts!=null) { 
						m500pts.recycle(); 
						m500pts=null;
					}
					if (m15secs!=null) { 
						m15secs.recycle(); 
						m15secs=null;
					}
					if (m30secs!=null) { 
						m30secs.recycle(); 
						m30secs=null;
					}
					if (m45secs!=null) { 
						m45secs.recycle(); 
						m45secs=null;
					}
					if (mFullTime!=null) { 
						mFullTime.recycle(); 
						mFullTime=null;
					}
					if (mLessColor!=null) { 
						mLessColor.recycle(); 
						mLessColor=null;
					}
					if (mScore2x!=null) { 
						mScore2x.recycle(); 
						mScore2x=null;
					}
					if (mSpeedUp!=null) { 
						mSpeedUp.recycle(); 
						mSpeedUp=null;
					}
					if (mAllSpecials!=null) { 
						mAllSpecials.recycle(); 
						mAllSpecials=null;
					}
					if (mColorDrop!=null) { 
						mColorDrop.recycle(); 
						mColorDrop=null;
					}
					if (mBonusDrop!=null) { 
						mBonusDrop.recycle(); 
						mBonusDrop=null;
					}					
					if (mSuperNova!=null) { 
						mSuperNova.recycle(); 
						mSuperNova=null;
					}
					if (mRainbow!=null) { 
						mRainbow.recycle(); 
						mSuperNova=null;
					}
					if (mSpecialDrop!=null) { 
						mSpecialDrop.recycle(); 
						mSuperNova=null;
					}
					// The letters are square at tileWidth, and the award bars span the full canvas
					// width at tileWidth high.
					Resources r = mContext.getResources();
					mBGreyImage = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bomb_bonus_b_grey), 
							tileWidth, tileWidth, true);
					mOGreyImage = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bomb_bonus_o_grey), 
							tileWidth, tileWidth, true);
					mNGreyImage = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bomb_bonus_n_grey), 
							tileWidth, tileWidth, true);
					mUGreyImage = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bomb_bonus_u_grey), 
							tileWidth, tileWidth, true);
					mSGreyImage = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bomb_bonus_s_grey), 
							tileWidth, tileWidth, true);
					mDud = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bardud), 
							mCanvasWidth, tileWidth, true);
					m500pts = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bar500pts), 
							mCanvasWidth, tileWidth, true);
					m15secs = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bar15secs), 
							mCanvasWidth, tileWidth, true);
					m30secs = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bar30secs), 
							mCanvasWidth, tileWidth, true);
					m45secs = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.bar45secs), 
							mCanvasWidth, tileWidth, true);
					mFullTime = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barfulltime), 
							mCanvasWidth, tileWidth, true);
					mLessColor = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barexplodecolor), 
							mCanvasWidth, tileWidth, true);
					mScore2x = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barscore2x), 
							mCanvasWidth, tileWidth, true);
					mSpeedUp = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barspeedup), 
							mCanvasWidth, tileWidth, true);					
					mAllSpecials = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barexplodespecial), 
							mCanvasWidth, tileWidth, true);
					mColorDrop = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barcolordrop), 
							mCanvasWidth, tileWidth, true);
					mBonusDrop = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barbonusdrop), 
							mCanvasWidth, tileWidth, true);					
					mSuperNova = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barsupernova), 
							mCanvasWidth, tileWidth, true);
					mRainbow = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barrainbow), 
							mCanvasWidth, tileWidth, true);
					mSpecialDrop = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(r,R.drawable.barspecialdrop), 
							mCanvasWidth, tileWidth, true);					
					// The sizes are recorded only after every bitmap is created, so a failure
					// leaves them stale and the next call tries the whole rebuild again.
					mPrevCanvasWidth3=mCanvasWidth;
					mPrevCanvasHeight3=mCanvasHeight;
					prevTileWidth3=tileWidth;
				} catch (Exception e) {
					// Reports failure code 102 instead of throwing, so the draw thread keeps
					// running.
					SendErrorMessage(102);
				}
			}
		}
	}

	private void doDraw(Canvas canvas){
		// Draw the state information based on the state
		if (hasFocus) {
			switch(mMode){
			case STATE_MENU:
				DoDrawMenu(canvas);
				break;
			case STATE_STATS:
				DoDrawStats(canvas);
				break;
			case STATE_INSTRUCTIONS:
				DoDrawInstructions(canvas);
				break;
			case STATE_ASKQUIT:
				DoDrawAskQuit(canvas);
				break;
			case STATE_GAMEOVER:
				DoDrawGameOver(canvas);
				break;
			case STATE_RUN:
				DoDrawGame(canvas);
				break;
			case STATE_PAUSE:
				DoDrawPaused(canvas);
				break;
			}
		}
	}

	private void DoDrawGame(Canvas canvas) {		
		canvas.drawBitmap(mBackgroundImage,0,0,null);
		DrawGrid(canvas); 
		// The ready banner shows during the first 5 units of displayTimer, at three eighths of the
		// height; with an eighth of 40 it is drawn at y=120.
		if (displayTimer<5 && mMode==STATE_RUN) {
			canvas.drawBitmap(mReadyImage,0,mCanvasHeightEighth*3,null);
		}
	}


}
