package com.Evrorex.BDU;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Random;

public class BDUThread extends Thread {
	// sounds
	
	private static final int SOUND_CLICK = 1;
	private static final int SOUND_DESTROY = 2;
	private static final int SOUND_CLICKER = 3;
	private static final int SOUND_EXPLODE = 4;
	private static final int SOUND_BEEP = 5;
	private static final int SOUND_GAMEOVER = 6;
	private static final int SOUND_WIN = 7;
	private static final int SOUND_DUD = 8;

	// animation states
	
	private static final int ANIMSTATE_DROP = 1;
	private static final int ANIMSTATE_BLOW = 2;
	private static final int ANIMSTATE_LEFT = 3;
	private static final int ANIMSTATE_RIGHT = 4;
	private static final double TUNE_ANIMSPEED = 400.0;

	// dimensions
	private static final int GRIDWIDTH = 8;
	/**
	 * GRIDSIZE is 128 cells, which is 16 rows of GRIDWIDTH 8.
	 */
	private static final int GRIDSIZE = 128;
	/**
	 * HALFGRIDSIZE is 64, the number of cells filled with color at the start of a game.
	 */
	private static final int HALFGRIDSIZE = GRIDSIZE / 2;
	private static final int NCOLORS = 8;

	// check flags
	private static final int NO_CHECK = 0;
	private static final int NEED_CHECK = 1;
	private static final int CHECKED = 2;

	// tuning constants

	// helpers/bonuses
	private static final int FLAG_S = 1;
	private static final int FLAG_U = 2;
	private static final int FLAG_N = 4;
	private static final int FLAG_O = 8;
	private static final int FLAG_B = 16;
	/**
	 * These bonus flags are also single bits, combined in bonusFlags. They reuse the values 1 to 8
	 * of the letter flags, so the two sets must stay in separate fields.
	 */
	private static final int FLAG_DOUBLE = 1;
	private static final int FLAG_SPEED = 2;
	private static final int FLAG_COLORDROP = 4;
	private static final int FLAG_BONUSDROP = 8;
	private static final int FLAG_SUPERNOVA = 32;
	private static final int FLAG_SPECIALDROP = 16;
	private static final int FLAG_RAINBOW = 64;
	private static final int FLAG_SAMECOL = 128;
	private static final int TUNE_GAMECOUNT = 250;
	private static final int TUNE_SCOREUNIT = 15;
	private static final int TUNE_BOMBORANGE = 1000;
	private static final int TUNE_BOMBYELLOW = 2000;
	private static final int TUNE_BOMBBLACK = 3000;
	private static final double TUNE_FASTTIME = 1.25;
	private static final int TUNE_DROPTNT = 5;
	private static final int TUNE_DROPLIGHTNING = 10;
	private static final int TUNE_DROPHOURGLASS = 14;
	private static final int TUNE_DROPCLOCK = 17;

	private static final int TUNE_NOVALEVEL = 61;
	private static final int TUNE_GAMETIME1 = 3;
	private static final int TUNE_GAMETIME2 = 5;
	private static final int TUNE_GAMETIME3 = 7;
	private static final double TUNE_SPEEDUP = 1.5;
	private static final double SPINNER_DECEL = 50.0;

	private static final int TUNE_RAINBOWCHANCE = 50;
	private static final int TUNE_RAINBOWCOUNT = 10;
	private static final int TUNE_SPEEDCOUNT = 10;
	
	// other bonuses
	private static final int TUNE_SPEEDLIMIT = 100;
	private static final double TUNE_TIMER2X = 30.0;	// time limit for double score
	private static final double TUNE_TIMERBONUS = 5.0;	// time limit for bonus
	private static final double TUNE_TIMERCOLOR = 5.0;	// time limit for less color
	private static final double TUNE_TIMERSPEC = 5.0;		// time limit for special drop
	private static final double TUNE_TIMERSPEED = 30.0;	// time limit for reduced speed
	private static final double TUNE_SPEEDTIME = 15.0;
	private static final double TUNE_MAXTIMERPERC = 300.0;
	private static final int TUNE_BONUSCHANCE = 30;
	private static final double TUNE_CRAZYIVAN = 2.0;
	private static final double SWIPE_PENALTY = 0.0;
	
	// defaults
	private static final int TUNE_DEFAULTHISCORE = 5000;
	private static final int TUNE_DEFAULTHICHAINS = 20;
	private static final int TUNE_DEFAULTHIBOMBS = 500;
	
	// block awards
	private static final int AWARD_BLACKBOMB = 1;
	private static final int AWARD_RAINBOW = 2;
	private static final int AWARD_TETRIS = 4;
	private static final int AWARD_WARP = 8;
	private static final int AWARD_PERFECT = 16;
	private static final int AWARD_CRAZYIVAN = 32;
	private static final int AWARD_SUPERNOVA = 64;
	private static final int AWARD_BONUS = 128;
	
	private static final int TUNE_PERFECTLEVEL = 15000;

	// spinner choices
	
	private static final int CHOICE_DUD = 0;
	private static final int CHOICE_500PTS = 1;
	private static final int CHOICE_15SECS = 2;
	private static final int CHOICE_30SECS = 3;
	private static final int CHOICE_45SECS = 4;
	private static final int CHOICE_FULLTIME = 5;	// fills up clock
	private static final int CHOICE_LESSCOLOR = 6;
	private static final int CHOICE_SCORE2X = 7;
	private static final int CHOICE_SPEEDUP = 8;
	private static final int CHOICE_ALLSPECIAL = 9;
	private static final int CHOICE_COLORDROP = 10;
	private static final int CHOICE_BONUSDROP = 11;
	private static final int CHOICE_SUPERNOVA = 12;
	private static final int CHOICE_RAINBOW = 13;
	private static final int CHOICE_SPECIALDROP = 14;
	
	// for spinner
	private static final int BONUS_SHOW = 0;
	private static final int BONUS_SPINNER = 1;
	private static final int BONUS_AWARD = 2;

	// BDU mode
	
	static final int STATE_INITIALIZE = 0;
	static final int STATE_MENU = 1;
	static final int STATE_INGAME = 2;
	static final int STATE_GAMEOVER = 3;
	static final int STATE_PAUSE = 4;
	static final int STATE_ASKQUIT = 5;
	static final int STATE_INSTRUCTIONS = 6;
	static final int STATE_STATS = 7;
	static final int STATE_MAINMENU = 8;

	// states of active blocks on grid
	static final int ANIMSTATE_NONE=0;

	/**
	 * Receives error codes from SendErrorMessage, for example 32 when Initialize fails.
	 */
	private Handler errorHandler=null;
	private int mMode=STATE_INITIALIZE;
	private boolean hasFocus=true;
	private boolean quitFlag=false;
	private boolean suspendFlag=false;
	private boolean inRunFlag=false;
	private SurfaceHolder mSurfaceHolder;
	private int mCanvasHeight=320;
	private int mCanvasWidth=455;
	private int mPrevCanvasHeight1=0;
	private int mPrevCanvasWidth1=0;
	private int prevTileWidth1=0;
	private int mPrevCanvasHeight2=0;
	private int mPrevCanvasWidth2=0;
	private int mPrevCanvasHeight3=0;
	private int mPrevCanvasWidth3=0;
	private int prevTileWidth3=0;
	private boolean screenChanged=false;
	/**
	 * 56 is mCanvasHeight 320 divided by 8, rounded up from 40 to 56 only if this default is not
	 * kept in step. It is recomputed elsewhere whenever the canvas size changes.
	 */
	private int mCanvasHeightEighth=56;
	private int gWidthPixel=320;		// grid width pixels
	private final Context mContext;
	private int xOffset=0;
	private int yOffset=0;
	/**
	 * A tileWidth of 40 times GRIDWIDTH 8 gives the default gWidthPixel of 320.
	 */
	private int tileWidth=40;
	private int bonusXOffset=0;
	private Paint mFontPaintLarge,mFontPaintSmall,mFontPaintSmallest;
	private Rect fontRect;
	private long mLastActionTime,mLastTime;
	private final Random rand;
	private long prevTime=0;

	// Graphics
	
	private Bitmap mBreakpointImage=null;
	private Bitmap mBackgroundImage=null;
	private Bitmap mPlayImage=null;
	private Bitmap mLogoImage=null;
	private Bitmap mPausedImage=null;
	private Bitmap mReadyImage=null;
	private Bitmap mTimeUpImage=null;
	private Bitmap mHighScoreImage=null;
	private Bitmap mNewHighScoreImage=null;
	private Bitmap mExplosion=null;
	private Bitmap mRopeImage=null;
	private Bitmap mSparks=null;
	private Bitmap mSound=null;
	private Bitmap mMute=null;
	private Bitmap mSwipeImage=null;
	private Bitmap mQuitImage=null;
	private Bitmap mYesImage=null,mNoImage=null;
	private Bitmap mQuestionMark=null;
	private Bitmap mAllAwards=null;
	private Bitmap mAwardsText=null;
	private Bitmap mStatText=null;
	private Bitmap mStatButton=null;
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
	private Bitmap[] Bombs;

	private SoundManager mSoundManager=null;
	private long mPrevClickSound=0;

	private bombObject Grid[]=new bombObject[GRIDSIZE];
	private short BlowGrid[]=new short[GRIDSIZE];
	private Rect GridRect=null;

	private double displayTimer=0;
	private double gameTimer=0;
	private int BombCount=0;
	private int ChainCount=0;
	private int RainbowCount=0;
	private int RainbowChance=0;
	private int SpeedCount=0;
	private int BonusCount=0;
	private int TimeCount=0;		// number of extra times added
	private boolean[] addTime=null;
	private boolean[] addTnt=null;
	private boolean[] addLightning=null;
	private boolean[] addFullTime=null;

	// high score settings
	private int HiScore=0;
	private int HiBombs=0;
	private int HiChain=0;
	private int MaxHiScore=0;
	private int MaxHiBombs=0;
	private int MaxHiChain=0;
	private boolean newRecordScore=false;

	// sound setting
	private int lastBeep=11;

	// score
	private int Score=0;

	// graphic settings
	private double speeddefault=400;
	private double speed1=400;

	// user settings
	private boolean enableSounds = true;
	private int bonusLetterFlags = 0;
	private int bonusFlags=0;
	private int bonusStatus=0;

	private int GameCount=100;
	private int MaxGameCount=0;
	private int TotalAwards=0;
	private int CurrentAwards=0;
	private double gameTime=0;
	private double MaxGameTime=0;
	private String DescComment="";
	private boolean hasMistakes=false;
	
	// Spinner information
	private int spinnerChoices[]=null;
	private double spinnerPos=0;
	private double spinnerVelocity=0;
	private double spinnerTimer=0;
	private double showSwipedTimer=0;

	// Award information
	private double fastTime=0;		// time limit for speed award
	
	// Bonus timers
	private double bonusTimer=0;
	
	// Swipe information
	private boolean swipedFlag = false;
	private int prevCol=-1;

	// Sounds
	private boolean playSoundFlag = false;

	private boolean bonusInOrder=false;

	private int cheattime=0;
	private int cheatblack=0;
	private int cheatrainbow=0;
	private int cheatspeed=0;
	private int cheatbonus=0;

	private DBAdapter mDbHelper;
	
	BDUThread(SurfaceHolder surfaceHolder,
			Context context) {
		mSurfaceHolder = surfaceHolder;
		mContext = context;

		quitFlag=false;
		suspendFlag=false;
		inRunFlag=false;
		// Seeding from elapsedRealtime gives a different grid and spinner sequence on each launch.
		rand=new Random(SystemClock.elapsedRealtime());
		screenChanged=false;
		hasFocus=true;
		enableSounds = true;
		mPrevCanvasHeight1=0;
		mPrevCanvasWidth1=0;
		prevTileWidth1=0;
		mPrevCanvasHeight2=0;
		mPrevCanvasWidth2=0;
		mPrevCanvasHeight3=0;
		mPrevCanvasWidth3=0;
		prevTileWidth3=0;
		// swipedFlag starts as true here even though its field default is false.
		swipedFlag = true;
		bonusFlags = 0;	
		DescComment="";
		mMode=STATE_INITIALIZE;
	}

	// METHODS
	
	// thread calls
	
	boolean isQuitting() {
		return quitFlag;
	}

	boolean isRunning() {
		return inRunFlag;
	}
	
	int threadState() {
		return mMode;
	}

	// Initializing and clean up

	public void destroy(){
		CleanUp();   
	}

	/**
	 * Sets quitFlag before taking the surface lock, so isQuitting reports true even while cleanup
	 * is waiting for the holder. Scores are saved before the database helper is closed further
	 * down, because saving needs the open database.
	 */
	private void CleanUp(){
		quitFlag=true;
		try{
			// The work runs under the surface holder lock so that bitmaps are not recycled while
			// another piece of code holding the same lock is drawing them.
			synchronized (mSurfaceHolder) {
				SaveAllScores();

				if(mSoundManager!=null){
					mSoundManager.Destroy();
					mSoundManager=null;
				}
				if(mBreakpointImage!=null){
					mBreakpointImage.recycle();
					mBreakpointImage=null;
				}
				if(mBackgroundImage!=null){
					mBackgroundImage.recycle();
					mBackgroundImage=null;
				}
				if(mLogoImage!=null){
					mLogoImage.recycle();
					mLogoImage=null;
				}
				if(mPlayImage!=null){
					mPlayImage.recycle();
					mPlayImage=null;
				}
				if(mPausedImage!=null){
					mPausedImage.recycle();
					mPausedImage=null;
				}
				if(mReadyImage!=null){
					mReadyImage.recycle();
					mReadyImage=null;
				}
				if(mTimeUpImage!=null){
					mTimeUpImage.recycle();
					mTimeUpImage=null;
				}
				if(mHighScoreImage!=null){
					mHighScoreImage.recycle();
					mHighScoreImage=null;
				}
				if(mNewHighScoreImage!=null){
					mNewHighScoreImage.recycle();
					mNewHighScoreImage=null;
				}
				if(mQuitImage!=null){
					mQuitImage.recycle();
					mQuitImage=null;
				}
				if(mYesImage!=null){
					mYesImage.recycle();
					mYesImage=null;
				}
				if(mNoImage!=null){
					mNoImage.recycle();
					mNoImage=null;
				}
				if(mQuestionMark!=null){
					mQuestionMark.recycle();
					mQuestionMark=null;
				}
				if(mAllAwards!=null){
					mAllAwards.recycle();
					mAllAwards=null;
				}
				if(mAwardsText!=null){
					mAwardsText.recycle();
					mAwardsText=null;
				}
				if(mExplosion!=null){
					mExplosion.recycle();
					mExplosion=null;
				}
				if(mSparks!=null){
					mSparks.recycle();
					mSparks=null;
				}
				if(mRopeImage!=null){
					mRopeImage.recycle();
					mRopeImage=null;
				}
				if(mSound!=null){
					mSound.recycle();
					mSound=null;
				}
				if(mMute!=null){
					mMute.recycle();
					mMute=null;
				}
				if(mSwipeImage!=null){
					mSwipeImage.recycle();
					mSwipeImage=null;
				}
				if(mStatText!=null){
					mStatText.recycle();
					mStatText=null;
				}
				if(mStatButton!=null){
					mStatButton.recycle();
					mStatButton=null;
				}
				if(mBGreyImage!=null){
					mBGreyImage.recycle();
					mBGreyImage=null;
				}
				if(mOGreyImage!=null){
					mOGreyImage.recycle();
					mOGreyImage=null;
				}
				if(mNGreyImage!=null){
					mNGreyImage.recycle();
					mNGreyImage=null;
				}
				if(mUGreyImage!=null){
					mUGreyImage.recycle();
					mUGreyImage=null;
				}
				if(mSGreyImage!=null){
					mSGreyImage.recycle();
					mSGreyImage=null;
				}
				if(mDud!=null){
					mDud.recycle();
					mDud=null;
				}
				if(m500pts!=null){
					m500pts.recycle();
					m500pts=null;
				}
				if(m15secs!=null){
					m15secs.recycle();
					m15secs=null;
				}
				if(m30secs!=null){
					m30secs.recycle();
					m30secs=null;
				}
				if(m45secs!=null){
					m45secs.recycle();
					m45secs=null;
				}
				if(mFullTime!=null){
					mFullTime.recycle();
					mFullTime=null;
				}
				if(mLessColor!=null){
					mLessColor.recycle();
					mLessColor=null;
				}
				if(mScore2x!=null){
					mScore2x.recycle();
					mScore2x=null;
				}
				if(mSpeedUp!=null){
					mSpeedUp.recycle();
					mSpeedUp=null;
				}
				if(mAllSpecials!=null){
					mAllSpecials.recycle();
					mAllSpecials=null;
				}
				if(mColorDrop!=null){
					mColorDrop.recycle();
					mColorDrop=null;
				}
				if(mBonusDrop!=null){
					mBonusDrop.recycle();
					mBonusDrop=null;
				}
				if(mSuperNova!=null){
					mSuperNova.recycle();
					mSuperNova=null;
				}
				if(mSpecialDrop!=null){
					mSpecialDrop.recycle();
					mSpecialDrop=null;
				}
				if(mRainbow!=null){
					mRainbow.recycle();
					mRainbow=null;
				}
				// Each Bombs slot is null-checked on its own, so a partly filled array from an
				// interrupted load is released without error.
				if(Bombs!=null){
					for(int i=0;i<Bombs.length;i++){
						if(Bombs[i]!=null){
							Bombs[i].recycle();
							Bombs[i]=null;
						}
					}
				}
				if(mDbHelper!=null){
					mDbHelper.close();
					mDbHelper=null;
				}
			}
		}
		catch(Exception e){
		}
		System.gc();
	}

	private void Initialize(){
		boolean hasChanged=false;
		try{
			InitLogo();
			DrawInitialization();
			displayTimer=0;
			// Initialize checks screenChanged after each slow loading step and redraws the loading
			// screen at the new size before it goes on. A size change during loading therefore
			// takes effect right away.
			if(screenChanged==true){
				DrawInitialization();
				screenChanged=false;
			}

			mDbHelper=new DBAdapter(mContext);
			mDbHelper.open();
			if(screenChanged==true){
				DrawInitialization();
				screenChanged=false;
			}

			GameInitialize();
			if(screenChanged==true){
				DrawInitialization();
				screenChanged=false;
			}

		    final Typeface typeFace=Typeface.createFromAsset(mContext.getAssets(),"fonts/myfont.ttf");
			mFontPaintSmall=new Paint(Paint.ANTI_ALIAS_FLAG);
			mFontPaintSmall.setTypeface(typeFace);
			mFontPaintSmall.setTextSize(20);
			mFontPaintSmall.setShadowLayer(5.5f, 6.0f, 6.0f, 0x40444444);
			mFontPaintSmall.setColor(Color.WHITE);
			
			mFontPaintSmallest=new Paint(Paint.ANTI_ALIAS_FLAG);
			mFontPaintSmallest.setTypeface(typeFace);
			mFontPaintSmallest.setTextSize(32);
			mFontPaintSmallest.setShadowLayer(5.5f,6.0f,6.0f,0x40444444);
			mFontPaintSmallest.setColor(Color.WHITE);
			
			mFontPaintLarge=new Paint(Paint.ANTI_ALIAS_FLAG);
			mFontPaintLarge.setTypeface(typeFace);
			mFontPaintLarge.setTextSize(64);
			mFontPaintLarge.setShadowLayer(5.5f, 6.0f, 6.0f, 0x40444444);
			mFontPaintLarge.setColor(Color.BLUE);
			
			fontRect=new Rect();

			if(screenChanged==true){
				DrawInitialization();
				screenChanged=false;
			}

			// From this step on, a screen change also sets hasChanged, because graphics loaded
			// before the change may be the wrong size and must be rebuilt at the end.
			InitGraphics1();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			GetHi();
			GetGameCount();
			GetMaxGameCount();
			GetAwards();
			GetMaxGameTime();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			InitGraphics2();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			InitSounds();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			InitGraphics3();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			// redo all graphics if the screen changed while loading
			if(hasChanged==true){
				// Reloads all three graphics sets together when the screen changed during loading,
				// so no set is left built for the old canvas size.
				InitGraphics1();
				InitGraphics2();
				InitGraphics3();
			}

			DrawInitialization();
			// Switches to the menu only after every resource has loaded. A failure at any step
			// jumps to the catch, so the mode never reaches STATE_MENU.
			mMode=STATE_MENU;

			// try to clear up some memory
			
			if(mBreakpointImage!=null){
				mBreakpointImage.recycle();
				mBreakpointImage=null;
			}
		}
		catch(Exception e){
			// Any failure during loading is reported through SendErrorMessage with code 32. The
			// thread's mode is left unchanged.
			SendErrorMessage(32);
		}
	}

	/**
	 * Resets the per-game state. The four 8-entry flag arrays hold one flag per grid column
	 * (GRIDWIDTH is 8). Any exception is swallowed silently.
	 */
	private void GameInitialize(){
		try{
			// init the grid
			addTime=new boolean[8];
			addTnt=new boolean[8];
			addLightning=new boolean[8];
			addFullTime=new boolean[8];
			for(int i=0;i<8;i++){
				addTime[i]=false;
				addTnt[i]=false;
				addLightning[i]=false;
				addFullTime[i]=false;
			}
			lastBeep=11;
			// The grid arrays are created only if missing, but every cell is rebuilt with a fresh
			// bombObject on each call.
			if(Grid==null){
				Grid=new bombObject[GRIDSIZE];
			}
			if(BlowGrid==null){
				BlowGrid=new short[GRIDSIZE];
			}
			for(int i=0;i<GRIDSIZE;i++){
				Grid[i]=new bombObject();
				Grid[i].color=-1;
				Grid[i].animState=ANIMSTATE_NONE;
				Grid[i].animPos=0;
				Grid[i].animDelayCount=0;
				// Only the first HALFGRIDSIZE cells (64 of 128) get a random color in 0..NCOLORS-1
				// (0..7). The rest stay at -1 and start out empty.
				if(i<HALFGRIDSIZE){
					Grid[i].color=rand.nextInt(NCOLORS);
				}
				BlowGrid[i]=0;
			}
			// set up the spinner choices
			spinnerChoices=new int[24];
			spinnerChoices[0]=CHOICE_DUD;
			spinnerChoices[1]=CHOICE_SCORE2X;
			spinnerChoices[2]=CHOICE_SPEEDUP;
			spinnerChoices[3]=CHOICE_500PTS;
			spinnerChoices[4]=CHOICE_ALLSPECIAL;
			spinnerChoices[5]=CHOICE_30SECS;
			spinnerChoices[6]=CHOICE_COLORDROP;
			spinnerChoices[7]=CHOICE_FULLTIME;
			spinnerChoices[8]=CHOICE_LESSCOLOR;
			spinnerChoices[9]=CHOICE_15SECS;
			spinnerChoices[10]=CHOICE_SCORE2X;
			spinnerChoices[11]=CHOICE_SPEEDUP;
			spinnerChoices[12]=CHOICE_15SECS;
			spinnerChoices[13]=CHOICE_SUPERNOVA;
			spinnerChoices[14]=CHOICE_LESSCOLOR;
			spinnerChoices[15]=CHOICE_45SECS;
			spinnerChoices[16]=CHOICE_COLORDROP;
			spinnerChoices[17]=CHOICE_500PTS;
			spinnerChoices[18]=CHOICE_BONUSDROP;
			spinnerChoices[19]=CHOICE_30SECS;
			spinnerChoices[20]=CHOICE_RAINBOW;
			spinnerChoices[21]=CHOICE_SPECIALDROP;
			spinnerChoices[22]=CHOICE_15SECS;
			spinnerChoices[23]=CHOICE_30SECS;
			
			lastBeep=11;
			NewGrid();
		}
		catch(Exception e){
		}
	}
}
