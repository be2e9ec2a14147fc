package com.Evrorex.BDU;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Rendering thread that loads and scales every bitmap to the current canvas size. All bitmap and
 * sound changes are made while holding mSurfaceHolder, so drawing never sees a half-replaced
 * image.
 */
public class BDUThread extends Thread {

	private SurfaceHolder mSurfaceHolder;
	private final Context mContext;

	// Graphics
	private int mCanvasHeight = 320; // canvas height - device-specific
	/**
	 * These are starting values only. InitGraphics1 and InitGraphics2 rebuild everything from
	 * whatever width and height are current when they run.
	 */
	private int mCanvasWidth = 455; // canvas width - device-specific
	/**
	 * The two Init methods keep separate copies of the last canvas size, so each one decides on
	 * its own whether its bitmaps are stale.
	 */
	private int mPrevCanvasHeight1 = 0; // canvas height when InitGraphics1 last loaded its graphics
	private int mPrevCanvasWidth1 = 0;
	private int prevTileWidth1 = 0;
	private int mPrevCanvasHeight2 = 0;
	private int mPrevCanvasWidth2 = 0;
	private int mCanvasHeightEighth = 56;

	private Paint mFontPaintLarge, mFontPaintSmall, mFontPaintSmallest; // paint fonts
	private int gWidthPixel = 320; // width of the grid in pixels - device-specific
	private int xOffset = 0; // centers the grid horizontally
	private int yOffset = 0; // aligns the grid to the bottom of the canvas
	private int tileWidth = 40; // width in pixels of each tile on the grid - device-specific
	private int bonusXOffset = 0; // the x offset to center the bonus icons on the game screen

	// Images
	private Bitmap mBreakpointImage = null; // logo background image
	private Bitmap mBackgroundImage = null; // background image
	private Bitmap mPlayImage = null; // the Play button
	private Bitmap mLogoImage = null; // the logo
	private Bitmap mPausedImage = null; // the Paused pop-up
	private Bitmap mReadyImage = null; // the Ready pop-up
	private Bitmap mTimeUpImage = null; // the Time Up pop-up
	private Bitmap mHighScoreImage = null; // Your highscore 
	private Bitmap mNewHighScoreImage = null; // New high score!
	private Bitmap mExplosion = null; // Image for drawing an explosion sprite
	private Bitmap mRopeImage = null; // The rope that the bomb hangs from
	private Bitmap mSparks = null; // the sparks above the bombs
	private Bitmap mSound = null; // Sound on
	private Bitmap mMute = null; // Sound off
	private Bitmap mSwipeImage = null;
	private Bitmap mQuitImage = null;
	private Bitmap mYesImage = null;
	private Bitmap mNoImage = null;
	private Bitmap mQuestionMark = null;
	private Bitmap mAllAwards = null;
	private Bitmap mAwardsText = null;
	private Bitmap mStatText = null;
	private Bitmap mStatButton = null;  //the stats button

	/**
	 * Indexes 0-7 are plain colours, 8-39 are four groups of eight coloured variants, 40-44 are
	 * bonus letters, 45-47 are extra colours and 48-55 are rainbow. Every slot holds its own
	 * bitmap, so each can be recycled separately.
	 */
	private Bitmap[] Bombs; // Array of 56 Bomb bitmaps stored by index

	private SoundManager mSoundManager = null;	// sound manager
	
	private Rect GridRect = null;
	private double speeddefault = 400; // default falling speed - scaled to the canvas height

	
	/**
	 * Builds the sound manager only once. A failed build leaves mSoundManager null, so the next
	 * call tries again from the start.
	 */
	private void InitSounds()
	{
		synchronized (mSurfaceHolder)
		{
			try {
				// This null check is what makes a retry possible after a failure, because the
				// catch block puts the field back to null.
				if (mSoundManager == null) {
					// preload the sound fx
					mSoundManager = new SoundManager();
					mSoundManager.initSounds(mContext);
					// The ids 1-8 are the keys used to play these sounds later, so each id must
					// stay paired with its resource.
					mSoundManager.addSound(1, R.raw.click);
					mSoundManager.addSound(2, R.raw.gone);
					mSoundManager.addSound(3, R.raw.click2);
					mSoundManager.addSound(4, R.raw.explosion);
					mSoundManager.addSound(5, R.raw.beep);
					mSoundManager.addSound(6, R.raw.gameoversound);
					mSoundManager.addSound(7, R.raw.winner);
					mSoundManager.addSound(8, R.raw.dud);
				}
			} catch (Exception e) {
				// set the soundmanager back to null if there was any kind of failure
				mSoundManager = null;
			}
		}
	}

	/**
	 * Reloads the logo background at the full canvas size. Any failure is swallowed and the old
	 * field may be left recycled, so callers cannot count on a usable image afterwards.
	 */
	private void InitLogo()
	{
		
		// all resource modifications should occur within the syncronized
		// surfaceholder to keep them atomic
		synchronized (mSurfaceHolder) {
			try {
				Resources res = mContext.getResources();
				/* Breakpoint logo image */
				if (mBreakpointImage != null)
					mBreakpointImage.recycle();
				// The old bitmap is recycled before it is replaced so its native memory is freed
				// right away rather than waiting for garbage collection.
				mBreakpointImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.backgroundl), mCanvasWidth, mCanvasHeight, true);
	
			} catch (Exception e) {
				//do nothing
			}
		}
	}

	/**
	 * Reloads the canvas-sized screen graphics. It runs only when nothing is loaded yet or when
	 * the canvas size or tile width has changed since the last successful load.
	 */
	private void InitGraphics1()
	{
		
		// cache the screen graphics (the bomb tiles are loaded in InitGraphics2)
		// we only want to initialize them if they aren't already initialized or
		// if the screen dimensions have changed since the last time we drew the background
		if ((mBackgroundImage == null) 
				||(mPrevCanvasHeight1 != mCanvasHeight) 
				|| (mPrevCanvasWidth1 != mCanvasWidth)
				|| (prevTileWidth1 != tileWidth))
		{	
			
			// all resource modifications should occur within the synchronized
			// surfaceholder to keep them atomic
			synchronized (mSurfaceHolder) {	
				try {
					Resources res = mContext.getResources();

					// recycle items not dependent on tileWidth
					if (mBackgroundImage != null) {
						// Each field is set to null right after it is recycled. If a later decode
						// throws, the null background makes the guard above run a full reload on
						// the next call.
						mBackgroundImage.recycle();
						mBackgroundImage = null;
					}
					if (mLogoImage != null) {
						mLogoImage.recycle();
						mLogoImage = null;
					}
					if (mPlayImage != null) {
						mPlayImage.recycle();
						mPlayImage = null;
					}
					if (mPausedImage != null) {
						mPausedImage.recycle();
						mPausedImage = null;
					}
					if (mReadyImage != null) {
						mReadyImage.recycle();
						mReadyImage = null;
					}					
					if (mTimeUpImage != null) {
						mTimeUpImage.recycle();
						mTimeUpImage = null;
					}
					if (mHighScoreImage != null) {
						mHighScoreImage.recycle();
						mHighScoreImage = null;
					}
					if (mNewHighScoreImage != null) {
						mNewHighScoreImage.recycle();
						mNewHighScoreImage = null;
					}					
					if (mRopeImage != null) {
						mRopeImage.recycle();
						mRopeImage = null;
					}					
					if (mSwipeImage != null) {
						mSwipeImage.recycle();
						mSwipeImage = null;
					}					
					if (mQuitImage != null) {
						mQuitImage.recycle();
						mQuitImage = null;
					}					
					if (mYesImage != null) {
						mYesImage.recycle();
						mYesImage = null;
					}					
					if (mNoImage != null) {
						mNoImage.recycle();
						mNoImage = null;
					}					
					if (mAwardsText != null) {
						mAwardsText.recycle();
						mAwardsText = null;
					}										
					if (mStatText != null) {
						mStatText.recycle();
						mStatText = null;
					}
	
					// create background image (scaled to canvas size)
					mBackgroundImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.background), mCanvasWidth, mCanvasHeight, true);
					mPlayImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.play), mCanvasWidth, mCanvasHeightEighth, true);
					mLogoImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.logo), mCanvasWidth, mCanvasHeightEighth, true);
					
					
					mPausedImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.paused), mCanvasWidth, mCanvasHeightEighth, true);
					mReadyImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.ready), mCanvasWidth, mCanvasHeightEighth, true);
					mTimeUpImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.timeup), mCanvasWidth, mCanvasHeightEighth, true);
					mHighScoreImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.highscore), mCanvasWidth, mCanvasHeightEighth, true);
					mNewHighScoreImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.newhighscore), mCanvasWidth, mCanvasHeightEighth, true);
					// The rope always stays 10 pixels tall on every screen; only its width follows
					// the canvas.
					mRopeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.rope), mCanvasWidth, 10, true);
					// The swipe hint takes two eighths of the canvas height, double the other
					// pop-ups.
					mSwipeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.swipehint), mCanvasWidth, mCanvasHeightEighth * 2, true);
					mQuitImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.quit), mCanvasWidth, mCanvasHeightEighth, true);
					// Yes and No are each half the canvas width, so the two fit side by side in
					// one row.
					mYesImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.yes), mCanvasWidth / 2, mCanvasHeightEighth, true);
					mNoImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.no), mCanvasWidth / 2, mCanvasHeightEighth, true);
					mAwardsText = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.awardstext), mCanvasWidth, mCanvasHeightEighth, true);
					mStatText = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.statstext), mCanvasWidth, mCanvasHeightEighth, true);
					
					// These sprite sheets are decoded unscaled and only once. They are never
					// recycled here, so they survive canvas size changes.
					if (mExplosion == null)
						mExplosion = BitmapFactory.decodeResource(res, R.drawable.exp2);	// explosion sprite animation 
					if (mSparks == null)
						mSparks =  BitmapFactory.decodeResource(res, R.drawable.sparks);	// default sparks animation 
					if (mAllAwards == null)
						mAllAwards =  BitmapFactory.decodeResource(res, R.drawable.allawards);	// All awards 
								
					// adjust the font sizes based on the screen size
					// proportionally to a reference screen width of 480
					double scale = mCanvasWidth / 480.0;
					// The cast truncates toward zero. At width 480 the sizes are 20, 32 and 64; at
					// width 240 they are 10, 16 and 32.
					mFontPaintSmall.setTextSize((int)(20 * scale));
					mFontPaintSmallest.setTextSize((int)(32 * scale));
					mFontPaintLarge.setTextSize((int)(64 * scale));
					
					// update the previous cached dimensions after reloading graphics
					mPrevCanvasWidth1 = mCanvasWidth;
					// The cached size is saved only after every load above has succeeded. If a
					// load throws, the old values stay in place and the next call tries again.
					mPrevCanvasHeight1 = mCanvasHeight;
					// InitGraphics2 can change tileWidth, so it is recorded here as well, and a
					// later tile-width change forces this method to reload too.
					prevTileWidth1 = tileWidth;

				} catch (Exception e) {
					// The error code is 100 for this method, and 101 is used for InitGraphics2.
					SendErrorMessage(100);
				}
			}
		}
	}

	/**
	 * cache the dimensions and initial pixel positions of the 8x8 grid and
	 * load the bomb tiles and the tile-sized buttons
	 */
	private void InitGraphics2()
	{
		// the tile width depends on the canvas width, so we only reset these
		// if the screen dimensions changed since the last time
		if ( (Bombs == null)
				||(mPrevCanvasHeight2 != mCanvasHeight) 
				|| (mPrevCanvasWidth2 != mCanvasWidth)
				)
		{
			// all resource modifications should occur within the synchronized
			// surfaceholder to keep them atomic
			synchronized (mSurfaceHolder) {	
				try {
					
					// set tile width for grid
					tileWidth = mCanvasWidth / 8;	// each tile is this many pixels wide and tall
					// tileWidth is the whole-number result of width / 8, so up to 7 leftover
					// pixels are split evenly between the two sides. At width 455 the tile is 56,
					// the grid is 448 pixels wide and xOffset is 3.
					xOffset = (mCanvasWidth - tileWidth * 8)/2;
					// The grid is square and sits against the bottom edge. At 480x800 the tile is
					// 60, the grid is 480 pixels tall and yOffset is 320. If the canvas is shorter
					// than the grid, yOffset becomes negative.
					yOffset = (mCanvasHeight - tileWidth * 8);
					// the rect covered by the grid
					GridRect = new Rect(xOffset, yOffset, xOffset + tileWidth * 8, yOffset + tileWidth * 8);
					
					// set the pixel width for the grid 
					gWidthPixel = tileWidth * 8;
					
					//set the xoffset for the large bonus pop-up 
					bonusXOffset = (mCanvasWidth - tileWidth * 5) / 2;
					
					// scale the default falling speed to the canvas height
					speeddefault = 400 * (mCanvasHeight/480.0);	// falling speed for pieces
									
					// adjust the font sizes based on the screen size
					// proportionally to a reference screen width of 480
					mFontPaintSmall.setTextSize((int)(mCanvasWidth * 32.0 / 480));
					// At width 480 this gives a small size of 32 and a smallest size of 16. These
					// values replace the ones set in InitGraphics1 whenever this method runs after
					// it.
					mFontPaintSmallest.setTextSize((int)(mCanvasWidth * 16.0 / 480));
					
					// clear bombs for re-init
					if (Bombs == null)
						Bombs = new Bitmap[56];
					// The old tiles were scaled to the previous tile width, so they are released
					// before new ones are made. Every entry is nulled, so a decode that fails
					// partway leaves no recycled bitmap that could still be drawn.
					for (int i=0;i<Bombs.length;i++)
						if (Bombs[i] != null)
						{	
							Bombs[i].recycle();
							Bombs[i] = null;
						}					
					
					// load the bitmaps corresponding to each bomb and store them in Bombs by index 
					Resources res = mContext.getResources();	// context to load resources
					// Rainbow bombs
					Bombs[55] 	= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					// The eight rainbow slots are each decoded on their own rather than sharing
					// one bitmap. Sharing would make the recycle loop above recycle the same
					// object more than once.
					Bombs[54] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[53] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[52] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[51] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[50] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[49] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);
					Bombs[48] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_rainbow), tileWidth, tileWidth, true);

					// Black bombs
					Bombs[47] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_black), tileWidth, tileWidth, true);
					// Yellow bombs
					Bombs[46] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_yellow), tileWidth, tileWidth, true);
					// Orange bombs
					Bombs[45] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_orange), tileWidth, tileWidth, true);
					// BONUS bombs
					Bombs[44] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_s), tileWidth, tileWidth, true);
					Bombs[43] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_u), tileWidth, tileWidth, true);
					Bombs[42] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_n), tileWidth, tileWidth, true);
					Bombs[41] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_o), tileWidth, tileWidth, true);
					Bombs[40] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_b), tileWidth, tileWidth, true);
					//Clock 
					Bombs[39] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_black), tileWidth, tileWidth, true);
					Bombs[38] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_yellow), tileWidth, tileWidth, true);
					Bombs[37] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_orange), tileWidth, tileWidth, true);
					Bombs[36] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_red), tileWidth, tileWidth, true);
					Bombs[35] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_magenta), tileWidth, tileWidth, true);
					Bombs[34] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_green), tileWidth, tileWidth, true);
					Bombs[33] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_cyan), tileWidth, tileWidth, true);
					Bombs[32] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_blue), tileWidth, tileWidth, true);

					//Light 
					Bombs[31] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_black), tileWidth, tileWidth, true);
					Bombs[30] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_yellow), tileWidth, tileWidth, true);
					Bombs[29] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_orange), tileWidth, tileWidth, true);
					Bombs[28] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_red), tileWidth, tileWidth, true);
					Bombs[27] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_magenta), tileWidth, tileWidth, true);
					Bombs[26] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_green), tileWidth, tileWidth, true);
					Bombs[25] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_cyan), tileWidth, tileWidth, true);
					Bombs[24] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_blue), tileWidth, tileWidth, true);

					//TNT
 					Bombs[23] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_black), tileWidth, tileWidth, true);
					Bombs[22] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_yellow), tileWidth, tileWidth, true);
					Bombs[21] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_orange), tileWidth, tileWidth, true);
					Bombs[20] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_red), tileWidth, tileWidth, true);
					Bombs[19] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_magenta), tileWidth, tileWidth, true);
					Bombs[18] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_green), tileWidth, tileWidth, true);
					Bombs[17] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_cyan), tileWidth, tileWidth, true);
					Bombs[16] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_blue), tileWidth, tileWidth, true);

					//HG
 					Bombs[15] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_black), tileWidth, tileWidth, true);
					Bombs[14] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_yellow), tileWidth, tileWidth, true);
					Bombs[13] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_orange), tileWidth, tileWidth, true);
					Bombs[12] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_red), tileWidth, tileWidth, true);
					Bombs[11] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_magenta), tileWidth, tileWidth, true);
					Bombs[10] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_green), tileWidth, tileWidth, true);
					Bombs[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_cyan), tileWidth, tileWidth, true);
					Bombs[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_blue), tileWidth, tileWidth, true);
					
					// beginning colors
					Bombs[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_black), tileWidth, tileWidth, true);
					Bombs[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_yellow), tileWidth, tileWidth, true);
					Bombs[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_orange), tileWidth, tileWidth, true);
					Bombs[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_red), tileWidth, tileWidth, true);
					Bombs[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_magenta), tileWidth, tileWidth, true);
					Bombs[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_green), tileWidth, tileWidth, true);
					Bombs[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_cyan), tileWidth, tileWidth, true);
					Bombs[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_blue), tileWidth, tileWidth, true);

					// These buttons are the size of one tile, so they are rebuilt whenever the
					// tile width changes.
					if (mSound != null)
					{
						mSound.recycle();
						mSound = null;
					}
					if (mMute != null)
					{
						mMute.recycle();
						mMute = null;
					}
					if (mQuestionMark != null)
					{
						mQuestionMark.recycle();
						mQuestionMark = null;
					}
					if (mStatButton != null)
					{
						mStatButton.recycle();
						mStatButton = null;
					}
					
					// load ui graphics
					// NOTE: These are reloaded here because they are scaled to the tile size
					mSound 	= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.sound), tileWidth, tileWidth, true);
					mMute 	= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.mute), tileWidth, tileWidth, true);					
					mQuestionMark = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.qmarkbomb), tileWidth, tileWidth, true);		
					mStatButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.statsbutton64), tileWidth, tileWidth, true);		
										
					// update the previous cached dimensions after reloading graphics
					mPrevCanvasWidth2 = mCanvasWidth;
					// Saved only after all tiles and buttons have loaded. If anything fails, the
					// next call rebuilds the whole set.
					mPrevCanvasHeight2 = mCanvasHeight;
				}
				catch (Exception e) {
					SendErrorMessage(101);			
				}
			}
		}
	}
	
	

}
