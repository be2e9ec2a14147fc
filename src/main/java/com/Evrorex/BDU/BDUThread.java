/*
 * Runs a falling-bomb matching game on its own thread. run waits for a surface and calls
 * Initialize once to load bitmaps, fonts, sounds and stored records. It then calls updatePhysics
 * and, under the mSurfaceHolder lock, doDraw until quitFlag is set, and CleanUp then saves and
 * releases everything. The 128-cell Grid stacks 8 hidden rows (indices 0..63) above the 8x8 play
 * area (64..127); each cell's color value is its index into Bombs, with the base colour in color %
 * 8 and the bomb type in color / 8. Taps reach DoSelect through HandleClick and blow a group found
 * by CheckBlock, swipes start row slides, and Animate advances falls, explosions and slides each
 * frame, calling CheckNeedAnim to drop and refill columns when one finishes. Records are read from
 * a DBAdapter in Initialize and written at game over and in CleanUp, while SaveState and
 * RestoreState carry a running game through a Bundle.
 */
package com.Evrorex.BDU;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * Game thread for BDU. It handles player input (clicks and swipes), the game
 * timer, the bonus spinner and the end-of-game statistics and awards.
 *
 * This thread owns the game's drawing state: the grid, the bonus spinner, the score fields and
 * every screen's bitmaps. Sizes are in pixels for the current canvas.
 *
 * It loads and scales every bitmap to the current canvas size. All bitmap and
 * sound changes are made while holding mSurfaceHolder, so drawing never sees a half-replaced
 * image.
 *
 * mMode picks which screen handles a click, and the DoDraw/Draw methods paint
 * the stats and awards screens from the counters below.
 */
public class BDUThread extends Thread{                                             // Main Game Thread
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
	 * Total cells in Grid and BlowGrid: 16 rows of 8. HALFGRIDSIZE, 64, is the first index of the
	 * visible play area, so rows 0..7 hold bombs waiting above the grid and rows 8..15 are the
	 * ones the player sees and taps.
	 */
	private static final int GRIDSIZE = 128;
	private static final int HALFGRIDSIZE = GRIDSIZE / 2;
	/**
	 * Only GameInitialize uses this, to roll up to eight colours into the hidden rows; NewGrid
	 * overwrites those cells right afterwards with five-colour rolls, and CheckNeedAnim picks its
	 * own colour count from BombCount.
	 */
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
	 * From here the FLAG_* values are bits of bonusFlags, while FLAG_S to FLAG_B above are bits of
	 * bonusLetterFlags. The two sets share numbers (FLAG_DOUBLE equals FLAG_S, FLAG_SPECIALDROP
	 * equals FLAG_B), so each must be tested only against its own field.
	 */
	private static final int FLAG_DOUBLE = 1;
	private static final int FLAG_SPEED = 2;
	private static final int FLAG_COLORDROP = 4;
	private static final int FLAG_BONUSDROP = 8;
	private static final int FLAG_SUPERNOVA = 32;
	private static final int FLAG_SPECIALDROP = 16;
	/**
	 * FLAG_RAINBOW and FLAG_SAMECOL together make 0xC0, the mask updateGame keeps when a timed
	 * bonus expires and HandleBonus keeps when it starts a new timed one, so these two bits last
	 * for the rest of the game while the lower bits come and go with bonusTimer.
	 */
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
	/**
	 * NewGame and ResetHigh put HiScore, HiBombs and HiChain back to these three defaults when the
	 * GameCount cycle runs out; the MaxHi* records are not reset.
	 */
	private static final int TUNE_DEFAULTHICHAINS = 20;
	private static final int TUNE_DEFAULTHIBOMBS = 500;
	
	// block awards
	private static final int AWARD_BLACKBOMB = 1;
	/**
	 * These bits are set in CurrentAwards during one game and merged into the stored TotalAwards
	 * by SetGameOver; DrawAwardsMenu tests TotalAwards and DrawAwardsCurrent tests CurrentAwards
	 * to choose which icon cell of mAllAwards to show.
	 */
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
	/**
	 * Values stored in spinnerChoices. HandleBonus applies them and DrawBonusText draws them; a
	 * value neither switch lists draws as the dud bar and gives no reward.
	 */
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
	/**
	 * Values of bonusStatus. updateGame steps through them in a cycle: SHOW until all five letters
	 * are collected, SPINNER while the wheel slows, AWARD for three seconds after HandleBonus
	 * applies the result, then SHOW again.
	 */
	private static final int BONUS_SPINNER = 1;
	private static final int BONUS_AWARD = 2;

	// BDU mode
	
	static final int STATE_INITIALIZE = 0;
	/**
	 * Values of mMode. doDraw and HandleClick switch on them, updatePhysics only updates in
	 * STATE_INGAME and STATE_GAMEOVER, and STATE_INITIALIZE (0) is special because SetState
	 * refuses to move out of it.
	 */
	static final int STATE_MENU = 1;
	static final int STATE_INGAME = 2;
	static final int STATE_GAMEOVER = 3;
	static final int STATE_PAUSE = 4;
	static final int STATE_ASKQUIT = 5;
	static final int STATE_INSTRUCTIONS = 6;
	static final int STATE_STATS = 7;
	static final int STATE_MAINMENU = 8;

	/**
	 * Bundle keys shared by SaveState and RestoreState; each value must be written and read back
	 * under the same key and with the same type (int, double, boolean or int array).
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

	// states of active blocks on grid
	static final int ANIMSTATE_NONE=0;

	/**
	 * Set by SetMsgHandler. SendErrorMessage does nothing while it is null, so load failures
	 * reported before the handler is set are dropped.
	 */
	private Handler errorHandler=null;
	private int mMode=0;								// current mode, 0 until Initialize has run

	// Canvas flags
	private boolean hasFocus=true;								// do we have focus?
	/**
	 * Checked by the run loop on every pass; once true the loop ends and CleanUp runs. CleanUp
	 * also sets it, so destroy stops the loop as well.
	 */
	private boolean quitFlag=false;						// quit the game when operation completes
	/**
	 * While true, run sleeps one second per pass without updating or drawing. ResumeThread clears
	 * it, and so does any SetState(STATE_INGAME) after initialization.
	 */
	private boolean suspendFlag=false;						// whether to suspend the thread
	/**
	 * Set to true at the top of run and not cleared anywhere in this class, so isRunning reports
	 * whether run has ever started.
	 */
	private boolean inRunFlag=false;
	/**
	 * Used both as the drawing surface and as the lock object for bitmap reloads, drawing, taps
	 * and state save/restore; SetSurface replaces it, which also changes the object later code
	 * synchronizes on.
	 */
	private SurfaceHolder mSurfaceHolder;

	// canvas size and tile size
	private int mCanvasHeight = 320; // canvas height - device-specific
	private int mCanvasWidth = 455; // canvas width - device-specific
	private int mPrevCanvasHeight1 = 0; // canvas height when InitGraphics1 last loaded its graphics
	private int mPrevCanvasWidth1 = 0;
	/**
	 * Tile width InitGraphics1 last loaded with. tileWidth is set by InitGraphics2, so a change
	 * there makes the next InitGraphics1 call reload even when the canvas size is the same.
	 */
	private int prevTileWidth1 = 0;
	/**
	 * Canvas size InitGraphics2 last loaded the bomb tiles for; tileWidth is derived from the
	 * width, so it needs no separate key here.
	 */
	private int mPrevCanvasHeight2 = 0;
	private int mPrevCanvasWidth2 = 0;
	/**
	 * Cache keys for InitGraphics3, which also compares prevTileWidth3 with tileWidth because its
	 * bars and grey letters are one tile high.
	 */
	private int mPrevCanvasHeight3=0;
	private int mPrevCanvasWidth3=0;
	private int prevTileWidth3=0;
	/**
	 * Set by SetSurface and setSurfaceSize. Initialize polls it between loading steps to redraw
	 * the splash, and once graphics loading has begun a change also schedules a full reload of all
	 * three graphics sets.
	 */
	private boolean screenChanged=false;
	/**
	 * 56 is a starting value only, not an eighth of the default height of 320; setSurfaceSize
	 * recomputes it whenever the canvas size changes.
	 */
	private int mCanvasHeightEighth=56;
	/**
	 * Recomputed as tileWidth * 8 by InitGraphics2. It is also the distance the wrapped copy of a
	 * sliding row is drawn at in DrawGrid and the bottom edge of the tap and swipe areas.
	 */
	private int gWidthPixel = 320; // width of the grid in pixels - device-specific
	/** used to access resources */
	private final Context mContext;                                             // access to global stuff
	//Locations of the game grid
	private int xOffset = 0; // centers the grid horizontally
	private int yOffset = 0; // aligns the grid to the bottom of the canvas
	/**
	 * Set to mCanvasWidth / 8 by InitGraphics2. It is the unit for every tile-sized bitmap, for
	 * spinnerPos and for turning tap coordinates into cells, which is why InitGraphics1 and
	 * InitGraphics3 watch it to know when to reload.
	 */
	private int tileWidth = 40; // width in pixels of each tile on the grid - device-specific
	private int bonusXOffset = 0; // the x offset to center the bonus icons on the game screen
	/**
	 * Created in Initialize before any InitGraphics call, because InitGraphics1 and InitGraphics2
	 * set their text sizes from the canvas width and would fail on null paints.
	 */
	private Paint mFontPaintLarge, mFontPaintSmall, mFontPaintSmallest; // paint fonts
	/**
	 * Scratch bounds reused by every text measurement in the draw methods; it only holds the
	 * result of the most recent getTextBounds call.
	 */
	private Rect fontRect;
	/**
	 * updatePhysics measures elapsed time from this. NewGame, unpause and the No answer of the
	 * quit prompt set it 100 ms in the future, and updatePhysics returns early until that moment,
	 * so time spent away never reaches the fuse.
	 */
	private long mLastTime=0;						// last time the clock was updated
	/**
	 * Updated by each scoring tap in DoSelect; updateGame shows the swipe hint after 15 seconds
	 * without one.
	 */
	private long mLastActionTime;	// time of the last successful move
	//Random number generator
	private final Random rand;
	/**
	 * Time of the previous scoring tap. DoSelect adds the gap to fastTime when it is 1.25 seconds
	 * or less and resets fastTime otherwise.
	 */
	private long prevTime=0;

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
	// appropriate resources
	private Bitmap mAllAwards = null;
	private Bitmap mAwardsText = null;
	private Bitmap mStatText = null;
	private Bitmap mStatButton = null;  //the stats button
	// Grey bonus letters
	private Bitmap mBGreyImage = null;
	private Bitmap mOGreyImage = null;
	private Bitmap mNGreyImage = null;
	private Bitmap mUGreyImage = null;
	private Bitmap mSGreyImage = null;
	// spinner bonuses
	private Bitmap mDud = null;
	private Bitmap m500pts = null;
	private Bitmap m15secs = null;
	private Bitmap m30secs = null;
	private Bitmap m45secs = null;
	private Bitmap mFullTime = null;
	private Bitmap mLessColor = null;
	private Bitmap mScore2x = null;
	private Bitmap mSpeedUp = null;
	private Bitmap mAllSpecials = null;
	private Bitmap mColorDrop = null;
	private Bitmap mBonusDrop = null;
	private Bitmap mSuperNova = null;
	private Bitmap mSpecialDrop = null;
	private Bitmap mRainbow = null;
	/**
	 * Indexed by a cell's color value. index / 8 is the type: 0 plain, 1 adds 15 seconds, 2 blasts
	 * the 3x3 around it, 3 blasts its row and column, 4 refills the fuse to 60, 5 a bonus letter,
	 * 6 a rainbow that matches any colour; index % 8 is the colour.
	 */
	private Bitmap[] Bombs; // Array of 56 Bomb bitmaps stored by index

	/**
	 * Stays null if InitSounds failed, and every playSound call in this class checks for null
	 * first, so the game then runs silently.
	 */
	private SoundManager mSoundManager = null; // our sound/music manager
	/**
	 * Time of the last spinner click sound; updateGame plays a click only when more than 100 ms
	 * have passed since this.
	 */
	private long mPrevClickSound=0;

	// grid data
	// 8 columns by 16 rows, of which rows 7..15 are drawn
	private bombObject[] Grid = new bombObject[128]; // level data (64+64)
	/**
	 * Scratch marks for the flood fills: 0 unvisited, 1 pending explosion, 2 visited or exploding.
	 * DoSelect and CheckNoMore clear indices 64..127 before filling, and CheckTetris reads the
	 * marks CheckBlock has just left.
	 */
	private short[] BlowGrid = new short[128]; // blow/to blow here (64+64)
	/**
	 * Canvas area of the 8x8 play area; DrawGrid clips to it so bombs still in the hidden row 7
	 * and wrapped copies of sliding rows are cut off at its edges.
	 */
	private Rect GridRect = null;

	//Timer for general menu/animation
	private double displayTimer=0;
	// fuse countdown timer
	private double gameTimer=0;
	// play counters
	//Number of bombs created in a game
	private int BombCount=0;
	//Number of chains we have destroyed
	private int ChainCount=0;
	//Rainbow tiles chance vars
	private int RainbowCount = 0; // Number of rainbows
	/**
	 * Stored between games. CheckNeedAnim uses it as the rainbow drop percentage (at least 5, at
	 * most 50), and the stats screen shows it measured against 45.
	 */
	private int RainbowChance=0;
	/**
	 * Stored count of warp awards. NewGame adds SpeedCount - 10, clamped to 0..100, to the falling
	 * speed in pixels per second, and the stats screen shows the same number as a percentage.
	 */
	private int SpeedCount=0;
	/**
	 * Stored count of in-order letter sets. CheckNeedAnim drops a bonus letter with 5 + BonusCount
	 * percent chance, capped at 30.
	 */
	private int BonusCount=0;
	/**
	 * Grows by 1, 5 or 10 at game over for games of at least 3, 5 or 7 minutes; HandleBonus
	 * stretches timed bonuses by 1 + min(TimeCount, 300) / 100.
	 */
	private int TimeCount=0;		// number of extra times added
	// if true, the next bomb dropped into that column gets the matching special type
	private boolean[] addTime = null;
	private boolean[] addTnt = null;
	private boolean[] addLightning = null;
	private boolean[] addFullTime = null;

	//********************************************
	// Higscores
	private int HiScore = 0;		// Hiscore points
	private int HiBombs = 0;		// Hiscore bombs
	private int HiChain = 0;		// Hiscore chain reaction
	/**
	 * The Hi* values are per cycle and NewGame resets them when GameCount runs out; these MaxHi*
	 * values are never reset, and the stats and award screens read them.
	 */
	private int MaxHiScore=0;
	private int MaxHiBombs=0;
	private int MaxHiChain=0;
	/**
	 * Set by SetGameOver when this game beat HiScore; DoDrawGameOver then shows the new-high-score
	 * banner.
	 */
	private boolean newRecordScore=false;

	/**
	 * Whole seconds at the last countdown beep. updateGame holds it at 11 while the fuse is above
	 * 11 seconds and beeps whenever (int)gameTimer drops below it.
	 */
	private int lastBeep = 11;					// Keeps track of last beep/Flash in the timer

	//What your total score is
	private int Score=0;

	private double speeddefault = 400; // default falling speed - scaled to the canvas height
	/**
	 * Falling speed for the current game in pixels per second, set once by NewGame; Animate
	 * multiplies it by elapsed seconds to move falling and sliding bombs.
	 */
	private double speed1 = 400;							// Actual pixels/sec

	/**
	 * Read from the database by GetHi, toggled by the menu sound button and stored at once by
	 * SetSound; every sound call checks it.
	 */
	private boolean enableSounds=true;//Turn sounds on/off
	/**
	 * Five low bits, one per collected letter, FLAG_B (16) down to FLAG_S (1); the value 31 means
	 * the word is complete and starts the spinner.
	 */
	private int bonusLetterFlags = 0x0;						// Set for BONUS progress | letters...
	// bonus flag bits
	// 1 - 2x score while the bonus timer runs
	// 4 - all dropped bombs share one color
	// 8 - every dropped bomb is a bonus bomb
	// 16 - raised chance of special bombs
	// 32 - next drop uses only 5 colors (cleared after the drop)
	// 64 - rainbow bombs can drop
	// 128 - same color as the previous move
	private int bonusFlags = 0x0;							// Active bonus effects
	/**
	 * Holds one of the BONUS_* values and decides what DrawGrid shows above the rope: letters, the
	 * scrolling wheel, or the won bar.
	 */
	private int bonusStatus = 0x0;							// Used when in bonus spinner wait... status of bonus win

	/** Number of games played */
	private int GameCount=100;
	//Vars for the menu
	private int MaxGameCount=0;
	//Flag for total awards
	private int TotalAwards=0;
	/*
	 *	Award bits
	 *	1 - more than 3000 bombs
	 *	4 - a full row blown
	 *	8 - fast play
	 *	32 - full time refill with under 2 seconds left
	 *	64 - more than 61 bombs in one move
	 */
	private int CurrentAwards=0;
	//Time played in seconds
	private double gameTime=0;
	/**
	 * Longest single game in seconds: SetGameOver replaces it only when the finished game's
	 * gameTime is larger, and DrawAwardsMenu awards time tiers from it.
	 */
	private double MaxGameTime=0;
	// Comment line shown on the menu screen
	private String DescComment="";
	/**
	 * Set by DoSelect on any tap that blows nothing. A game ending with it false and a Score above
	 * 15000 earns AWARD_PERFECT.
	 */
	private boolean hasMistakes=false;
	
	// Bonus spinner wheel
	// The sequence of spinner bonuses
	private int spinnerChoices[]=null;
	// Current scroll position of the spinner
	private double spinnerPos=0;
	/**
	 * Pixels added to spinnerPos on each game update, not per second; it starts at five tiles,
	 * drops by 50 for every second of elapsed time and never goes below 2.
	 */
	private double spinnerVelocity=0;
	/**
	 * Seconds the won bar has been shown; after 3 seconds updateGame returns to the letter row.
	 */
	private double spinnerTimer=0;
	// Timer to display swipe limited text
	private double showSwipedTimer=0;

	// Award information
	private double fastTime=0;		// time limit for speed award
	
	// Bonus timers
	private double bonusTimer=0;
	
	// Swipe information
	private boolean swipedFlag = false;
	/**
	 * Base colour of the previous scoring group, or -1 at the start of a game; a scoring tap on
	 * the same colour again sets FLAG_SAMECOL.
	 */
	private int prevCol=-1;

	// Sounds
	private boolean playSoundFlag = false;

	//Whether the bonus letters have been collected in order
	private boolean bonusInOrder=false;

	//Progress through the swipe sequences of the cheats
	private int cheattime=0;
	/**
	 * Each counter is the number of steps matched so far in its own sequence of swiped rows.
	 * SwipeLeft and SwipeRight advance or reset them, a completed sequence grants a bonus, and
	 * NewGame zeroes all of them.
	 */
	private int cheatblack=0;
	private int cheatrainbow=0;
	private int cheatspeed=0;
	private int cheatbonus=0;

	/**
	 * Opened in Initialize and closed at the end of CleanUp; every Get* and Set* method goes
	 * through it, and the Set* methods swallow the exception when it is null.
	 */
	private DBAdapter mDbHelper;
	

	/**
	 * Only stores the surface and context and seeds the Random from elapsedRealtime; everything
	 * that loads resources waits for run, which calls Initialize because mMode starts at
	 * STATE_INITIALIZE.
	 */
	BDUThread(SurfaceHolder surfaceHolder,
			Context context) {
		mSurfaceHolder = surfaceHolder;
		mContext = context;

		quitFlag=false;
		suspendFlag=false;
		inRunFlag=false;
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
		// True keeps the idle swipe hint from showing; NewGame clears it so the hint can appear
		// once per game.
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
		// Overrides Thread.destroy with the game cleanup and does not stop the thread itself; run
		// also calls CleanUp when its loop ends, so CleanUp can run twice, and on the second pass
		// the null checks skip everything already released.
		CleanUp();   
	}

	private void CleanUp(){
		quitFlag=true;
		try{
			// Holding the surface lock keeps doDraw from drawing a bitmap while it is being
			// recycled. Scores are saved first because the Set* calls need mDbHelper, which is
			// closed last.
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
				// Bombs is recycled slot by slot but the array itself stays, so a later
				// InitGraphics2 call would refill it rather than allocate a new one.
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

	/**
	 * Loads everything in an order that gets the splash on screen first: InitLogo and
	 * DrawInitialization show the backgroundl image, then the database, grid, fonts, screen
	 * graphics, records, tiles, sounds and bars load. Any exception sends BDU.ERROR_INIT and
	 * leaves mMode at STATE_INITIALIZE, so doDraw then has no screen to draw.
	 */
	private void Initialize(){
		boolean hasChanged=false;
		try{
			InitLogo();
			DrawInitialization();
			displayTimer=0;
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

		    // The paints must exist before InitGraphics1 and InitGraphics2, which only resize
		    // them; the sizes set here are replaced there from the canvas width.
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

			InitGraphics1();
			if(screenChanged==true){
				DrawInitialization();
				hasChanged=true;
				screenChanged=false;
			}

			// These reads need mDbHelper, opened above; they run before InitGraphics2 and
			// InitSounds so the menu numbers and sound setting are ready when the menu first
			// draws.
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
				InitGraphics1();
				InitGraphics2();
				InitGraphics3();
			}

			DrawInitialization();
			// Assigned directly because SetState cannot leave STATE_INITIALIZE; this is the point
			// where clicks and the menu screen become active.
			mMode=STATE_MENU;

			// try to clear up some memory
			
			if(mBreakpointImage!=null){
				// Only DrawInitialization draws the splash, and nothing calls it after this point,
				// so its memory can be released.
				mBreakpointImage.recycle();
				mBreakpointImage=null;
			}
		}
		catch(Exception e){
			SendErrorMessage(BDU.ERROR_INIT);
		}
	}

	/**
	 * Allocates the per-column special-drop queues, builds all 128 Grid cells as fresh bombObjects
	 * and fills the spinner wheel, then lets NewGrid set the starting colours. The Grid cells must
	 * exist before NewGrid, SaveState or RestoreState touch their fields. Exceptions are
	 * swallowed.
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
				// Only the hidden rows get a colour here and the play area starts empty (-1);
				// NewGrid at the end rolls the hidden rows again with five colours.
				if(i<HALFGRIDSIZE){
					Grid[i].color=rand.nextInt(NCOLORS);
				}
				BlowGrid[i]=0;
			}
			// set up the spinner choices
			spinnerChoices=new int[24];
			// 24 slots, each one tile high on the wheel, so the wheel is 24 * tileWidth pixels
			// long. Repeated entries cover more of it: 15SECS and 30SECS appear three times,
			// SCORE2X, SPEEDUP, 500PTS, COLORDROP and LESSCOLOR twice, the rest once.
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

	/**
	 * Creates the sound manager only once; if any step throws, it is set back to null and every
	 * later sound call is skipped.
	 */
	private void InitSounds()
	{
		synchronized (mSurfaceHolder)
		{
			try {
				if (mSoundManager == null) {
					// preload the sound fx
					mSoundManager = new SoundManager();
					mSoundManager.initSounds(mContext);
					mSoundManager.addSound(SOUND_CLICK, R.raw.click);
					mSoundManager.addSound(SOUND_DESTROY, R.raw.gone);
					mSoundManager.addSound(SOUND_CLICKER, R.raw.click2);
					mSoundManager.addSound(SOUND_EXPLODE, R.raw.explosion);
					mSoundManager.addSound(SOUND_BEEP, R.raw.beep);
					mSoundManager.addSound(SOUND_GAMEOVER, R.raw.gameoversound);
					mSoundManager.addSound(SOUND_WIN, R.raw.winner);
					mSoundManager.addSound(SOUND_DUD, R.raw.dud);
				}
			} catch (Exception e) {
				// set the soundmanager back to null if there was any kind of failure
				mSoundManager = null;
			}
		}
	}

	/**
	 * Recycles the old splash before decoding a new one scaled to the current canvas, so a size
	 * change during loading does not keep two copies.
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
				mBreakpointImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.backgroundl), mCanvasWidth, mCanvasHeight, true);
	
			} catch (Exception e) {
				//do nothing
			}
		}
	}

	/**
	 * Reloads the full-width screen images only when the background is missing or the canvas or
	 * tile width changed since the last successful load. The cached sizes are written last, so a
	 * load that throws is retried on the next call.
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
					// Banners are full canvas width and one eighth of its height; the menu, pause,
					// game-over and quit screens place them in whole eighths.
					mPlayImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.play), mCanvasWidth, mCanvasHeightEighth, true);
					mLogoImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.logo), mCanvasWidth, mCanvasHeightEighth, true);
					
					
					mPausedImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.paused), mCanvasWidth, mCanvasHeightEighth, true);
					mReadyImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.ready), mCanvasWidth, mCanvasHeightEighth, true);
					mTimeUpImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.timeup), mCanvasWidth, mCanvasHeightEighth, true);
					mHighScoreImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.highscore), mCanvasWidth, mCanvasHeightEighth, true);
					mNewHighScoreImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.newhighscore), mCanvasWidth, mCanvasHeightEighth, true);
					// Ten pixels high to match the 10-pixel source rect DrawGrid crops the rope
					// with.
					mRopeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.rope), mCanvasWidth, 10, true);
					mSwipeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.swipehint), mCanvasWidth, mCanvasHeightEighth * 2, true);
					mQuitImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.quit), mCanvasWidth, mCanvasHeightEighth, true);
					// Yes and No each take half the width, matching the split at mCanvasWidth / 2
					// that HandleClickAskQuit uses.
					mYesImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.yes), mCanvasWidth / 2, mCanvasHeightEighth, true);
					mNoImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.no), mCanvasWidth / 2, mCanvasHeightEighth, true);
					mAwardsText = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.awardstext), mCanvasWidth, mCanvasHeightEighth, true);
					mStatText = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.statstext), mCanvasWidth, mCanvasHeightEighth, true);
					
					// These sheets are loaded once at their own size and never rescaled: DrawGrid
					// and the award drawers pick 64- or 128-pixel cells with source rects and let
					// drawBitmap scale them to the destination.
					if (mExplosion == null)
						mExplosion = BitmapFactory.decodeResource(res, R.drawable.exp2);	// explosion sprite animation 
					if (mSparks == null)
						mSparks =  BitmapFactory.decodeResource(res, R.drawable.sparks);	// default sparks animation 
					if (mAllAwards == null)
						mAllAwards =  BitmapFactory.decodeResource(res, R.drawable.allawards);	// All awards 
								
					// adjust the font sizes based on the screen size
					// proportionally to a reference screen width of 480
					double scale = mCanvasWidth / 480.0;
					// The cast truncates toward zero. At width 480 the sizes are 32, 16 and 64; at
					// width 240 they are 16, 8 and 32.
					mFontPaintSmall.setTextSize((int)(32 * scale));
					mFontPaintSmallest.setTextSize((int)(16 * scale));
					mFontPaintLarge.setTextSize((int)(64 * scale));
					
					// update the previous cached dimensions after reloading graphics
					mPrevCanvasWidth1 = mCanvasWidth;
					mPrevCanvasHeight1 = mCanvasHeight;
					prevTileWidth1 = tileWidth;

				} catch (Exception e) {
					SendErrorMessage(BDU.ERROR_INITGRAPHICS1);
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
					// Example: width 483 gives tileWidth 60 and xOffset (483 - 480) / 2 = 1, so
					// the grid is centred in the leftover pixels.
					xOffset = (mCanvasWidth - tileWidth * 8)/2;
					// The grid sits on the bottom edge: a 480x800 canvas gives tileWidth 60 and
					// yOffset 320, leaving the top 320 pixels for labels, letters, spinner and
					// rope.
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
					// At width 480 this gives a small size of 32 and a smallest size of 16, the
					// same sizes InitGraphics1 sets, so the order the two run in does not matter.
					mFontPaintSmallest.setTextSize((int)(mCanvasWidth * 16.0 / 480));
					
					// clear bombs for re-init
					if (Bombs == null)
						Bombs = new Bitmap[56];
					// Every slot is refilled below, so all 56 are recycled first to release the
					// old tile-sized bitmaps.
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
					// All eight rainbow slots (48..55) share one image, so a rainbow bomb looks
					// the same whatever its color % 8.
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
					// Letter bombs run 40 B, 41 O, 42 N, 43 U, 44 S, so a letter's color % 8 is 0
					// for B through 4 for S, the cases SetBonus handles.
					Bombs[43] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_u), tileWidth, tileWidth, true);
					Bombs[42] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_n), tileWidth, tileWidth, true);
					Bombs[41] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_o), tileWidth, tileWidth, true);
					Bombs[40] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_bonus_b), tileWidth, tileWidth, true);
					//Clock 
					Bombs[39] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_black), tileWidth, tileWidth, true);
					// Slots 32..39 are type 4, which DoSelect and BlowBlock treat as a refill of
					// the fuse to 60 seconds.
					Bombs[38] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_yellow), tileWidth, tileWidth, true);
					Bombs[37] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_orange), tileWidth, tileWidth, true);
					Bombs[36] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_red), tileWidth, tileWidth, true);
					Bombs[35] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_magenta), tileWidth, tileWidth, true);
					Bombs[34] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_green), tileWidth, tileWidth, true);
					Bombs[33] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_cyan), tileWidth, tileWidth, true);
					Bombs[32] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_clock_blue), tileWidth, tileWidth, true);

					//Light 
					Bombs[31] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_black), tileWidth, tileWidth, true);
					// Slots 24..31 are type 3, which blasts the whole row and the play-area column
					// of the bomb.
					Bombs[30] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_yellow), tileWidth, tileWidth, true);
					Bombs[29] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_orange), tileWidth, tileWidth, true);
					Bombs[28] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_red), tileWidth, tileWidth, true);
					Bombs[27] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_magenta), tileWidth, tileWidth, true);
					Bombs[26] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_green), tileWidth, tileWidth, true);
					Bombs[25] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_cyan), tileWidth, tileWidth, true);
					Bombs[24] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_light_blue), tileWidth, tileWidth, true);

					//TNT
 					Bombs[23] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_black), tileWidth, tileWidth, true);
					// Slots 16..23 are type 2, which blasts the up to eight neighbours around the
					// bomb.
					Bombs[22] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_yellow), tileWidth, tileWidth, true);
					Bombs[21] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_orange), tileWidth, tileWidth, true);
					Bombs[20] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_red), tileWidth, tileWidth, true);
					Bombs[19] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_magenta), tileWidth, tileWidth, true);
					Bombs[18] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_green), tileWidth, tileWidth, true);
					Bombs[17] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_cyan), tileWidth, tileWidth, true);
					Bombs[16] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_tnt_blue), tileWidth, tileWidth, true);

					//HG
 					Bombs[15] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_black), tileWidth, tileWidth, true);
					// Slots 8..15 are type 1, which adds 15 seconds to the fuse, capped at 60.
					Bombs[14] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_yellow), tileWidth, tileWidth, true);
					Bombs[13] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_orange), tileWidth, tileWidth, true);
					Bombs[12] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_red), tileWidth, tileWidth, true);
					Bombs[11] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_magenta), tileWidth, tileWidth, true);
					Bombs[10] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_green), tileWidth, tileWidth, true);
					Bombs[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_cyan), tileWidth, tileWidth, true);
					Bombs[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_hg_blue), tileWidth, tileWidth, true);
					
					// beginning colors
					Bombs[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_black), tileWidth, tileWidth, true);
					// Plain colours by index: 0 blue, 1 cyan, 2 green, 3 magenta, 4 red, 5 orange,
					// 6 yellow, 7 black. New drops use only 0..4 until BombCount passes 1000, 2000
					// and 3000.
					Bombs[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_yellow), tileWidth, tileWidth, true);
					Bombs[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_orange), tileWidth, tileWidth, true);
					Bombs[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_red), tileWidth, tileWidth, true);
					Bombs[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_magenta), tileWidth, tileWidth, true);
					Bombs[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_green), tileWidth, tileWidth, true);
					Bombs[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_cyan), tileWidth, tileWidth, true);
					Bombs[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb_blue), tileWidth, tileWidth, true);

					// These buttons are one tile square, so they are reloaded here, where
					// tileWidth changes, rather than in InitGraphics1.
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
					mPrevCanvasHeight2 = mCanvasHeight;
				}
				catch (Exception e) {
					SendErrorMessage(BDU.ERROR_INITGRAPHICS2);			
				}
			}
		}
	}

	// ********************************************************************************
	// threading
	void SetSurface(SurfaceHolder holder) {
		// Swaps the drawing surface and the lock object. Setting screenChanged makes a running
		// Initialize redraw the splash; graphics are only resized through setSurfaceSize.
		mSurfaceHolder = holder;
		screenChanged = true;
	}

	void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized (mSurfaceHolder) {
			try {
			mCanvasWidth = width;
			mCanvasHeight = height;
			mCanvasHeightEighth = mCanvasHeight/8;
			// After initialization the three graphics sets reload at once, each skipping work when
			// its cached size already matches. During initialization only screenChanged is set,
			// and Initialize reloads at its own pace. Example: 480x800 gives mCanvasHeightEighth
			// 100.
			if (mMode!=STATE_INITIALIZE) {
				InitGraphics1(); InitGraphics2(); InitGraphics3();
			}
			screenChanged = true;
			} catch (Exception e) {
			}
		}
	}
 
	/**
	 * Fills the caller's Bundle only during a game or its quit prompt and returns null otherwise.
	 * The special-drop queues, swipe counters and animation progress are not stored;
	 * RestoreState's GameInitialize resets them.
	 */
	Bundle SaveState(Bundle map) {
		if (mMode==STATE_INGAME || mMode==STATE_ASKQUIT){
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
				// Only colours are saved, so bombs that were falling or exploding come back as
				// still bombs in the cells they occupied at save time.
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
	 * refuses to leave mode 0, then SetState(mMode) runs again so that a restored STATE_INGAME also
	 * clears suspendFlag.
	 */
	synchronized void RestoreState(Bundle savedState) {
		synchronized (mSurfaceHolder) {
			// Has no effect while mMode is still STATE_INITIALIZE, since SetState cannot leave
			// that mode.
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
			int tmp[]=savedState.getIntArray(KEY_PLAYAREA);
			// Without a saved grid the fresh grid from GameInitialize stays, and the restored
			// score and timers play on with it.
			if (tmp!=null) {
				for(int cnt=0;cnt<128;cnt++) {
					Grid[cnt].color=tmp[cnt];
					Grid[cnt].animState=0;
					Grid[cnt].animDelayCount=0;
					Grid[cnt].animPos=0.0;
				}
			}
			lastBeep=11;
			showSwipedTimer=0;
			// Re-arms the idle swipe hint for the restored game.
			swipedFlag=false;
			showSwipedTimer=0;
			SetState(mMode);
		} 
	}
   
	void QuitThread() {
		quitFlag=true; // will quit as soon as we finish
	}

	/**
	 * Mode 0 means Initialize has not run yet, and no call here can move out of it. Entering
	 * STATE_INGAME also clears suspendFlag so the render loop starts updating again.
	 */
	void SetState(int mode) {
		// the startup mode 0 can't be left from here
		if (mMode!=STATE_INITIALIZE) { 
			if (mode == STATE_INGAME) suspendFlag = false;
			mMode = mode;
		}
	}

	/**
	 * Stops updates and drawing and, if a game is running, pauses it, so resuming shows the pause
	 * screen rather than dropping straight back into play.
	 */
	void SuspendThread() {
		suspendFlag=true;
		pause();
	}
	/**
	 * Only clears the flag; a paused game stays in STATE_PAUSE until a tap calls unpause.
	 */
	void ResumeThread() {
		suspendFlag=false;
	}

	/**
	 * Only a running game is paused; menus and the game-over screen keep their mode.
	 */
	void pause() {
		synchronized (mSurfaceHolder) {
				if (mMode == STATE_INGAME) {
					SetState(STATE_PAUSE);
				}
		}
	}

	void unpause() {
		// Move the real time clock up to now
		synchronized (mSurfaceHolder) {
			// The 100 ms lead makes updatePhysics return early until then, and mLastActionTime,
			// prevTime and mPrevClickSound move with it so the idle hint, speed streak and spinner
			// click do not count the paused time.
			mLastTime = System.currentTimeMillis() + 100;
			mLastActionTime=mLastTime;
			prevTime=mLastTime;
			mPrevClickSound=mLastTime;
			SetState(STATE_INGAME);
		}
	}

	/**
	 * While focus is lost, doDraw, updatePhysics, DoSelect, CheckNeedAnim and Animate all do
	 * nothing.
	 */
	void LostFocus() {
		hasFocus=false;
	}

	void GainFocus() {
		hasFocus=true;
	}

	/**
	 * Draws the splash over black in one locked frame, rescaling it first if the screen changed.
	 * Exceptions, such as a null canvas or a recycled bitmap, are swallowed so loading continues.
	 */
	private void DrawInitialization() {
		Canvas canvas=null;
		try {
			if (mSurfaceHolder!=null) {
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
	
	/**
	 * Waits in 100 ms steps for a surface holder, runs Initialize once, then loops: while
	 * suspended it sleeps a second and skips the frame, otherwise updatePhysics advances the game
	 * and doDraw paints under the surface lock. When quitFlag is set the loop ends and CleanUp
	 * saves and releases everything.
	 */
	@Override
	public void run() {
		inRunFlag=true;
		while (!quitFlag && mSurfaceHolder==null) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				// don't care here
			}
		}
		// Skipped when quitting before the first frame, so CleanUp then runs with nothing loaded.
		if (mMode == STATE_INITIALIZE && !quitFlag)
		{
			Initialize();
		}
		while (!quitFlag) {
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
				// Runs outside the surface lock; outside a game it also sleeps 100 ms, which sets
				// the menu frame rate.
				updatePhysics(); // update the physics
				c = mSurfaceHolder.lockCanvas(null);
				synchronized (mSurfaceHolder) {
					if (c != null) doDraw(c);
				}
			} finally {
				// lockCanvas can return null, for example when the surface is gone; only a canvas
				// that was actually locked is drawn and posted.
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
		CleanUp();
	}

	// rescales the grey bonus letters and the award bars when the canvas or tile size changes
	private void InitGraphics3(){
		// The spinner bars are full width and one tile high because DrawGrid shows them in a
		// one-tile band above the rope and scrolls through them by tileWidth.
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
						mRainbow=null;
					}
					if (mSpecialDrop!=null) { 
						mSpecialDrop.recycle(); 
						mSpecialDrop=null;
					}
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
					// Bars are decoded at their own size and scaled to canvas width by one tile;
					// DrawGrid crops them with source rects in those scaled pixels.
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
					// Written only after every bitmap loaded, so a failure leaves the old keys and
					// the next call tries again.
					mPrevCanvasWidth3=mCanvasWidth;
					mPrevCanvasHeight3=mCanvasHeight;
					prevTileWidth3=tileWidth;
				} catch (Exception e) {
					SendErrorMessage(BDU.ERROR_INITGRAPHICS3);
				}
			}
		}
	}

	/**
	 * STATE_INITIALIZE and STATE_MAINMENU have no case, so nothing is drawn in them, and nothing
	 * is drawn at all without focus.
	 */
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
			case STATE_INGAME:
				DoDrawGame(canvas);
				break;
			case STATE_PAUSE:
				DoDrawPaused(canvas);
				break;
			}
		}
	}

	/**
	 * Also the backdrop of the game-over screen; the mode check keeps the Ready banner off there
	 * even though SetGameOver restarts displayTimer at 0.
	 */
	private void DoDrawGame(Canvas canvas) {		
		canvas.drawBitmap(mBackgroundImage,0,0,null);
		DrawGrid(canvas); 
		// The Ready banner shows for the first five seconds of displayTimer, which NewGame resets
		// to 0.
		if (displayTimer<5 && mMode==STATE_INGAME) {
			canvas.drawBitmap(mReadyImage,0,mCanvasHeightEighth*3,null);
		}
	}

    /**
     * Draws the Bomb grid
     *
     * @param c
     */
    private void DrawGrid(Canvas c) {
        int fontHeight = 0;

        // Drawing starts at row 7, one tile above the play area, so bombs falling out of the
        // hidden rows slide into view; the clip set before the loop hides the part above GridRect.
        int row = 7;
        int col = 0;
        int xLeft = xOffset;
        int yTop = yOffset - tileWidth;
        // The rope lies in the strip from yOffset - 12 to yOffset - 2; the letter or spinner band
        // sits one tile above that.
        int bottomLimit = yOffset - 12;

        int ropeY = yOffset - 12;
        int ropeLength = 0;
        int pos = 0;

        // The band is exactly one tile high, from ropeY - tileWidth down to ropeY, which equals
        // bottomLimit.
        int bonusY = ropeY - tileWidth;

        c.save();

        // Draw the labels for score and bombs, each centred in its half of the screen
        String tmpStr = mContext.getText(R.string.scoretext).toString();
        mFontPaintLarge.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        // Centres the label in the left half: half the width minus the text width, halved. At
        // width 480 with a 100-pixel label, (240 - 100) >> 1 = 70.
        int xpos = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        fontHeight = fontRect.height();

        String tmpStr2 = mContext.getText(R.string.bombstext).toString();
        mFontPaintLarge.getTextBounds(tmpStr2, 0, tmpStr2.length(), fontRect);

        // Same centring in the right half, shifted right by half the width.
        int xpos2 = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        xpos2 = xpos2 + (mCanvasWidth>>1);

        if (fontRect.height() > fontHeight) {
            fontHeight = fontRect.height();
        }

        c.drawText(tmpStr, xpos, fontHeight, mFontPaintLarge);
        c.drawText(tmpStr2, xpos2, fontHeight, mFontPaintLarge);

        // Draw the score and bombcount
        tmpStr = String.valueOf(Score);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        xpos = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        int fontHeight2 = fontRect.height();

        tmpStr2 = String.valueOf(BombCount);
        mFontPaintSmall.getTextBounds(tmpStr2, 0, tmpStr2.length(), fontRect);

        if (fontRect.height() > fontHeight2) {
            fontHeight2 = fontRect.height();
        }

        xpos2 = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        xpos2 = xpos2 + (mCanvasWidth>>1);

        // If the numbers would reach down past the top of the letter band, their baseline moves up
        // to 5 pixels below the labels' baseline.
        if ((fontHeight+fontHeight2+5) > bonusY) {
            fontHeight2 = 0;
        }
        c.drawText(tmpStr, xpos, fontHeight+fontHeight2+5, mFontPaintSmall);
        c.drawText(tmpStr2, xpos2, fontHeight+fontHeight2+5, mFontPaintSmall);

        // rope draw before bonus itself
        ropeLength = (int) ((float) mCanvasWidth * (float) (gameTimer / 60.0));

        // The rope shortens with the fuse: ropeLength is gameTimer / 60 of the width, so 30
        // seconds left at width 480 gives 240 pixels. The same length crops the source, so the
        // rope is cut short, not squeezed.
        Rect src = new Rect(0, 0, ropeLength, 10);
        Rect dest = new Rect(0, bottomLimit, ropeLength, yOffset - 2);
        c.drawBitmap(mRopeImage, src, dest, null);

        // Collected letters draw in colour from their Bombs slots and the rest in grey, B on the
        // left through S on the right, starting at bonusXOffset.
        if (bonusStatus == BONUS_SHOW) {
            // Draw the collected letters, grey ones for the rest
            if ((bonusLetterFlags & FLAG_B) != 0) {
                c.drawBitmap(Bombs[40], bonusXOffset, bonusY, null);
            } else {
                c.drawBitmap(mBGreyImage, bonusXOffset, bonusY, null);
            }
            if ((bonusLetterFlags & FLAG_O) != 0) {
                c.drawBitmap(Bombs[41], bonusXOffset + tileWidth, bonusY, null);
            } else {
                c.drawBitmap(mOGreyImage, bonusXOffset + tileWidth, bonusY, null);
            }
            if ((bonusLetterFlags & FLAG_N) != 0) {
                c.drawBitmap(Bombs[42], bonusXOffset + (2 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mNGreyImage, bonusXOffset + (2 * tileWidth), bonusY, null);
            }
            if ((bonusLetterFlags & FLAG_U) != 0) {
                c.drawBitmap(Bombs[43], bonusXOffset + (3 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mUGreyImage, bonusXOffset + (3 * tileWidth), bonusY, null);
            }
            if ((bonusLetterFlags & FLAG_S) != 0) {
                c.drawBitmap(Bombs[44], bonusXOffset + (4 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mSGreyImage, bonusXOffset + (4 * tileWidth), bonusY, null);
            }
        
        } else if (bonusStatus == BONUS_SPINNER) {
            // Spinner running: draw the current item and the start of the next one
            int item1 = (int) spinnerPos / tileWidth;
            // spinnerPos counts pixels along the strip of 24 bars. With tileWidth 60 and
            // spinnerPos 130, item1 is 2 and item1pos 10, so the lower 50 pixels of bar 2 show,
            // then the top 10 pixels of bar 3.
            int item1pos = (int) spinnerPos % tileWidth;
            int item2 = item1 + 1;
            int item1Height = tileWidth - item1pos;
            // Past the last bar the strip wraps to bar 0.
            if (item2 >= spinnerChoices.length) {
                item2 = 0;
            }

            Rect src1 = new Rect(0, item1pos, mCanvasWidth, tileWidth);
            Rect dest1 = new Rect(0, bonusY, mCanvasWidth, bonusY + item1Height);
            DrawBonusText(item1, src1, dest1, c);

            // When the top bar is exactly aligned it fills the whole band and no second bar is
            // needed.
            if (item1pos != 0) {
                Rect src2 = new Rect(0, 0, mCanvasWidth, tileWidth - item1Height);
                Rect dest2 = new Rect(0, bonusY + item1Height, mCanvasWidth, bottomLimit);
                DrawBonusText(item2, src2, dest2, c);
            }

        } else {
            // In BONUS_AWARD spinnerPos was snapped to a bar boundary, so the won bar fills the
            // band whole (a null source rect draws the entire bitmap).
            int item1 = (int) spinnerPos / tileWidth;
            Rect dest1 = new Rect(0, bonusY, mCanvasWidth, bottomLimit);
            DrawBonusText(item1, null, dest1, c);
        }

        // Draw the sparks around the ends of the rope
        int frame = rand.nextInt(20);
        // The sparks sheet is four 64-pixel frames wide: frame & 3 gives the column and frame &
        // 0xFC is four times the row, so shifting left by 4 gives row * 64. Frame 13 gives x 64, y
        // 192.
        int framex = (frame & 0x3) << 6;
        int framey = (frame & 0xFC) << 4;
        Rect src1 = new Rect(framex, framey, framex + 64, framey + 64);
        Rect dest1 = new Rect(ropeLength - 18, yOffset - 26, ropeLength + 18, yOffset + 10);
        c.drawBitmap(mSparks, src1, dest1, null);

        // Draw the Bomb Grid
        c.clipRect(GridRect);
        
        // From here the canvas is clipped to GridRect; the save at the top and restore at the end
        // pair up so the clip does not leak into later drawing.
        while (row < 16) {
            while (col < 8) {
                pos = row * 8 + col;
                int bombID = Grid[pos].color;

                // animState: 0 normal, 1 roll up, 2 explode, 3 slide left, 4 slide right
                int offset = 0;
                // Falling (1) and sliding (3, 4) cells draw shifted by animPos pixels: down for
                // falls, left for 3 after negation, right for 4. Exploding cells use animPos as a
                // frame number instead.
                if (Grid[pos].animState != 0 && Grid[pos].animState != 2) {
                    offset = (int) Grid[pos].animPos;
                }
                if (Grid[pos].animState == 3) {
                    offset = -offset;
                }

                // Empty cells hold -1 and draw nothing.
                if ((bombID >= 0) && (bombID < Bombs.length)) {
                    if (Grid[pos].animState == 2) {
                        // Draw the current explosion frame
                        frame = (int) Grid[pos].animPos & 0x0F;
                        // Animate counts animPos from 0 to 16 for an explosion; & 0x0F picks one
                        // of 16 frames of a 4x4 sheet laid out like the sparks.
                        framex = (frame & 0x3) << 6;
                        framey = (frame & 0xFC) << 4;

                        dest1 = new Rect(xLeft, yTop, xLeft + tileWidth, yTop + tileWidth);
                        src1 = new Rect(framex, framey, framex + 64, framey + 64);
                        c.drawBitmap(mExplosion, src1, dest1, null);
                    } else {
                        Bitmap dBomb = Bombs[bombID];
                        if (Grid[pos].animState == 1) {
                            c.drawBitmap(dBomb, xLeft, yTop + offset, null);
                        } else {
                            c.drawBitmap(dBomb, xLeft + offset, yTop, null);
                            // Draw the wrapped copy on the other side also
                            if ((Grid[pos].animState == 3) && (col == 0)) {
                                // A row sliding left pushes column 0 off the left edge, so a copy
                                // is drawn one grid width to the right to show it entering at
                                // column 7; a slide right mirrors this. Animate rotates the
                                // colours when the slide ends.
                                c.drawBitmap(dBomb, xLeft + offset + gWidthPixel, yTop, null);
                            } else if ((Grid[pos].animState == 4) && (col == 7)) {
                                c.drawBitmap(dBomb, xLeft + offset - gWidthPixel, yTop, null);
                            }
                        }
                    }
                } 
                col++;
                xLeft = xLeft + tileWidth;
            }
            col = 0;
            row++;
            xLeft = xOffset;
            yTop = yTop + tileWidth;
        }

        // The swipe hint overlays the grid while updateGame counts showSwipedTimer down from 5
        // seconds.
        if (showSwipedTimer > 0) {
            c.drawBitmap(mSwipeImage, 0, mCanvasHeightEighth * 3, null);
        }

        c.restore();
    }

    /**
     * Draw the approriate bonus text at the given position
     */
    private void DrawBonusText(int item, Rect src, Rect dest, Canvas c ) {
        // Need to check the array bounds
        if (item < 0 || item >= spinnerChoices.length) {
            // An out-of-range index falls back to slot 0 instead of throwing.
            item = 0;
        }

        int realItem = spinnerChoices[item];
        switch (realItem) {
        case CHOICE_DUD:
            c.drawBitmap(mDud, src, dest, null);                
            break;
        case CHOICE_500PTS:
            c.drawBitmap(m500pts, src, dest, null);                
            break;
        case CHOICE_15SECS:
            c.drawBitmap(m15secs, src, dest, null);                
            break;
        case CHOICE_30SECS:
            c.drawBitmap(m30secs, src, dest, null);                
            break;
        case CHOICE_45SECS:
            c.drawBitmap(m45secs, src, dest, null);                
            break;
        case CHOICE_FULLTIME:
            c.drawBitmap(mFullTime, src, dest, null);                
            break;
        case CHOICE_LESSCOLOR:
            c.drawBitmap(mLessColor, src, dest, null);                
            break;
        case CHOICE_SCORE2X:
            c.drawBitmap(mScore2x, src, dest, null);                
            break;
        case CHOICE_SPEEDUP:
            c.drawBitmap(mSpeedUp, src, dest, null);                
            break;
        case CHOICE_ALLSPECIAL:
            c.drawBitmap(mAllSpecials, src, dest, null);                
            break;
        case CHOICE_COLORDROP:
            c.drawBitmap(mColorDrop, src, dest, null);                
            break;
        case CHOICE_BONUSDROP:
            c.drawBitmap(mBonusDrop, src, dest, null);                
            break;
        case CHOICE_SUPERNOVA:
            c.drawBitmap(mSuperNova, src, dest, null);                
            break;
        case CHOICE_RAINBOW:
            c.drawBitmap(mRainbow, src, dest, null);                
            break;
        case CHOICE_SPECIALDROP:
            c.drawBitmap(mSpecialDrop, src, dest, null);                
            break;
        default:
            c.drawBitmap(mDud, src, dest, null);                
        }        
    }

    /**
     * Draw the main menu screen
     * 
     * @param canvas
     */
    private void DoDrawMenu(Canvas canvas) {
        // Layout in eighths of the height: logo in row 1, Play in row 2, the high-score banner in
        // row 3, and the score number with its baseline at row 4, where the awards start.
        // HandleClickMenu tests the same bands.
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, mCanvasHeightEighth, null);
        canvas.drawBitmap(mPlayImage, 0, mCanvasHeightEighth * 2, null);

        canvas.drawBitmap(mHighScoreImage, 0, mCanvasHeightEighth * 3, null);
        String tmpStr = String.valueOf(HiScore);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        int xpos = (mCanvasWidth - fontRect.width())/2;
        canvas.drawText(tmpStr, xpos, mCanvasHeightEighth * 4, mFontPaintSmall);

        // Draw the top awards
        DrawAwardsMenu(canvas, mCanvasHeightEighth * 4);

        // Draw the header stat page button
        canvas.drawBitmap(mStatButton, mCanvasWidth - tileWidth, mCanvasHeightEighth * 4, null);

        // Draw the menu comment
        if (DescComment != null && DescComment.length() > 0) {
            // Text set by tapping an award icon in HandleClickMenu, cleared by NewGame.
            canvas.drawText(DescComment, tileWidth + 10, mCanvasHeight - 32, mFontPaintSmallest);
        }

        // Draw the reset count message
        tmpStr = mContext.getText(R.string.resetmsg).toString() + String.valueOf(GameCount);
        // GameCount is the number of games left before the per-cycle high scores reset.
        canvas.drawText(tmpStr, tileWidth + 10, mCanvasHeight - 20, mFontPaintSmallest);

        // The bottom-left tile shows the sound state and is also its toggle in HandleClickMenu.
        if (enableSounds) {
            canvas.drawBitmap(mSound, 0, mCanvasHeight - tileWidth, null);
        } else {
            canvas.drawBitmap(mMute, 0, mCanvasHeight - tileWidth, null);
        }
        // The bottom-right question-mark tile opens the instructions.
        canvas.drawBitmap(mQuestionMark, mCanvasWidth - tileWidth, mCanvasHeight - tileWidth, null);
    }

    /**
     * Draw the paused screen
     * 
     * @param canvas
     */
    private void DoDrawPaused(Canvas canvas) {
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, mCanvasHeightEighth, null);
        canvas.drawBitmap(mPausedImage, 0, mCanvasHeightEighth * 2, null);
    }

    /**
     * Draw the instructions screen
     * 
     * @param canvas
     */
    private void DoDrawInstructions(Canvas canvas) {
        // Lines are centred, spaced by 32 pixels scaled to a 480-wide screen, with a blank line
        // before each of the last two.
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, 0, null);

        // Now write down all the available help text
        int top = mCanvasHeightEighth + 20;

        // How long to leave between lines - 32 pixels scaled from a 480 wide screen
        int rowheight = (int) (mCanvasWidth * 32.0 / 480);

        String tmpStr = mContext.getText(R.string.help1).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        int xpos = (mCanvasWidth - fontRect.width()) >> 1;

        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help2).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help3).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help4).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help5).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help6).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help7).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help8).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight;

        tmpStr = mContext.getText(R.string.help9).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight + rowheight;

        tmpStr = mContext.getText(R.string.help10).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += rowheight + rowheight;

        tmpStr = mContext.getText(R.string.help11).toString();
        // The last line uses the smaller paint, so it is measured with that paint too, or the
        // centring would be off.
        mFontPaintSmallest.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmallest);
    }

    /**
     * Draw the game over screen
     * 
     * @param canvas
     */
    private void DoDrawGameOver(Canvas canvas) {
        // Draws the final board under the time-up banner, the new-high-score banner in row 4 when
        // earned, and this game's awards from row 5.
        DoDrawGame(canvas);
        canvas.drawBitmap(mTimeUpImage, 0, mCanvasHeightEighth * 2, null);

        if (newRecordScore) {
            canvas.drawBitmap(mNewHighScoreImage, 0, mCanvasHeightEighth * 4, null);
        }

        DrawAwardsCurrent(canvas, mCanvasHeightEighth * 5);
    }

    /**
     * Draw the ask quit screen
     * 
     * @param canvas
     */
    private void DoDrawAskQuit(Canvas canvas) {
        // Yes fills the left half and No the right half of row 4, the split HandleClickAskQuit
        // tests.
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mQuitImage, 0, mCanvasHeightEighth * 2, null);
        canvas.drawBitmap(mYesImage, 0, mCanvasHeightEighth * 4, null);
        canvas.drawBitmap(mNoImage, (mCanvasWidth / 2), mCanvasHeightEighth * 4, null);
    }

    private void DoDrawStats(Canvas canvas) {

        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mStatText, 0, 0, null);

        int top = mCanvasHeightEighth + 20;
        int rowheight = (int)(mCanvasWidth * 32. / 480.);

        String tmpStr;
        int xpos;

        canvas.drawText(mContext.getText(R.string.stathiscore).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiScore);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        // Values are right-aligned 10 pixels from the right edge, measured each time because digit
        // counts vary.
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.stathibombs).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiBombs);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.stathichain).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiChain);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight; top += rowheight;
        canvas.drawText(mContext.getText(R.string.statnogames).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxGameCount);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.statgametime).toString(), 0, top, mFontPaintSmall);
        // Minutes and seconds are joined without padding, so 125 seconds shows as 2:5.
        int min = (int)MaxGameTime / 60;
        int sec = (int)MaxGameTime % 60;
        tmpStr = String.valueOf(min) + ":" + String.valueOf(sec);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight; top += rowheight;
        // The same SpeedCount - 10, clamped to 0..100, that NewGame adds to the falling speed.
        // SpeedCount 35 shows +25%.
        double perc = SpeedCount - 10;
        if (perc < 0) perc = 0;
        perc /= 100.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int speed = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statspeedbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(speed) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // BonusCount measured against 25 and capped at 100%: BonusCount 10 shows +40%.
        perc = BonusCount / 25.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int bb = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statbonusbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(bb) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // RainbowChance measured against 45: RainbowChance 9 shows +20%.
        perc = RainbowChance / 45.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int rr = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statrainbowbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(rr) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // TimeCount capped at 300 is shown directly as a percent, the same cap HandleBonus uses to
        // stretch timed bonuses.
        perc = TimeCount > 300 ? 300 : TimeCount;
        canvas.drawText(mContext.getText(R.string.stattimebonus).toString(), 0, top, mFontPaintSmall);
        rr = (int)perc;
        tmpStr = "+" + String.valueOf(rr) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
    }

    /**
     * Draws the awards header and a 4x3 grid of icons from mAllAwards, a sheet of 128-pixel cells;
     * the cell at (384, 512) is the locked icon used for anything not yet earned.
     */
    private void DrawAwardsMenu(Canvas c, int top) {

        int y = top;

        int x = tileWidth;
        int t2 = (int)(tileWidth * 1.5);

        // Icons are 1.5 tiles unless three rows would run off the bottom; then they shrink to one
        // tile and the grid is centred. With tileWidth 60 and top 320 on a 640-high canvas, 60 +
        // 320 + 270 > 640, so t2 becomes 60 and x 120.
        if (tileWidth + y + (t2 * 3) > mCanvasHeight)
        {
            t2 = tileWidth;
            x = (mCanvasWidth - t2 * 4) / 2;
        }

        Rect dest = new Rect(0, y, mCanvasWidth, y + tileWidth);
        c.drawBitmap(mAwardsText, null, dest, null);

        y += tileWidth;

        Rect dest1 = new Rect(x, y, x + t2, y + t2);
        Rect src;

        // Score tiers from the all-time best: above 10000, 25000, 50000 and 100000 each pick a
        // higher cell.
        if (MaxHiScore > 100000)
            src = new Rect(384, 0, 512, 128);
        else if (MaxHiScore > 50000)
            src = new Rect(256, 0, 384, 128);
        else if (MaxHiScore > 25000)
            src = new Rect(128, 0, 256, 128);
        else if (MaxHiScore > 10000)
            src = new Rect(0, 0, 128, 128);
        else
            src = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src, dest1, null);

        Rect dest2 = new Rect(x+t2, y, (t2*2)+x, y+t2);
        Rect src1;
        if (MaxGameTime > 420)
            src1 = new Rect(256, 128, 384, 256);
        else if (MaxGameTime > 300)
            src1 = new Rect(128, 128, 256, 256);
        else if (MaxGameTime > 180)
            src1 = new Rect(0, 128, 128, 256);
        else
            src1 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src1, dest2, null);

        Rect dest3 = new Rect(t2*2+x, y, (t2*3)+x, y+t2);
        // This cell has no condition and is always shown as earned.
        Rect src2 = new Rect(384, 384, 512, 512);
        c.drawBitmap(mAllAwards, src2, dest3, null);

        Rect dest4 = new Rect(t2*3+x, y, (t2*4)+x, y+t2);
        Rect src3;
        if ((TotalAwards & AWARD_BLACKBOMB) != 0)
            src3 = new Rect(384, 128, 512, 256);
        else
            src3 = new Rect(384, 512, 512, 640);

        c.drawBitmap(mAllAwards, src3, dest4, null);

        Rect dest5 = new Rect(x, y+t2, x+t2, (t2*2)+y);
        Rect src4;
        if ((TotalAwards & AWARD_PERFECT) != 0)
            src4 = new Rect(0, 384, 128, 512);
        else
            src4 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src4, dest5, null);

        Rect dest6 = new Rect(x+t2, y+t2, (t2*2)+x, (t2*2)+y);
        Rect src5;
        // With the rainbow award and RainbowCount above 10 a different cell replaces the plain
        // rainbow icon.
        if (((TotalAwards & AWARD_RAINBOW) != 0) && RainbowCount > 10)
            src5 = new Rect(128, 512, 256, 640);
        else if ((TotalAwards & AWARD_RAINBOW) != 0)
            src5 = new Rect(0, 256, 128, 384);
        else
            src5 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src5, dest6, null);

        Rect dest7 = new Rect((t2*2)+x, y+t2, (t2*3)+x, (t2*2)+y);
        Rect src6;
        if ((TotalAwards & AWARD_BONUS) != 0)
            src6 = new Rect(256, 256, 384, 384);
        else
            src6 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src6, dest7, null);

        Rect dest8 = new Rect((t2*3)+x, y+t2, (t2*4)+x, (t2*2)+y);
        Rect src7;
        // Unlocked once more than 250 games have been finished in total.
        if (MaxGameCount > 250)
            src7 = new Rect(0, 512, 128, 640);
        else
            src7 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src7, dest8, null);

        Rect dest9 = new Rect(x, (t2*2)+y, x+t2, (t2*3)+y);
        Rect src8;
        if ((TotalAwards & AWARD_CRAZYIVAN) != 0)
            src8 = new Rect(128, 384, 256, 512);
        else
            src8 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src8, dest9, null);

        Rect dest10 = new Rect(x+t2, (t2*2)+y, (t2*2)+x, (t2*3)+y);
        Rect src9;
        // SpeedCount above 10 shows the upgraded warp icon even without AWARD_WARP in TotalAwards.
        if (SpeedCount > 10)
            src9 = new Rect(256, 512, 384, 640);
        else if ((TotalAwards & AWARD_WARP) != 0)
            src9 = new Rect(384, 256, 512, 384);
        else
            src9 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src9, dest10, null);

        Rect dest11 = new Rect((t2*2)+x, (t2*2)+y, (t2*3)+x, (t2*3)+y);
        Rect src10;
        if ((TotalAwards & AWARD_SUPERNOVA) != 0)
            src10 = new Rect(256, 384, 384, 512);
        else
            src10 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src10, dest11, null);

        Rect dest12 = new Rect((t2*3)+x, (t2*2)+y, (t2*4)+x, (t2*3)+y);
        Rect src11;
        if ((TotalAwards & AWARD_TETRIS) != 0)
            src11 = new Rect(128, 256, 256, 384);
        else
            src11 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src11, dest12, null);

    }
    /**
     * Lays out only the awards this game earned, left to right from x = tileWidth, and draws the
     * header only if at least one icon was drawn. Score and time tiers use this game's Score and
     * gameTime.
     */
    private void DrawAwardsCurrent(Canvas c, int top) {

        int x = tileWidth;
        int xcnt = 0;
        int t2 = (int)(tileWidth * 1.5);
        boolean draw = false;
        boolean HasAwards = false;

        int y = top + tileWidth;

        Rect dest = new Rect(x, y, x + t2, y + t2);
        Rect src = new Rect(384, 512, 512, 640);
        if (Score > 100000)
        {
            src = new Rect(384, 0, 512, 128);
            draw = true;
        }
        else if (Score > 50000) {
            src = new Rect(256, 0, 384, 128);
            draw = true;
        }
        else if (Score > 25000) {
            src = new Rect(128, 0, 256, 128);
            draw = true;
        }
        else if (Score > 10000) {
            src = new Rect(0, 0, 128, 128);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            // The fourth icon in a row moves the next one to the start of the following row.
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if (gameTime > 420) {
            src = new Rect(256, 128, 384, 256);
            draw = true;
        } else if (gameTime > 300) {
            src = new Rect(128, 128, 256, 256);
            draw = true;
        } else if (gameTime > 180) {
            src = new Rect(0, 128, 128, 256);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_BLACKBOMB) != 0) {
            src = new Rect(384, 128, 512, 256);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_PERFECT) != 0) {
            src = new Rect(0, 384, 128, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // The upgraded rainbow icon shows only when RainbowCount is exactly 11.
        if ((RainbowCount == 11) && (CurrentAwards & AWARD_RAINBOW) != 0) {
            src = new Rect(128, 512, 256, 640);
            draw = true;
        }
        else if ((CurrentAwards & AWARD_RAINBOW) != 0) {
            src = new Rect(0, 256, 128, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_BONUS) != 0) {
            src = new Rect(256, 256, 384, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // True only for the game that brought the finished total to 251, since SetGameOver has
        // already counted this game.
        if (MaxGameCount == 251) {
            src = new Rect(0, 512, 128, 640);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_CRAZYIVAN) != 0) {
            src = new Rect(128, 384, 256, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // The upgraded warp icon shows only when SpeedCount is exactly 11.
        if ((SpeedCount == 11) && (CurrentAwards & AWARD_WARP) != 0) {
            src = new Rect(256, 512, 384, 640);
            draw = true;
        }
        else if ((CurrentAwards & AWARD_WARP) != 0) {
            src = new Rect(384, 256, 512, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_SUPERNOVA) != 0) {
            src = new Rect(256, 384, 384, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & AWARD_TETRIS) != 0) {
            src = new Rect(128, 256, 256, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
        }

        // The header sits at top, one tile above the first icon row.
        if (HasAwards)
        {
            Rect dest1 = new Rect(0, top, mCanvasWidth, top + tileWidth);
            c.drawBitmap(mAwardsText, null, dest1, null);
        }

    }


    /**
     * Routes a tap by mode; only the in-game path takes the surface lock, inside DoSelect.
     */
    void HandleClick(int x, int y) {
        switch(mMode) {
            case STATE_INGAME: HandleClickGame(x, y);                       // in game
                break;
            case STATE_GAMEOVER:                                            // game over
                HandleClickGameOver(x,y);
                break;
            case STATE_MENU:                                                // main menu
                HandleClickMenu(x, y);
                break;
            case STATE_PAUSE:                                               // paused in middle of game
                HandleClickPause(x, y);
                break;
            case STATE_ASKQUIT:                                             // asking user if they want to quit
                HandleClickAskQuit(x, y);
                break;
            case STATE_INSTRUCTIONS:                                        // viewing Instructions screen
                HandleClickInstructions(x, y);
                break;
            case STATE_STATS:                                               // viewing statistics
                HandleClickStats(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the swipe's y to a play-area row, 0 at the top to 7 at the bottom, ignoring swipes
     * outside the grid. Besides sliding the row it advances or resets the swipe counters; for
     * example left swipes on rows 0, 2, 4, 6, 1, 3, 5, 7 in turn set FLAG_RAINBOW and RainbowCount
     * 10.
     */
    void SwipeLeft(float x, float y) {
        if(y<yOffset || y>yOffset+gWidthPixel) return;
        int ypos=((int)y-yOffset)/tileWidth;
        if(ypos<0 || ypos>=8) return;
        swipedFlag=true;
        // cheattime spans both directions: left on row 0, right on row 1 twice, left on row 2
        // three times, right on row 3 three times; at 9 the next right swipe fills the fuse to 60.
        if(cheattime==0 && ypos == 0)cheattime++;
        else if(cheattime == 3 || cheattime == 4 || cheattime == 5){
            if(ypos == 2)cheattime++;
            else cheattime=0;
        }else{cheattime=0;}
        
        // Its sequence is right swipes only, so any left swipe restarts it.
        cheatblack = 0;
        
        if(cheatrainbow == 0 && ypos == 0)cheatrainbow++;
        else if(cheatrainbow == 1 ){
            if(ypos == 2)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 2 ){
            if(ypos == 4)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 3 ){
            if(ypos == 6)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 4 ){
            if(ypos == 1)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 5 ){
            if(ypos == 3)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 6 ){
            if(ypos == 5)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 7 ){
            if(ypos == 7){
                bonusFlags|=FLAG_RAINBOW;
                RainbowCount=10;
                cheatrainbow=0;
            }else cheatrainbow=0;
        }
        

        // cheatspeed alternates directions: right 2, left 2, right 2, left 2, left 0, right 7,
        // left 0, right 7, after which SwipeRight sets FLAG_SPEED for 60 seconds.
        if(cheatspeed==1 || cheatspeed==3 ){
            if( ypos==2)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==4 || cheatspeed==6 ){
            if(ypos==0)cheatspeed++;
            else cheatspeed=0;
        }else cheatspeed=0;
        
        // cheatbonus runs right 1, left 4, right 2, right 3, left 0, left 6, then right 0, which
        // sets FLAG_BONUSDROP for 15 seconds.
        if(cheatbonus == 1 ){
            if(ypos==4){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 4 ){
            if(ypos==0){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 5 ){
            if(ypos==6){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else cheatbonus=0;
        
        
        
        // Converts the play-area row to a Grid row, so row 0 becomes Grid row 8 starting at index
        // 64.
        ypos+=8;
        int pos=ypos*8;
        //If any of them are active return
        for(int i=0;i<8;i++){
            // A row slides only when all eight cells are filled and still; any falling, exploding
            // or empty cell cancels the slide, though the counters above have already moved.
            if(Grid[i+pos].animState != 0 || Grid[i+pos].color<0)return;
        }
        //For each tile on the row
        for(int i=0;i<8;i++){
            // All eight cells share state 3 and start at 0, and Animate moves them together and
            // rotates the colours once they have moved a tile.
            Grid[i+pos].animState=3;
            Grid[i+pos].animDelayCount=0;
            Grid[i+pos].animPos = 0;
        }
        // SWIPE_PENALTY is 0.0, so a slide currently costs no fuse time.
        gameTimer-=SWIPE_PENALTY;
    }

    /**
     * Mirrors SwipeLeft for slides to the right; its own counter steps are listed with SwipeLeft.
     */
    void SwipeRight(float x, float y) {
        if(y<yOffset || y>yOffset+gWidthPixel) return;
        int ypos=((int)y-yOffset)/tileWidth;
        if(ypos<0 || ypos>=8) return;
        swipedFlag=true;
        if(cheattime == 1 ||cheattime == 2){
            if(ypos == 1)cheattime++;
            else cheattime=0;
        }else if(cheattime == 6 ||cheattime == 7||cheattime == 8){
            if(ypos == 3)cheattime++;
            else cheattime=0;
        }else if(cheattime==9){
            gameTimer=60;
            cheattime=0;
        }
        else cheattime = 0;
        
        // cheatblack needs right swipes on rows 7, 7, 6, 6, 5, 5, 4, 4; the last one sets
        // BombCount to 3000, which unlocks all eight colours and the black-bomb award threshold.
        if(cheatblack == 0){
            if(ypos==7)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 1){
            if(ypos==7)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 2){
            if(ypos==6)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 3){
            if(ypos==6)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 4){
            if(ypos==5)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 5){
            if(ypos==5)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 6){
            if(ypos==4)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 7){
            if(ypos==4){
                BombCount=3000;
                cheatblack=0;
            } else cheatblack=0;
        }
        // The rainbow sequence is left swipes only, so any right swipe restarts it.
        cheatrainbow = 0;
        
        if(cheatspeed==0 || cheatspeed==2){
            if(ypos==2)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==5){
            if(ypos==7)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==7){
            if(ypos==7){
                bonusFlags|=FLAG_SPEED;
                bonusTimer=60;
                cheatspeed=0;
            } else cheatspeed=0;
        }
        
        
        if(cheatbonus == 0 ){
            if(ypos==1){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 2 ){
            if(ypos==2){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 3 ){
            if(ypos==3){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus==6){
            if(ypos==0){
                bonusFlags|=FLAG_BONUSDROP;
                bonusTimer=15;
                cheatbonus=0;
            }else{
                cheatbonus=0;
            }
        }else cheatbonus=0;

        ypos+=8;
        int pos=ypos*8;

        // Same all-filled, all-still rule as SwipeLeft before the row may slide.
        for(int i=0;i<8;i++){
            if(Grid[i+pos].animState != 0 || Grid[i+pos].color<0)return;
        }
        //For each tile on the row
        for(int i=0;i<8;i++){
            // State 4 moves the row right; Animate moves column 7 to column 0 when it completes.
            Grid[i+pos].animState=4;
            Grid[i+pos].animDelayCount=0;
            Grid[i+pos].animPos = 0;
        }       
        gameTimer-=SWIPE_PENALTY;
    }

    private void HandleClickGame(int x, int y) {
        if(x<xOffset || x>xOffset+gWidthPixel||y<yOffset || y>yOffset+gWidthPixel) return;
        // Integer division turns pixels into a cell. With xOffset 0, yOffset 320 and tileWidth 60,
        // a tap at (130, 400) is column 2, row 1. A tap on the far edge gives 8, which DoSelect
        // rejects.
        int xpos=(x-xOffset)/tileWidth;
        int ypos=(y-yOffset)/tileWidth;
        DoSelect(xpos, ypos);
    }
    //Handle the main menu click
    private void HandleClickMenu(int x,int y){
        if(mMode==STATE_MENU){
            // The Play banner occupies row 2 of the eighths, where DoDrawMenu draws it.
            if(y >= (int)(mCanvasHeightEighth*2.0) && y < (int)(mCanvasHeightEighth*3.0)){
                NewGame();
            }
            
            //Quit button
            if(y >= (int)(mCanvasHeightEighth*4.0) && y < (int)(mCanvasHeightEighth*4.0)+tileWidth  && x > mCanvasWidth-tileWidth){
                // This is the tile at the right end of row 4 where DoDrawMenu draws mStatButton,
                // so it opens statistics.
                SetState(STATE_STATS);
            }
            
            //Achievements clicks
            int py=(mCanvasHeightEighth*4)+tileWidth;
            int t3=(int)(tileWidth*6.0);
            int px=tileWidth;
            
            int t2 = (int)(tileWidth*1.5);
            
            // The hit area is six tiles square, one tile right of the left edge and one tile below
            // row 4, and posx and posy count 1.5-tile cells. With tileWidth 60, a tap 100 pixels
            // right of px and 95 below py gives posx 1, posy 1, the rainbow cell.
            if(y >= py && y < (py+t3) && x >= px && x < (px+t3)){
                int posy = (y-py)/t2;
                int posx = (x-px)/t2;
               
                if(posy==0){//Badges
                    if(posx==0){
                        if(MaxHiScore > 100000) DescComment=mContext.getText(R.string.descinf).toString();
                        else if(MaxHiScore > 50000) DescComment=mContext.getText(R.string.desc50t).toString();
                        else if(MaxHiScore > 25000) DescComment=mContext.getText(R.string.desc25t).toString();
                        else if(MaxHiScore > 10000) DescComment=mContext.getText(R.string.desc10t).toString();
                        else DescComment="";
                        
                    }
                    if(posx==1){
                        //Minutes
                        if(MaxGameTime > 420) DescComment=mContext.getText(R.string.desctime).toString()+" 7"+mContext.getText(R.string.descminutes).toString();
                        else if(MaxGameTime > 300) DescComment=mContext.getText(R.string.desctime).toString()+" 5"+mContext.getText(R.string.descminutes).toString();
                        else if(MaxGameTime > 180) DescComment=mContext.getText(R.string.desctime).toString()+" 3"+mContext.getText(R.string.descminutes).toString();
                        else DescComment="";
                    }
                    
                    // The always-earned icon always has its description.
                    if(posx==2){
                        DescComment=mContext.getText(R.string.descandroid).toString();
                    }
                    
                    if(posx==3){
                        if((TotalAwards & AWARD_BLACKBOMB)!=0)DescComment=mContext.getText(R.string.descblack).toString();
                        else DescComment="";
                    }
                    
                }
                
                if(posy==1){//Badges
                    //perfect
                    if(posx==0){
                        if((TotalAwards & AWARD_PERFECT)!=0)DescComment=mContext.getText(R.string.descperfect).toString();
                        else DescComment="";
                    }
                    if(posx==1){
                        if(RainbowCount>10&&(TotalAwards & AWARD_RAINBOW)!=0)DescComment=mContext.getText(R.string.descrainbow).toString()+" 10x";
                        else if((TotalAwards & AWARD_RAINBOW)!=0)DescComment=mContext.getText(R.string.descrainbow).toString();
                        else DescComment="";
                    }
                    if(posx==2){
                        if((TotalAwards & AWARD_BONUS)!=0)DescComment=mContext.getText(R.string.descbonus).toString();
                        else DescComment="";
                    }
                    if(posx==3){
                        if(MaxGameCount>250)DescComment=mContext.getText(R.string.descplayer1).toString()+" 250"+mContext.getText(R.string.descplayer2).toString();
                        else DescComment="";
                    }
                    
                }
                
                if(posy==2){//Badges
                    if(posx==0){
                        if((TotalAwards & AWARD_CRAZYIVAN)!=0)DescComment=mContext.getText(R.string.descivan).toString()+" 2 secs";
                        else DescComment="";
                    }
                    if(posx==1){
                        if(SpeedCount>10)DescComment=mContext.getText(R.string.descwarp).toString()+" 15 secs 10x";
                        else if((TotalAwards & AWARD_WARP)!=0)DescComment=mContext.getText(R.string.descwarp).toString()+" 15 secs";
                        else DescComment="";
                    }
                    if(posx==2){
                        if((TotalAwards & AWARD_SUPERNOVA)!=0)DescComment=mContext.getText(R.string.descnova).toString();
                        else DescComment="";
                    }
                    if(posx==3){
                        if((TotalAwards & AWARD_TETRIS)!=0)DescComment=mContext.getText(R.string.desctetris).toString();
                        else DescComment="";
                    }
                    
                }
            }
            
            //Sounds button
            if(y>mCanvasHeight-tileWidth && x<tileWidth){
                // The new setting is stored at once through SetSound, so GetHi reads it back on
                // the next start.
                enableSounds=!enableSounds;
                SetSound(enableSounds);
            }
            
            // Both corner buttons test the bottom tile row; the x test decides which one was hit.
            if(y>mCanvasHeight-tileWidth && x>mCanvasWidth-tileWidth){
                SetState(STATE_INSTRUCTIONS);
            }
        }
    }
    private void HandleClickPause(int x,int y){
        // Any tap on the pause screen resumes; unpause also shifts the clock so paused time is not
        // charged.
        unpause();
        SetState(STATE_INGAME);
    }
    private void HandleClickInstructions(int x,int y){
        // Any tap on the instructions returns to the menu.
        SetState(STATE_MENU);
    }
    private void HandleClickStats(int x,int y){
        SetState(STATE_MENU);//main menu
    }
    private void HandleClickGameOver(int x,int y){
        // Taps are ignored on the game-over screen; updateGameOver returns to the menu after five
        // seconds.
        if(mMode != STATE_GAMEOVER){return;}
    }
    private void HandleClickAskQuit(int x,int y){
        // Only taps in row 4 count. Yes returns to the menu without SetGameOver, so the quit game
        // updates no records or award totals.
        if(y >= mCanvasHeightEighth*4 && y < mCanvasHeightEighth*5){
            if(x < mCanvasWidth/2){//Yes
                SetState(STATE_MENU);
            }else{//No
                // No resumes the game with the same clock shift unpause makes.
                mLastTime = System.currentTimeMillis()+100;
                mLastActionTime=mLastTime;
                prevTime=mLastTime;
                mPrevClickSound=mLastTime;
                SetState(STATE_INGAME);
            }
            
        }
    }
	/**
	 * Figures out real time elapsed since last invocation, and updates the
	 * animation accordingly.
	 */
	private void updatePhysics() {
		if(hasFocus){
                    long now = System.currentTimeMillis();

                    // A clock set into the future by NewGame, unpause or the quit prompt makes
                    // frames skip until it is reached.
                    if (mLastTime > now) return;
                    double elapsed = (now - mLastTime) / 1000.0;

                    if (elapsed<=0) return;
                    mLastTime = now;

                    // gameTime counts only game play, for the time awards; displayTimer runs in
                    // every mode and drives the Ready banner and the game-over delay.
                    if (mMode==STATE_INGAME) gameTime += elapsed;
                    displayTimer += elapsed;
                    switch(mMode){
                        default:break;
                        case STATE_INGAME:updateGame(elapsed,now);break;//game play
                        case STATE_GAMEOVER:updateGameOver(elapsed);break;
                    }
                    // Outside a game the thread idles 100 ms per frame.
                    if(mMode!=STATE_INGAME){
                        try {
                            Thread.sleep(100);//idle/menu
                        }catch (InterruptedException e) {}
                    }
                }
	}

    private void updateGame(double elapsed, long now) {
        // Animate runs before the fuse, so the last frame of a game still lands its moves before
        // SetGameOver stores the score.
        Animate(elapsed);
        gameTimer -= elapsed;
        // The fuse is clamped to 0 and SetGameOver switches modes, so this branch runs once per
        // game.
        if(gameTimer <= 0){
            gameTimer = 0;
            SetGameOver();
        }else{
            //Beep once a second during the last seconds of the game
            if(gameTimer > 11) lastBeep = 11;
            // Example: at 10.4 seconds (int)10 is below 11, so it beeps and lastBeep becomes 10;
            // at 9.99 it beeps again. Refilling the fuse above 11 re-arms the countdown.
            if((int)gameTimer < (int)lastBeep){
                if(mSoundManager!=null && enableSounds )mSoundManager.playSound(SOUND_BEEP);
                lastBeep = (int)gameTimer;
            }

            // The hint shows once per game at most: after 15 seconds without a scoring tap, if
            // CheckNoMore finds no group of three, it shows for five seconds; when that runs out
            // swipedFlag is set and it stops.
            if(swipedFlag==false){
                if(showSwipedTimer >0)
                {
                    showSwipedTimer-=elapsed;
                    if(showSwipedTimer <0){
                        showSwipedTimer=0;
                        swipedFlag=true;
                    }
                }else if((now - mLastActionTime)/1000.0 > 15.0){
                    if(CheckNoMore())showSwipedTimer = 5.0;
                }
            }
            
            switch(bonusStatus){
                default:break;
                case BONUS_SHOW:
                    // 31 is the five low bits, one per bonus letter. The award needs the set to be
                    // collected in order: NewGame sets bonusInOrder and SetBonus clears it.
                    if(bonusLetterFlags == 31){
                        //We completed the set in order
                        if(bonusInOrder==true){
                            CurrentAwards|=AWARD_BONUS;
                            BonusCount++;
                            SetBonusCount(BonusCount);
                        }
                        // Letters restart from none and in order for the next word, whether or not
                        // this one earned the award.
                        bonusLetterFlags=0;
                        bonusInOrder=true;
                        
                        
                        //Setup the spinner
                        bonusStatus=BONUS_SPINNER;
                        // The wheel starts on a random whole bar, moving five tiles per update.
                        spinnerPos=rand.nextInt(spinnerChoices.length)*tileWidth;
                        spinnerVelocity=5*tileWidth;
                    }
                    break;
                case BONUS_SPINNER://Spin the wheel
                    // spinnerVelocity is added once per update, while the slowdown below is scaled
                    // by elapsed seconds.
                    int oldpos=(int)spinnerPos/tileWidth;
                    spinnerPos+=spinnerVelocity;
                    // One subtraction is enough to wrap, since velocity is capped at five tiles
                    // and the strip is 24 tiles long.
                    if(spinnerPos >= spinnerChoices.length*tileWidth)spinnerPos-=spinnerChoices.length*tileWidth;
                    //Play clicking noise
                    int newpos=(int)spinnerPos/tileWidth;
                    if(oldpos!=newpos){
                        // Clicks are limited to one per 100 ms and stop once the fuse is at 10
                        // seconds or below.
                        if( mLastTime-mPrevClickSound >100 && gameTimer > 10){
                            if(mSoundManager!=null && enableSounds)mSoundManager.playSound(SOUND_CLICKER);
                            mPrevClickSound=mLastTime;
                        }
                    }
                    
                    
                    spinnerVelocity-=50*elapsed;
                    // At the floor of 2 pixels per update the wheel creeps until the top bar is
                    // within 5 pixels of aligned, then snaps to that bar and awards it. With
                    // tileWidth 60 and spinnerPos 724.5, 724 % 60 = 4, so it snaps to 720, slot 12
                    // (15SECS).
                    if(spinnerVelocity<2){
                        spinnerVelocity=2;
                        if(((int)spinnerPos%tileWidth) <=5){
                            bonusStatus=BONUS_AWARD;
                            spinnerPos=((int)spinnerPos/tileWidth)*tileWidth;
                            spinnerTimer=0;
                            HandleBonus((int)spinnerPos/tileWidth);
                        }
                    }
                    break;
                case BONUS_AWARD:
                    spinnerTimer+=elapsed;
                    // The won bar stays up three seconds before the letter row returns.
                    if(spinnerTimer > 3)bonusStatus=BONUS_SHOW;
                    break;
            }
            if(bonusTimer>0){
                bonusTimer-=elapsed;
                if(bonusTimer<0){
                    bonusTimer=0;
                    // Only FLAG_RAINBOW and FLAG_SAMECOL survive the end of a timed bonus.
                    bonusFlags&=0xC0;
                }
            }
        }
    }

    /**
     * Plays the game-over sound, switches mode, restarts displayTimer for the five-second return
     * to the menu, then stores new records and awards.
     */
    private void SetGameOver(){
        if(mSoundManager!=null && enableSounds) mSoundManager.playSound(SOUND_GAMEOVER);
        newRecordScore=false;
        SetState(STATE_GAMEOVER);
        displayTimer=0;
        // Each record is stored in two tiers: the per-cycle Hi* value, and inside that branch the
        // all-time MaxHi* value when it is beaten too.
        if(Score>HiScore){
            newRecordScore=true;
            HiScore=Score;//This game set new score
            SetHiScore(HiScore);
            if(Score>MaxHiScore){
                MaxHiScore=Score;//1 time set new max score
                SetMaxHiScore(Score);
            }
        }
        if(BombCount>HiBombs){
            HiBombs=BombCount;
            SetHiBombs(HiBombs);
            if(BombCount>MaxHiBombs){
                MaxHiBombs=BombCount;
                SetMaxHiBombs(BombCount);
            }
        }
        if(ChainCount>HiChain){
            HiChain=ChainCount;
            SetHiChain(HiChain);
            if(ChainCount>MaxHiChain){
                MaxHiChain=ChainCount;
                SetMaxHiChain(ChainCount);
            }
        }
        
        //Update menu stuff
        MaxGameCount++;
        // Counts finished games only; games quit through the quit prompt never reach here.
        SetMaxGameCount(MaxGameCount);
        if(gameTime>MaxGameTime){
            MaxGameTime=gameTime;
            //in seconds
            SetMaxGameTime((int)gameTime);
        }
        // Whole minutes of this game: 330 seconds gives 5, so TimeCount grows by 5.
        int gtime=(int)gameTime/60;//How many minutes played
        if(gtime>=7)TimeCount+=10;
        else if(gtime>=5)TimeCount+=5;
        else if(gtime>=3)TimeCount+=1;
        SetTimeCount(TimeCount);
        
        // No missed taps and more than 15000 points earn the perfect award.
        if(hasMistakes == false && Score > 15000) CurrentAwards|=AWARD_PERFECT;
        // The rainbow award needs FLAG_RAINBOW still set when the game ends.
        if((bonusFlags&FLAG_RAINBOW)!=0)CurrentAwards|=AWARD_RAINBOW;
        
        //If you had the rainbow tile set and when that set was greater than 10 add to rainbow challenge
        if((CurrentAwards&AWARD_RAINBOW)!=0 && RainbowCount>10 && (bonusFlags&FLAG_SAMECOL)==0){
            // RainbowChance grows by one per game ending with the rainbow award while RainbowCount
            // is above 10, unless two scoring taps in a row were the same colour.
            RainbowChance++;
            SetRainbowChance(RainbowChance);
        }
        //Save current awards
        if((TotalAwards|CurrentAwards)!=TotalAwards){
            // Written only when this game adds a bit TotalAwards did not already have.
            TotalAwards|=CurrentAwards;
            SetAwards(TotalAwards);
        }
    }

    /**
     * The game-over screen returns to the menu after five seconds of displayTimer, which
     * SetGameOver reset to 0.
     */
    private void updateGameOver(double elapsed) {
        if(displayTimer>5){
            SetState(STATE_MENU);
            displayTimer=0;
        }
    }

	/**
	 * Handles a tap on play-area cell (xpos, ypos) under the surface lock. It flood-fills the
	 * tapped bomb's colour group and, for three or more cells, explodes them plus any cells TNT
	 * and lightning reach, applies time and letter effects, then scores and queues a special drop
	 * for the tapped column. Other taps only set hasMistakes.
	 */
	private void DoSelect(int xpos, int ypos)
	{
		if (hasFocus)
		{
			synchronized (mSurfaceHolder)
			{
				if (xpos >= 0 && xpos < 8 && ypos >= 0 && ypos < 8)
				{
					// Visible row 0 is Grid row 8.
					int gy = ypos + 8;
					
					try
					{
						int pos = gy * 8 + xpos;
						bombObject bomb = Grid[pos];
						
						// Only a still bomb that is not a rainbow can start a group; rainbows
						// still join groups through CheckBlock.
						if (bomb.animState == 0 && bomb.color >= 0 && bomb.color / 8 != 6 && bomb.color < Bombs.length)
						{
							playSoundFlag = false;
							
							// The colour is color % 8, so special bombs of a colour match plain
							// bombs of that colour.
							int blockcol = Grid[pos].color % 8;
							int i;
							
							// clear blow area
							for (i = 64; i < 128; i++)
								BlowGrid[i] = 0;
							
							// BlowGrid was cleared above, so CheckBlock's count is the size of
							// this group alone.
							int count = CheckBlock(xpos, gy, 0, blockcol);
							int delay = 1;
							// beforecount keeps the group size for the drop thresholds and
							// scoring, while count grows as cells explode.
							int beforecount = count;
							
							if (count > 2)
							{
								// Two scoring taps in a row on one colour set FLAG_SAMECOL, which
								// then blocks the rainbow chance gain at game over.
								if (prevCol == blockcol)
								{
									bonusFlags |= FLAG_SAMECOL;
								}
								prevCol = blockcol;
								
								// A full row needs at least eight cells, so smaller groups skip
								// the check; CheckTetris reads BlowGrid before it is rewritten
								// below.
								if (count >= 8 && CheckTetris())
								{
									CurrentAwards |= AWARD_TETRIS;
								}
								
								long now = System.currentTimeMillis();
								mLastActionTime = now;
								double elapsed = (now - prevTime) / 1000.0;
								
								// quick consecutive moves add up towards the speed award
								if (prevTime < now)
								{
									prevTime = now;
									
									// A gap of more than 1.25 seconds resets the streak; otherwise
									// gaps add up, and passing 15 seconds of steady quick taps
									// earns AWARD_WARP. Taps 0.8 seconds apart pass 15 on the 19th
									// gap.
									if (elapsed > 1.25)
									{
										fastTime = 0;
									}
									else
									{
										fastTime += elapsed;
										
										if (fastTime > 15.0)
										{
											CurrentAwards |= AWARD_WARP;
											SpeedCount++;
											fastTime = 0;
											SetSpeedCount(SpeedCount);
										}
									}
								}
								
								// mark the found group as pending
								for (i = 64; i < 128; i++)
								{
									// CheckBlock marks the group 2; turning those into 1 and
									// everything else into 0 lets the loop below treat the group
									// and cells specials add later the same way.
									if (BlowGrid[i] == 2)
										BlowGrid[i] = 1;
									else
										BlowGrid[i] = 0;
								}
								
								// blow pending bombs until special bombs add no more
								boolean cont = true;
								
								// Each pass explodes every pending cell and may mark more through
								// TNT or lightning, setting cont for another pass. delay grows by
								// 4 per pass, so each ring starts exploding four frames after the
								// one before it.
								while (cont)
								{
									cont = false;
									
									for (int p = 64; p < 128; p++)
									{
										if (BlowGrid[p] == 1)
										{
											BlowGrid[p] = 2;
											Grid[p].animState = 2;
											Grid[p].animDelayCount = delay;
											Grid[p].animPos = 0;
											// count already holds the group size and grows again
											// for every exploded cell, so a plain group of 5 ends
											// with count 10, and each cell a special bomb adds
											// counts once more.
											count++;
											
											// color / 8 is the bomb type; plain bombs (0) have no
											// extra effect.
											int bombType = Grid[p].color / 8;
											
											if (bombType != 0)
											{
												switch (bombType)
												{
													// extra time
													case 1:
														gameTimer += 15.0;
														if (gameTimer > 60.0)
															gameTimer = 60.0;
														break;
														
													// tnt, blows the surrounding bombs
													case 2:
													{
														// TNT marks the up to eight neighbours of p, each
														// only if it is filled, unmarked and still; px stops
														// it wrapping into the next row and py keeps it
														// inside rows 8..15.
														playSoundFlag = true;
														int px = p % 8;
														int py = p / 8;
														int idx;
														
														if (py > 8)
														{
															idx = p - 8 - 1;
															// A neighbour that is falling, sliding or already
															// exploding is left alone.
															if (px > 0 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
															
															idx++;
															if (Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
															
															idx++;
															if (px < 7 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
														}
														
														idx = p - 1;
														if (px > 0 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																Grid[idx].animState == 0)
														{
															BlowGrid[idx] = 1;
															cont = true;
														}
														
														idx = p + 1;
														if (px < 7 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																Grid[idx].animState == 0)
														{
															BlowGrid[idx] = 1;
															cont = true;
														}
														
														if (py < 15)
														{
															idx = p + 8 - 1;
															if (px > 0 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
															
															idx++;
															if (Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
															
															idx++;
															if (px < 7 && Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
																cont = true;
															}
														}
														break;
													}
													
													// lightning, blows its row and column
													case 3:
													{
														playSoundFlag = true;
														int px = p % 8;
														int py = p / 8;
														
														// Lightning marks every cell of its column in rows
														// 8..15 and every cell of its own row, with the same
														// filled, unmarked and still checks.
														for (int ii = 0; ii < 8; ii++)
														{
															int idx = (ii + 8) * 8 + px;
															if (Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
															}
															
															idx = py * 8 + ii;
															if (Grid[idx].color >= 0 && BlowGrid[idx] == 0 &&
																	Grid[idx].animState == 0)
															{
																BlowGrid[idx] = 1;
															}
														}
														
														// Lightning always asks for another pass, even when
														// it marked nothing new; the next pass then finds
														// nothing and ends the loop.
														cont = true;
														break;
													}
													
													// full time
													case 4:
														// Refilling the fuse with under two seconds left
														// earns the crazy-ivan award.
														if (gameTimer < 2.0)
															CurrentAwards |= AWARD_CRAZYIVAN;
														gameTimer = 60.0;
														break;
														
													// bonus
													case 5:
														// color % 8 is the letter: 0 B through 4 S.
														SetBonus(Grid[p].color % 8);
														break;
														
													default:
														break;
												}
											}
										}
									}
									
									delay += 4;
								}
								
								// The explosion sound wins when TNT or lightning went off; the
								// plain sound is skipped once the fuse is at 10 seconds or less.
								if (mSoundManager != null && enableSounds)
								{
									if (playSoundFlag)
									{
										mSoundManager.playSound(SOUND_EXPLODE);
									}
									else if (gameTimer > 10.0)
									{
										mSoundManager.playSound(SOUND_DESTROY);
									}
								}
								
								// Because count includes the group twice, a plain group of 31
								// already passes 61 and earns the supernova award.
								if (count > 61)
								{
									CurrentAwards |= AWARD_SUPERNOVA;
								}
								
								// BombCount grows by the same doubled count, 10 for a plain group
								// of 5.
								BombCount += count;
								
								// queue a special bomb for this column depending on the group size
								if (BombCount > 2000)
								{
									// Past 2000 bombs the thresholds drop by one: 4..8 queues TNT,
									// 9..12 lightning, 13..15 extra time, 16 or more full time. A
									// group of 9 queues lightning there but TNT before.
									// CheckNeedAnim uses the queue on the next bomb dropped into
									// this column.
									if (beforecount >= 4 && beforecount < 9)
									{
										addTnt[xpos] = true;
									}
									else if (beforecount >= 9 && beforecount < 13)
									{
										addLightning[xpos] = true;
									}
									else if (beforecount >= 13 && beforecount < 16)
									{
										addTime[xpos] = true;
									}
									else if (beforecount >= 16)
									{
										addFullTime[xpos] = true;
									}
									
									if (BombCount > 3000)
									{
										CurrentAwards |= AWARD_BLACKBOMB;
									}
								}
								else if (beforecount >= 5 && beforecount < 10)
								{
									addTnt[xpos] = true;
								}
								else if (beforecount >= 10 && beforecount < 14)
								{
									addLightning[xpos] = true;
								}
								else if (beforecount >= 14 && beforecount < 17)
								{
									addTime[xpos] = true;
								}
								else if (beforecount >= 17)
								{
									addFullTime[xpos] = true;
								}
								
								// ChainCount keeps the largest doubled count of any single tap
								// this game.
								if (count > ChainCount)
								{
									ChainCount = count;
								}
								
								// Example: a plain group of 5 gives count 10 and beforecount 5, so
								// 10 * 15 + 5 * 15 = 225 points, or 450 while a double-score bonus
								// runs.
								int scoreAdj = count * 15 + beforecount * 15;
								
								if (bonusTimer > 0 && (bonusFlags & FLAG_DOUBLE) != 0)
								{
									Score += scoreAdj * 2;
								}
								else
								{
									Score += scoreAdj;
								}
							}
							else
							{
								// A group of one or two explodes nothing but counts as a mistake.
								hasMistakes = true;
							}
						}
						else
						{
							// Taps on empty, moving, exploding or rainbow cells also count as
							// mistakes.
							hasMistakes = true;
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Recursive four-way flood fill in Grid rows 8..15. A neighbour joins if unvisited, still, and
	 * either of colour blockcol or a rainbow. Empty cells hold -1, and in Java -1 % 8 is -1 and -1
	 * / 8 is 0, so they never join. Returns Cnt plus the cells newly reached, at most 64 deep.
	 */
	private int CheckBlock(int x, int y, int Cnt, int blockcol)
	{
		int currCnt = Cnt;
		int block = y * 8 + x;
		int blockdecy = block - 8;
		int blockincy = block + 8;

		// A cell already marked 2 adds nothing, so each cell is counted once even when reached
		// along two paths.
		if (BlowGrid[block] == 2)
		{
			return currCnt;
		}

		BlowGrid[block] = 2;
		currCnt++;

		// check up
		if (y > 8 && BlowGrid[blockdecy] == 0 && Grid[blockdecy].animState == 0 &&
				(Grid[blockdecy].color % 8 == blockcol || Grid[blockdecy].color / 8 == 6))
		{
			currCnt = CheckBlock(x, y - 1, currCnt, blockcol);
		}

		// check down
		if (y < 15 && BlowGrid[blockincy] == 0 && Grid[blockincy].animState == 0 &&
				(Grid[blockincy].color % 8 == blockcol || Grid[blockincy].color / 8 == 6))
		{
			currCnt = CheckBlock(x, y + 1, currCnt, blockcol);
		}

		// check left
		if (x > 0 && BlowGrid[block - 1] == 0 && Grid[block - 1].animState == 0 &&
				(Grid[block - 1].color % 8 == blockcol || Grid[block - 1].color / 8 == 6))
		{
			currCnt = CheckBlock(x - 1, y, currCnt, blockcol);
		}

		// check right
		if (x < 7 && BlowGrid[block + 1] == 0 && Grid[block + 1].animState == 0  &&
				(Grid[block + 1].color % 8 == blockcol || Grid[block + 1].color / 8 == 6))
		{
			currCnt = CheckBlock(x + 1, y, currCnt, blockcol);
		}

		return currCnt;
	}
	
	/**
	 * Returns true when no group of three remains. It samples a checkerboard, columns 0, 2, 4, 6
	 * on even rows and 1, 3, 5, 7 on odd rows; neighbouring cells always differ in checkerboard
	 * parity, so every group of two or more contains a sampled cell.
	 */
	private boolean CheckNoMore()
	{
		int cnt;
		
		boolean res = false;
		
		int y;
		int x;
		int i;
		
		for (y = 8; y < 16; y++)
		{
			for (x = 0; x < 8; x+=2)
			{
				cnt = 0;
				
				// Each sample gets a cleared BlowGrid, because marks from the last sample would
				// block cells of a different group.
				if (y % 2 == 0)
				{
					if (Grid[y*8 + x].color < 0)
						continue;
					
					// clear blow area
					for (i = 64; i < 128; i++)
						BlowGrid[i] = 0;
					
					// check the area
					cnt = CheckBlock3Only(x, y, cnt, Grid[y*8 + x].color % 8);
				}
				else
				{
					if (Grid[y*8 + (x+1)].color < 0)
						continue;

					// clear blow area
					for (i = 64; i < 128; i++)
						BlowGrid[i] = 0;
					
					// check the area
					cnt = CheckBlock3Only(x+1, y, cnt, Grid[y*8 + (x+1)].color % 8);

				}
				
				// res is still false here, so finding any group of three means a move remains.
				if (cnt >= 3)
					return res;
			}
		}
		
		return true;
	}
	
	/**
	 * Same rules as CheckBlock, but it stops and returns as soon as three cells are found, so
	 * CheckNoMore never walks a whole large group.
	 */
	private int CheckBlock3Only(int x, int y, int Cnt, int blockcol)
	{
		int currCnt = Cnt;
		
		// Once three are counted every pending call returns at once without marking more cells.
		if (Cnt >= 3)
		{
			return Cnt;
		}
		
		int block = y * 8 + x;

		if (BlowGrid[block] == 2)
		{
			return currCnt;
		}

		int blockdecy = block - 8;
		int blockincy = block + 8;		
		
		BlowGrid[block] = 2;
		currCnt++;
		
		// check up
		if (y > 8 && BlowGrid[blockdecy] == 0 && Grid[blockdecy].animState == 0 && 
				(Grid[blockdecy].color % 8 == blockcol || Grid[blockdecy].color / 8 == 6))
		{
			currCnt = CheckBlock3Only(x, y-1, currCnt, blockcol);
			if (currCnt >= 3)
				return currCnt;
		}

		// check down
		if (y < 15 && BlowGrid[blockincy] == 0 && Grid[blockincy].animState == 0 &&
				(Grid[blockincy].color % 8 == blockcol || Grid[blockincy].color / 8 == 6))
		{
			currCnt = CheckBlock3Only(x, y+1, currCnt, blockcol);
			if (currCnt >= 3)
				return currCnt;
		}

		// check left
		if (x > 0 && BlowGrid[block-1] == 0 && Grid[block-1].animState == 0 &&
				(Grid[block-1].color % 8 == blockcol || Grid[block-1].color / 8 == 6))
		{
			currCnt = CheckBlock3Only(x-1, y, currCnt, blockcol);
			if (currCnt >= 3)
				return currCnt;
		}

		// check right
		if (x < 7 && BlowGrid[block+1] == 0 && Grid[block+1].animState == 0 &&
				(Grid[block+1].color % 8 == blockcol || Grid[block+1].color / 8 == 6))
		{
			currCnt = CheckBlock3Only(x+1, y, currCnt, blockcol);
			if (currCnt >= 3)
				return currCnt;
		}
		
		return currCnt;
	}

	/**
	 * Runs from NewGame and whenever Animate finishes a fall, explosion or slide. The first pass
	 * starts falls for still bombs above an empty cell. The second counts empty cells at the top
	 * of each play-area column and gives empty hidden cells above them new bombs that start
	 * falling. Exceptions are swallowed.
	 */
	private void CheckNeedAnim()
	{
		if (hasFocus)
		{
			int j;
			int startx;
			int col = 0;
			// colcnt makes a new colour roll only every third new bomb; the two between reuse col,
			// so new bombs arrive in runs of three unless FLAG_BONUSDROP forces a roll each time.
			// It carries across columns within one call.
			int colcnt = 2;
			int colorDropCol = -1;
			int starty;
			int cnt;
			int bchance;
			int r;
			int chance;
			int i;
			int count;
			int delay = 0;
			boolean incDelay = false;

			try
			{
				// start falling bombs that have a hole below them
				for (j = 14; j >= 0; j--)
				{
					// Rows are scanned from 14 upward; each row that starts a fall adds one frame
					// of delay for the rows above it, so lower bombs move first and the stack
					// falls in order.
					for (i = 0; i < 8; i++)
					{
						if (Grid[(j*8)+i].animState == 0 && Grid[(j*8)+i].color >= 0)
						{
							if (Grid[((j+1)*8)+i].color < 0)
							{
								Grid[(j*8)+i].animState = 1;
								Grid[(j*8)+i].animPos = 0;
								Grid[(j*8)+i].animDelayCount = delay;
								
								incDelay = true;
							}
						}
					}

					if (incDelay)
					{
						incDelay = false;
						delay++;
					}
				}
				
				// refill the empty top of each column with new bombs
				startx = 0;
				// A falling bomb moves one row and then stops, so each completed fall runs this
				// method again to continue the cascade.
				for (i = 0; i < 8; i++)
				{
					count = 0;
					cnt = 0;
					starty = 7;
					
					// Counts empty cells from the top of the play area down to the first filled
					// one; empty cells lower down are filled by falls, not here.
					for (j = 8; j < 16; j++)
					{
						if (Grid[(j*8)+i].color < 0)
						{
							count++;
						}
						else
						{
							break;
						}
					}
					
					if (count > 0)
					{
						startx = i;

						// starty walks the hidden rows upward from row 7, at most count steps, so
						// bombs drop only into hidden cells above the gap.
						while (cnt < count && starty >= 0)
						{
							if (Grid[(starty*8)+startx].color < 0)
							{
								if (colcnt == 2 || (bonusFlags & FLAG_BONUSDROP) != 0)
								{
									// Bonus drop and supernova use five colours; otherwise the
									// palette grows with BombCount: 5 colours up to 1000, 6 up to
									// 2000, 7 up to 3000, then all 8.
									if ((bonusFlags & FLAG_BONUSDROP) != 0 || (bonusFlags & FLAG_SUPERNOVA) != 0)
									{
										col = rand.nextInt(5);
									}
									else
									{
										if (BombCount > 3000)
										{
											col = rand.nextInt(8);
										}
										else if (BombCount > 2000)
										{
											col = rand.nextInt(7);
										}
										else if (BombCount > 1000)
										{
											col = rand.nextInt(6);
										}
										else
										{
											col = rand.nextInt(5);
										}										
									}
									
									// Under FLAG_COLORDROP the first colour rolled in this call is
									// reused for every later roll, so the whole refill is one
									// colour.
									if ((bonusFlags & FLAG_COLORDROP) != 0)
									{
										if (colorDropCol == -1)
										{
											colorDropCol = col;
										}
										else
										{
											col = colorDropCol;
										}
									}
									
									colcnt = 0;
								}
								else
								{
									colcnt++;
								}
			
								Grid[(starty*8)+startx].color = col;
	
								// Only one extra applies per new bomb: bonus drop makes a letter,
								// otherwise the column's queue is used in the order TNT,
								// lightning, extra time, full time, each entry cleared when used.
								if ((bonusFlags & FLAG_BONUSDROP) != 0)
								{
									Grid[(starty*8)+startx].color += 40;
								}
								else if (addTnt[startx] == true)
								{
									Grid[(starty*8)+startx].color += 16;
									addTnt[startx] = false;
								}
								else if (addLightning[startx] == true)
								{
									Grid[(starty*8)+startx].color += 24;
									addLightning[startx] = false;
								}
								else if (addTime[startx] == true)
								{
									Grid[(starty*8)+startx].color += 8;
									addTime[startx] = false;
								}
								else if (addFullTime[startx] == true)
								{
									Grid[(starty*8)+startx].color += 32;
									addFullTime[startx] = false;
								}
								else
								{
									// With no queue entry a letter appears with 5 + BonusCount
									// percent chance, capped at 30.
									bchance = 5 + BonusCount;
									if (bchance > 30)
										bchance = 30;
									
									if (rand.nextInt(100) < bchance)
									{
										Grid[(starty*8)+startx].color += 40;
									}
									else
									{
										r = rand.nextInt(100);
										
										// Rainbow drops need FLAG_RAINBOW or more than ten rainbow
										// wins; the chance is RainbowChance clamped to 5..50
										// percent.
										if ((bonusFlags & FLAG_RAINBOW) != 0 || RainbowCount > 10)
										{
											if (RainbowChance < 5)
											{
												chance = 5;
											}
											else
											{
												chance = RainbowChance;
											}
											
											if (chance > 50)
												chance = 50;
												
											if (r < chance)
											{
												Grid[(starty*8)+startx].color += 48;
											}
										}
										else	
										{
											// Under FLAG_SPECIALDROP r splits: under 5 full time
											// (5%), 5..19 extra time (15%), 20..39 lightning
											// (20%), 40..69 TNT (30%), the rest plain.
											if ((bonusFlags & FLAG_SPECIALDROP) != 0)
											{
												if (r < 5)
												{
													Grid[(starty*8)+startx].color += 32;
												}
												else if (r < 20)
												{
													Grid[(starty*8)+startx].color += 8;
												}
												else if (r < 40)
												{
													Grid[(starty*8)+startx].color += 24;
												}
												else if (r < 70)
												{
													Grid[(starty*8)+startx].color += 16;
												}
											}
										}
									}
								}
			
								// Each new bomb starts falling after cnt frames, so bombs higher
								// up the hidden rows follow the ones below.
								Grid[((starty)*8)+startx].animState = 1;
								Grid[((starty)*8)+startx].animPos = 0;
								Grid[((starty)*8)+startx].animDelayCount = cnt;
								
							}
							
							// cnt counts hidden rows walked, not bombs placed, so a filled hidden
							// cell uses up a step without getting a bomb.
							starty--;
							cnt++;
						}
					}
				}
				
				// FLAG_SUPERNOVA lasts for one refill only: this call used it for its five-colour
				// rule.
				if ((bonusFlags & FLAG_SUPERNOVA) != 0)
				{
					bonusFlags -= FLAG_SUPERNOVA;
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Returns true when some play-area row has all eight cells marked by the CheckBlock just run
	 * and a non-rainbow bomb in its first column.
	 */
	private boolean CheckTetris()
	{
		int y;
		int x;
		int pos;
		boolean found;
		
		for (y = 8; y < 16; y++)
		{
			pos = y*8;
			
			// A row is only examined when its first cell is marked and not a rainbow.
			if (BlowGrid[pos] != 0 && Grid[pos].color / 8 != 6)
			{
				found = true;
				
				for (x = 0; x < 8; x++)
				{
					// pos advances along the row, so one unmarked cell ends the check for that
					// row.
					if (BlowGrid[pos] == 0)
					{
						found = false;
						break;
					}
					
					pos++;
				}
				
				if (found)
				{
					return true;
				}
			}
		}
		
		return false;
	}

	//********************************************
	// Gets and sets high scores
	//********************************************
	private void GetHi()
	{
			// Each record comes from its own query, and the larger of the stored and current value
			// is kept, so a reload never lowers a record. An empty result applies the floor: 5000
			// points, 500 bombs or 20 chain.
			Cursor c = null;
			try
			{
				c = mDbHelper.fetchHiScore();
				if((c != null) && (c.getCount() > 0)) // Makes sure what we got was valid
				{				
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(HiScore < v)
						HiScore = v;
				}
				// Makes sure the game never has less than the following points value
				else if (HiScore < 5000)
					HiScore = 5000;
				if(c != null)
					c.close();
				
				// GetSoundSetting
				c = mDbHelper.fetchSound();
				// A stored 0 mutes; any other value, or no row at all, enables sounds.
				if((c != null) && (c.getCount() > 0))
				{
					// Retrieve sound setting
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					if(v == 0)
						enableSounds = false;
					else
						enableSounds = true;
				}
				// If there is nothing then lets enable it by default
				else
					enableSounds = true;
				if(c != null)
					c.close();
				
				// Gets and sets Max Hi scores
				c = mDbHelper.fetchMaxHiScore();
				if((c != null) && (c.getCount() > 0)) // Makes sure what we got was valid
				{				
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(MaxHiScore < v)
						MaxHiScore = v;
				}
				// Makes sure the game never has less than the following points value
				else if (MaxHiScore < 5000)
					MaxHiScore = 5000;
				if(c != null)
					c.close();
				
				// Gets and sets a new hi bomb score
				c = mDbHelper.fetchHighBombs();
				if((c != null) && (c.getCount() > 0)) // Makes sure what we got was valid 
				{
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(HiBombs < v)
						HiBombs = v;
				}
				// Makes sure the game never has less than 500 bombs
				else if(HiBombs < 500)
					HiBombs = 500;
				if(c != null)
					c.close(); // Clean up
				
				// Gets and sets a new max hi bomb score
				c = mDbHelper.fetchMaxHighBombs();
				if((c != null) && (c.getCount() > 0)) // Makes sure what we got was valid 
				{
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(MaxHiBombs < v)
						MaxHiBombs = v;
				}
				// Makes sure the game never has less than 500 bombs
				else if(MaxHiBombs < 500)
					MaxHiBombs = 500;
				if(c != null)
					c.close(); // Clean up
				
				// Gets and sets a new hi chain reaction
				c = mDbHelper.fetchHiChain();
				if((c!= null) && (c.getCount() > 0)) // Makes sure what was fetched is valid
				{
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(HiChain < v)
						HiChain = v;				
				}
				// Set a decent default chain reaction
				else if(HiChain < 20)
					HiChain = 20;
				if(c != null)
					c.close();
				
				// Gets and sets a new Max hi chain reaction
				c = mDbHelper.fetchMaxHiChain();
				if((c!= null) && (c.getCount() > 0)) // Makes sure what was fetched is valid
				{
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// If we have loaded up a higher value from the database then
					// lets use that otherwise we will stick to orignal value
					if(MaxHiChain < v)
						MaxHiChain = v;
				}
				// Set a decent default chain reaction
				else if(MaxHiChain < 20)
					MaxHiChain = 20;
				if(c != null)
					c.close();
			}
			// Make sure it gets closed even in the event of an exception
			finally
			{
				// Closes the last cursor if a query threw part-way; the cursors closed above are
				// closed again here.
				if(c != null)
					c.close();		
			}

	}
	
	//********************************************
	// Gets the game count and the mode counters
	//********************************************
	private void GetGameCount()
	{
		// Unlike GetHi, these counters take the stored value as it is, and a missing row sets them
		// to 0, except GameCount, which stays at least 100.
		Cursor c = null;
		try
		{
			// Do the game count
			c = mDbHelper.fetchGameCount();
			if((c != null) && (c.getCount() > 0))
			{
				// Game count was ok
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				GameCount = v;
			}
			// Never less than 100 games by default
			else if(GameCount < 100)
				GameCount = 100;
			if(c != null)
				c.close();
			// RainbowCount counts rainbow spinner wins and is stored by HandleBonus as soon as one
			// happens.
			c = mDbHelper.fetchRainbowCount();
			if((c != null) && (c.getCount() > 0))
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				RainbowCount = v;
			}
			else
				RainbowCount = 0;
			if(c != null)
				c.close();
			// Chance of a rainbow appearing
			c = mDbHelper.fetchRainbowChance();
			if((c!=null) && (c.getCount() > 0))
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				RainbowChance = v;
			}
			else
				RainbowChance = 0;
			if(c != null)
				c.close();
			
			// Speed game modes
			c = mDbHelper.fetchSpeedCount();
			if((c!=null) && (c.getCount() > 0))
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				SpeedCount = v;
			}
			else
				SpeedCount = 0;
			if(c != null)
				c.close();
			
			// Bonus game modes
			c = mDbHelper.fetchBonusCount();
			if((c!=null) && (c.getCount() > 0))
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				BonusCount = v;
			}
			else
				BonusCount = 0;
			if(c != null)
				c.close();
			
			// Time game modes
			c = mDbHelper.fetchTimeCount();
			if((c!=null) && (c.getCount() > 0))
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				TimeCount = v;
			}
			else
				TimeCount = 0;
			if(c != null)
				c.close();
		}
		// Make sure it gets closed even in case of an exception
		finally
		{
			if(c != null)
				c.close();
		}
	}
	//********************************************
	// Gets Max game count
	//********************************************
	private void GetMaxGameCount()
	{
		// A missing row means no finished games yet, so the total starts at 0.
		Cursor c = null;
		try
		{
			c = mDbHelper.fetchTotalGameCount();
			if((c != null) && (c.getCount() > 0)) // allow it to be set as 0
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				MaxGameCount = v;
			}
			else
				MaxGameCount = 0; // No games played
			if(c != null)
				c.close();
			
		}
		// Make sure it gets closed even in case of an exception
		finally
		{
			if(c != null)
				c.close();
		}
	}
	//********************************************
	// Gets and sets total sum of awards ever aquired
	//********************************************
	private void GetAwards()
	{
		// TotalAwards is the union of every award bit ever earned; a missing row means none.
		Cursor c = null;
		try
		{
			c = mDbHelper.fetchAwards();
			if((c != null) && (c.getCount() > 0)) // allow it to be set as 0
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				TotalAwards = v;
			}
			else
				TotalAwards = 0; // No awards
			
			if(c != null)
				c.close();
			
		}
		// Make sure it gets closed even in case of an exception
		finally
		{
			if(c != null)
				c.close();
		}
	}
	//********************************************
	// Gets and sets total amount of time spent in game so far
	//********************************************
	private void GetMaxGameTime()
	{
		// The stored value is the longest game in whole seconds, as SetMaxGameTime writes it.
		Cursor c = null;
		try
		{
			c = mDbHelper.fetchTotalGameTime();
			if((c != null) && (c.getCount() > 0)) // allow it to be set as zero
			{
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				MaxGameTime = v;
			}
			else
				MaxGameTime = 0;
			
			if(c != null)
				c.close();
			
		}
		// Make sure it gets closed even in case of an exception
		finally
		{
			if(c != null)
				c.close();
		}
	}
	
	//********************************************
	// Resets Hi Scores back to defaults
	//********************************************
	private void ResetHigh()
	{		
		// Default scoring values
		SetHiScore(TUNE_DEFAULTHISCORE);
		// Only the stored records change here; NewGame resets the in-memory HiScore, HiBombs and
		// HiChain itself just before calling this.
		SetHiBombs(TUNE_DEFAULTHIBOMBS);
		SetHiChain(TUNE_DEFAULTHICHAINS);
	}
	//********************************************
	// Sets sound on or off
	//********************************************
	private void SetSound(boolean enabled)
	{
		// Stored as 1 or 0, the values GetHi reads back.
		try
		{
			if(enabled == true)
				mDbHelper.UpdateSound(1);
			else
				mDbHelper.UpdateSound(0);
		}
		catch(Exception e){}		
	}
	
	//********************************************
	// Sets and updates the high score
	//********************************************
	private void SetHiScore(int hi)
	{
		// Every Set* method swallows its exception, including the NullPointerException once
		// CleanUp has closed and cleared mDbHelper.
		try
		{
			mDbHelper.UpdateHighScore(hi);
		}
		catch(Exception e){}
	}
		
	//********************************************
	// Sets and updates the Max high score
	//********************************************
	private void SetMaxHiScore(int hi)
	{
		try
		{
			mDbHelper.UpdateMaxHighScore(hi);
		}
		catch(Exception e){}
	}
	//********************************************
	// Sets and updates the high bomb possible scores
	//********************************************
	private void SetHiBombs(int hi)
	{
		try
		{
			mDbHelper.UpdateHighBombs(hi);
		}
		catch(Exception e){}
	}
	
	//********************************************
	// Sets and updates the Max high bomb possible scores
	//********************************************
	private void SetMaxHiBombs(int hi)
	{
		try
		{
			mDbHelper.UpdateMaxHighBombs(hi);
		}
		catch(Exception e){}
	}
	//********************************************
	// Sets and updates the high chain reaction score
	//********************************************
	private void SetHiChain(int hi)
	{
		try
		{
			mDbHelper.UpdateHighChain(hi);
		}
		catch(Exception e){}		
	}
	//********************************************
	// Sets and updates the Max high chain reaction score
	//********************************************
	private void SetMaxHiChain(int hi)
	{
		try
		{
			mDbHelper.UpdateMaxHighChain(hi);
		}
		catch(Exception e){}		
	}
	
	//********************************************
	// Sets the game count
	//********************************************
	private void SetGameCount(int cnt)
	{
		try
		{
			mDbHelper.UpdateGameCount(cnt);
		}
		catch(Exception e){}		
	}
	
	//********************************************
	// Sets the Max game count
	//********************************************
	private void SetMaxGameCount(int cnt)
	{
		try
		{
			mDbHelper.UpdateTotalGameCount(cnt);
		}
		catch(Exception e){}		
	}
	
	//********************************************
	// Sets the awards count
	//********************************************
	private void SetAwards(int val)
	{
		try
		{
			mDbHelper.UpdateAwards(val);
		}
		catch(Exception e){}
	}
	//********************************************
	// Sets the Max Game Time count
	//********************************************
	private void SetMaxGameTime(int val)
	{
		try
		{
			// Stored as whole seconds; the fraction is dropped by the cast in the caller.
			mDbHelper.UpdateTotalGameTime(val);
		}
		catch(Exception e){}
	}
	//********************************************
	// Sets the rainbow block count
	//********************************************
	private void SetRainbowCount(int val)
	{
		try
		{
			mDbHelper.UpdateRainbowCount(val);
		}
		catch(Exception e){}
		
	}
	private void SetRainbowChance(int val)
	{
		try
		{
			mDbHelper.UpdateRainbowChance(val);
		}
		catch(Exception e){}
	}
	//********************************************
	// Save Speed game modes
	//********************************************
	private void SetSpeedCount(int val)
	{
		try
		{
			mDbHelper.UpdateSpeedCount(val);
		}
		catch(Exception e){}
		
	}
	//********************************************
	// Save Bonus game modes
	//********************************************
	private void SetBonusCount(int val)
	{
		try
		{
			mDbHelper.UpdateBonusCount(val);
		}
		catch(Exception e){}
		
	}
	//********************************************
	// Save Time game modes
	//********************************************
	private void SetTimeCount(int val)
	{
		try
		{
			mDbHelper.UpdateTimeCount(val);
		}
		catch(Exception e){}
		
	}	
	//********************************************
	// Attempts to save all the scores into database
	//********************************************
	private void SaveAllScores()
	{
		// Writes the in-memory value of every stored counter, including those already written at
		// game over; CleanUp calls it while the database is still open.
		SetHiScore(HiScore);
		SetMaxHiScore(MaxHiScore);
		SetHiBombs(HiBombs);
		SetMaxHiBombs(MaxHiBombs);
		SetHiChain(HiChain);
		SetMaxHiChain(MaxHiChain);
		SetGameCount(GameCount);
		SetMaxGameCount(MaxGameCount);
		SetAwards(TotalAwards);
		SetMaxGameTime((int)MaxGameTime);
		SetRainbowCount(RainbowCount);
		SetRainbowChance(RainbowChance);
		SetSpeedCount(SpeedCount);
		SetBonusCount(BonusCount);
		SetTimeCount(TimeCount);
	}
	

	//**************************************************
	// Used for sending error messages back to activity
	//**************************************************
	void SetMsgHandler(Handler msgHandle)
	{
		errorHandler = msgHandle;
	}

	
	//********************************************************
	// Sends back an error message to the Activity
	//********************************************************
	private void SendErrorMessage(int error)
	{
		if(errorHandler != null)
		{
			// arg1 carries the BDU.ERROR_* code; the message is handled on the handler's own
			// thread.
			Message errorMsg = new Message();
			errorMsg.arg1 = error;
			errorHandler.sendMessage(errorMsg);	
		}
	}

	// Animate the blocks falling or disappaering/reappearing - logic for what to do next is in here as well
	void Animate(double elapsedTime)
	{
		// Pause game when not in focus
		if (!hasFocus)
		{
			return;
		}

		// Advances every moving cell by this frame's time and commits finished moves to Grid; when
		// any fall, explosion or slide completes it calls CheckNeedAnim, which starts the next
		// falls and refills.
		boolean needAnim = false;
		try
		{
			// Calculate this animation cycles amount to fall
			double inc;			// Regular fall
			double inc2x;		// Slide
			double expinc;		// Explosion

			// During a speed bonus falls are 1.5 times, slides 3 times rather than 2 times speed1,
			// and explosions run 256 frames per second instead of 64. With speed1 400 and 0.02
			// seconds elapsed: falls move 8 pixels, slides 16, and a normal 16-frame explosion
			// lasts a quarter second.
			if ((bonusTimer > 0) && ((bonusFlags & FLAG_SPEED) != 0))
			{
				inc = ((speed1) * (elapsedTime)) * 1.5;
				inc2x = ((speed1) * (elapsedTime)) * 3;
				expinc = (elapsedTime * 256);
			}
			else
			{
				inc = (speed1) * (elapsedTime);
				inc2x = (speed1) * (elapsedTime) * 2;
				expinc = (elapsedTime * 64);
			}

			for (int i = 0; i < 8; i++)
			{
				// Each column is scanned from the bottom, so a bomb landing in row j + 1 has
				// already had its turn this frame and does not move twice.
				for (int j = 15; j >= 0; j--)
				{
					int idx = (j * 8) + i;
					boolean doAnim = ((Grid[idx].animState == 1) || (Grid[idx].animState == 2));
					if (doAnim)
					{
						if (Grid[idx].animState == 1)
						{
							// Falling animation
							if (Grid[idx].animDelayCount > 0)
							{
								// Delays count Animate calls, not seconds.
								--Grid[idx].animDelayCount;
							}
							else
							{
								Grid[idx].animPos += inc;
								// After one tile the colour moves down one row and arrives still;
								// CheckNeedAnim decides whether it keeps falling.
								if (Grid[idx].animPos >= tileWidth)
								{
									// Fall animation done... next
									if (j < 15)
									{
										// Move to next block
										int idx2 = ((j + 1) * 8) + i;
										Grid[idx2].color = Grid[idx].color;
										Grid[idx2].animState = 0;
										Grid[idx2].animPos = 0;
									}
									Grid[idx].animState = 0;
									Grid[idx].animPos = 0;
									Grid[idx].color = -1;		// Where this block used to be is now empty

									needAnim = true;
								}
							}
						}
						else
						{
							// Explosion animation
							if (Grid[idx].animDelayCount > 0)
							{
								--Grid[idx].animDelayCount;
							}
							else
							{
								Grid[idx].animPos += expinc;
								// An explosion ends after 16 frames, leaving the cell empty for
								// the falls that follow.
								if (Grid[idx].animPos >= 16)
								{
									Grid[idx].animState = 0;
									Grid[idx].animPos = 0;
									Grid[idx].color = -1;		// Where this block used to be is now empty

									needAnim = true;
								}
							}
						}
					}
				}
			}

			// Next animation (row shifting)
			for (int y = 8; y < 16; y++)
			{
				// A slide is tracked on the first cell of the row: all eight cells share its state
				// and advance together, and the rotation happens once that first cell's animPos
				// reaches a tile.
				int idx = y * 8;
				boolean doAnim = ((Grid[idx].animState == 3) || (Grid[idx].animState == 4));
				if (doAnim)
				{
					// Slide delay
					if (Grid[idx].animDelayCount > 0)
					{
						--Grid[idx].animDelayCount;
					}
					else
					{
						for (int pp = 0; pp < 8; pp++)
						{
							Grid[idx + pp].animPos += inc2x;
						}
						if (Grid[idx].animPos >= tileWidth)
						{
							// Slide animation done... now recolor to loop around
							if (Grid[idx].animState == 3)
							{
								// Move from idx to idx + 7
								int idxx = (y * 8);
								// Rotates left: colours [a, b, c, d, e, f, g, h] become [b, c, d,
								// e, f, g, h, a], and every cell becomes still.
								int col = Grid[idxx].color;
								for (int xx = 0; xx < 7; xx++)
								{
									Grid[idxx].color = Grid[idxx + 1].color;
									Grid[idxx].animState = 0;
									Grid[idxx].animPos = 0;
									idxx++;
								}
								Grid[idxx].color = col;
								Grid[idxx].animState = 0;
								Grid[idxx].animPos = 0;

								needAnim = true;
							}
							else
							{
								// Move from idx + 7 to idx
								int idxx = (y * 8) + 7;
								// Rotates right: [a, b, c, d, e, f, g, h] becomes [h, a, b, c, d,
								// e, f, g].
								int col = Grid[idxx].color;
								for (int xx = 0; xx < 7; xx++)
								{
									Grid[idxx].color = Grid[idxx - 1].color;
									Grid[idxx].animState = 0;
									Grid[idxx].animPos = 0;
									idxx--;
								}
								Grid[idxx].color = col;
								Grid[idxx].animState = 0;
								Grid[idxx].animPos = 0;

								needAnim = true;
							}
						}
					}
				}
			}

			// Animate cannot tell whether the board has settled, so CheckNeedAnim runs after every
			// completion.
			if (needAnim)
			{
				// Some animation finished... see what happens next
				this.CheckNeedAnim();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Applies the slot the wheel stopped on. Timed effects last their base time times perc = 1 +
	 * min(TimeCount, 300) / 100, so TimeCount 50 turns the 30-second double score into 45 seconds.
	 * A new timed effect replaces any running one, time rewards cap at 60 seconds, and blasts
	 * score through BlowBlock, doubled under double score.
	 */
	private void HandleBonus(int item)
	{
		int i;
		if ((item < 0) || (item >= this.spinnerChoices.length))
		{
			i = 0;
		}
		else
		{
			i = item;
		}
		int realItem = this.spinnerChoices[i];

		// Bonus duration multiplier grows with TimeCount (capped at 300)
		double perc = TimeCount;
		// TimeCount is capped at 300, so timed bonuses last at most four times their base length.
		if (TimeCount >= 300)
		{
			perc = 300;
		}
		perc = 1 + (perc / 100);
		playSoundFlag = false;

		int p, col, scoreAdj, tmpInt;
		switch (realItem)
		{
			case CHOICE_DUD:
				// Skipped... no bonus
				break;

			case CHOICE_500PTS:
				// 500 Points
				Score += 500;
				break;

			case CHOICE_15SECS:
				// Add 15 to the timer
				gameTimer += 15;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case CHOICE_30SECS:
				// Add 30 to the timer
				gameTimer += 30;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case CHOICE_45SECS:
				// Add 45 to the timer
				gameTimer += 45;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case CHOICE_FULLTIME:
				// Full timer
				gameTimer = 60;
				break;

			case CHOICE_LESSCOLOR:
				// Randomized Rainbow - a color is picked at random and all of that color is blasted
				col = rand.nextInt(5);
				// One of the first five colours is picked, and every bomb of it in the play area
				// is blasted with its special effects, except cells already exploding.
				scoreAdj = 0;
				playSoundFlag = false;
				for (p = 64; p < 128; p++)
				{
					if ((Grid[p].color != -1)
						&& (Grid[p].animState != 2))
					{
						int col2 = Grid[p].color % 8;
						if (col == col2)
						{
							scoreAdj += this.BlowBlock(p);
						}
					}
				}
				if ((bonusTimer > 0) && ((bonusFlags & FLAG_DOUBLE) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(SOUND_EXPLODE);
				}
				break;

			case CHOICE_SCORE2X:
				// Double Points
				bonusTimer = 30 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| FLAG_DOUBLE;			// Preserve top two bits
				break;

			case CHOICE_SPEEDUP:
				// Faster animation
				bonusTimer = 30 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| FLAG_SPEED;			// Preserve top two bits
				break;

			case CHOICE_ALLSPECIAL:
				// Blast all special blocks
				scoreAdj = 0;
				// Blasts every special bomb (types 1 to 5); plain bombs and rainbows stay.
				playSoundFlag = false;
				for (p = 64; p < 128; p++)
				{
					if ((Grid[p].color != -1)
						&& (Grid[p].animState != 2))
					{
						tmpInt = Grid[p].color / 8;
						if ((tmpInt != 0) && (tmpInt != 6))
						{
							scoreAdj += this.BlowBlock(p);
						}
					}
				}

				if ((bonusTimer > 0) && ((bonusFlags & FLAG_DOUBLE) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(SOUND_EXPLODE);
				}
				break;

			case CHOICE_COLORDROP:
				// Timed bonus effect (flag 4)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| FLAG_COLORDROP;			// Preserve top two bits
				break;

			case CHOICE_BONUSDROP:
				// Timed bonus effect (flag 8)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| FLAG_BONUSDROP;			// Preserve top two bits
				break;

			case CHOICE_SUPERNOVA:
				// Clear all blocks in the play area
				scoreAdj = 0;
				// Every bomb in the play area explodes for 15 points each, and time and letter
				// effects apply, but TNT and lightning do not go off. FLAG_SUPERNOVA makes the
				// next refill use five colours.
				bonusFlags =  bonusFlags | FLAG_SUPERNOVA;			// Set the flag
				for (p = 64; p < 128; p++)
				{
					if ((Grid[p].color != -1)
						&& (Grid[p].animState != 2))
					{
						// Remove the block
						tmpInt = Grid[p].color / 8;
						Grid[p].animState = 2;
						Grid[p].animDelayCount = 0;
						Grid[p].animPos = 0;
						scoreAdj += 15;

						// Now also handle any specials
						switch (tmpInt)
						{
							case 1:			// Time pieces
								gameTimer += 15;
								if (gameTimer > 60)
								{
									gameTimer = 60;
								}
								break;

							case 4:
								gameTimer = 60;
								break;

							case 5:
								SetBonus(Grid[p].color % 8);
								break;
						}
					}
				}

				if ((bonusTimer > 0) && ((bonusFlags & FLAG_DOUBLE) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(SOUND_EXPLODE);
				}
				break;

			case CHOICE_RAINBOW:
				// Get a free pass (rainbow cube)
				bonusFlags =  bonusFlags | FLAG_RAINBOW;			// Set the flag
				// The rainbow count is stored at once, unlike most counters, which wait for game
				// over or CleanUp.
				RainbowCount++;
				this.SetRainbowCount(RainbowCount);
				break;
			case CHOICE_SPECIALDROP:
				// Timed bonus effect (flag 0x10)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| FLAG_SPECIALDROP;			// Preserve top two bits
				break;
		}

		// The dud gets its own sound; every other slot plays the win sound.
		if ((mSoundManager != null) && (enableSounds))
		{
			if (realItem == CHOICE_DUD)
			{
				// Skip sound
				this.mSoundManager.playSound(SOUND_DUD);
			}
			else
			{
				this.mSoundManager.playSound(SOUND_WIN);
			}
		}
	}

	/**
	 * Starts pos exploding and applies its effect at once, returning points: 15 for the cell plus
	 * 15 for every extra cell TNT or lightning takes out. Cells hit this way apply time and letter
	 * effects, but their own TNT or lightning does not go off. Sets playSoundFlag for HandleBonus.
	 */
	private int BlowBlock(int pos)
	{
		this.Grid[pos].animState = 2;
		this.Grid[pos].animDelayCount = 0;
		this.Grid[pos].animPos = 0;
		int scoreAdj = 15;
		playSoundFlag = true;

		// Special cases: Time and Letters
		int px;
		int py;
		int speccol;
		int idx;
		// color / 8 is the bomb type, with the same effects as in DoSelect.
		int spec = this.Grid[pos].color / 8;
		switch (spec)
		{
			case 1:			// Time pieces
				gameTimer += 15;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case 4:
				gameTimer = 60;
				break;

			case 5:
				SetBonus(this.Grid[pos].color % 8);
				break;

			case 2:
				// TNT Cube
				if (this.Grid[pos].animState != 2)
				{
					this.Grid[pos].animState = 2;
					this.Grid[pos].animDelayCount = 0;
					this.Grid[pos].animPos = 0;
					scoreAdj += 15;
					playSoundFlag = true;
				}

				// TNT ... Take out any in 3x3 region
				px = pos % 8;
				py = pos / 8;

				// Top row ( must be at least 1 below sky ... py > 8)
				if (py > 8)
				{
					// Top Left
					idx = pos - 8 - 1;
					// The px and py checks keep the 3x3 blast inside the play area without
					// wrapping into the neighbouring row.
					if ((px > 0) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}

					// Top Middle
					idx++;
					if ((this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}

					// Top Right
					idx++;
					if ((px < 7) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}
				}

				// Middle row
				// Middle Left
				idx = pos - 1;
				if ((px > 0) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
					this.Grid[idx].animState = 2;
					this.Grid[idx].animDelayCount = 0;
					this.Grid[idx].animPos = 0;
					scoreAdj += 15;
					playSoundFlag = true;
					speccol = this.Grid[idx].color / 8;
					if (speccol == 1) {
						gameTimer += 15;
						if (gameTimer > 60) {
							gameTimer = 60;
						}
					} else if (speccol == 4) {
						gameTimer = 60;
					} else if (speccol == 5) {
						SetBonus(this.Grid[idx].color % 8);
					}
				}

				// Middle Middle is pos itself

				// Middle Right
				idx = pos + 1;
				if ((px < 7) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
					this.Grid[idx].animState = 2;
					this.Grid[idx].animDelayCount = 0;
					this.Grid[idx].animPos = 0;
					scoreAdj += 15;
					playSoundFlag = true;
					speccol = this.Grid[idx].color / 8;
					if (speccol == 1) {
						gameTimer += 15;
						if (gameTimer > 60) {
							gameTimer = 60;
						}
					} else if (speccol == 4) {
						gameTimer = 60;
					} else if (speccol == 5) {
						SetBonus(this.Grid[idx].color % 8);
					}
				}

				// Bottom row
				if (py < 15) {
					// Bottom Left
					idx = pos + 8 - 1;
					if ((px > 0) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}

					// Bottom Middle
					idx++;
					if ((this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}

					// Bottom Right
					idx++;
					if ((px < 7) && (this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}
				}
				break;

			case 3:
				// Lightning ... Take out the whole column (lower half) and the whole row of this block
				px = pos % 8;
				py = pos / 8;
				for (int ii = 0; ii < 8; ii++) {
					// The column covers play-area rows 8..15. Cell pos is already exploding, so
					// both checks skip it and the crossing cell is not counted twice.
					idx = ((ii + 8) * 8) + px;
					if ((this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}

					idx = (py * 8) + ii;
					if ((this.Grid[idx].color >= 0) && (this.Grid[idx].animState != 2)) {
						this.Grid[idx].animState = 2;
						this.Grid[idx].animDelayCount = 0;
						this.Grid[idx].animPos = 0;
						scoreAdj += 15;
						playSoundFlag = true;
						speccol = this.Grid[idx].color / 8;
						if (speccol == 1) {
							gameTimer += 15;
							if (gameTimer > 60) {
								gameTimer = 60;
							}
						} else if (speccol == 4) {
							gameTimer = 60;
						} else if (speccol == 5) {
							SetBonus(this.Grid[idx].color % 8);
						}
					}
				}
				break;

			default:
				// do nothing
				break;
		}

		// Example: a TNT with five filled neighbours, none exploding, returns 15 + 5 * 15 = 90.
		return scoreAdj;
	}

	/**
	 * Records a collected letter and clears bonusInOrder unless bonusLetterFlags held exactly the
	 * earlier letters of B-O-N-U-S, with or without this letter already (a repeat). B then O gives
	 * 0x10 then 0x18; N at 0x18 keeps the order, U there breaks it.
	 */
	private void SetBonus(int bcol)
	{
		switch (bcol)
		{
			case 0:
				// B is in order on an empty set or as a repeat of B alone.
				if ((bonusLetterFlags != 0) && (bonusLetterFlags != 0x10))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= FLAG_B;
				break;
			case 1:
				if ((bonusLetterFlags != 0x10) && (bonusLetterFlags != 0x18))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= FLAG_O;
				break;
			case 2:
				if ((bonusLetterFlags != 0x18) && (bonusLetterFlags != 0x1c))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= FLAG_N;
				break;
			case 3:
				if ((bonusLetterFlags != 0x1c) && (bonusLetterFlags != 0x1e))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= FLAG_U;
				break;
			case 4:
				if (bonusLetterFlags != 0x1e)
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= FLAG_S;
				break;

			default:
				break;
		}
	}

	// ********************************************************************************
	// Game handling
	// ********************************************************************************

	private void NewGame()
	{
		// Starts the clock 100 ms ahead so the first frames skip until then, and the idle timer
		// counts from the start of play.
		mLastTime = System.currentTimeMillis() + 100;
		mLastActionTime = mLastTime;

		// Prep the game
		SetState(STATE_INGAME);
		// NewGrid comes before the fuse and counters are reset, and CheckNeedAnim at the end drops
		// the hidden rows into the empty play area.
		NewGrid();
		displayTimer = 0;
		gameTimer = 60;
		lastBeep = 11;
		Score = 0;
		BombCount = 0;
		ChainCount = 0;
		hasMistakes = false;

		prevTime = mLastTime;
		fastTime = 0;

		// Reset bonus
		bonusLetterFlags = 0;
		bonusInOrder = true;		// Until they don't hit all 5 in correct order
		bonusStatus = BONUS_SHOW;
		spinnerTimer = 0;
		spinnerVelocity = 0;
		spinnerPos = 0.0;
		bonusTimer = 0;
		bonusFlags = 0;
		swipedFlag = false;
		showSwipedTimer = 0;
		CurrentAwards = 0;
		gameTime = 0;
		DescComment = "";

		// Reset cheat
		cheattime = 0;
		cheatblack = 0;
		cheatrainbow = 0;
		cheatspeed = 0;
		cheatbonus = 0;

		// Set some variables based on previous game results
		int sc = SpeedCount - 10;
		// The fall speed gains one pixel per second for each warp award beyond the tenth, up to
		// 100. SpeedCount 35 with speeddefault 400 gives speed1 425.
		if (sc < 0)
		{
			sc = 0;
		}
		if (sc < 100)
		{
			speed1 = speeddefault + sc;
		}
		else
		{
			speed1 = speeddefault + 100;
		}

		prevCol = -1;

		// Set Games Played
		GameCount--;
		// When the countdown passes zero the per-cycle records go back to 5000 points, 500 bombs
		// and 20 chain, in memory and in the database, and a new cycle of 100 games begins.
		if (GameCount < 0)
		{
			// Games-played counter ran out... reset the high scores
			HiScore = TUNE_DEFAULTHISCORE;
			HiBombs = TUNE_DEFAULTHIBOMBS;
			HiChain = TUNE_DEFAULTHICHAINS;
			ResetHigh();
			GameCount = 100;
		}

		// Update Display
		this.SetGameCount(GameCount);

		// Starts the first falls from the hidden rows, filling the empty board while the Ready
		// banner shows.
		CheckNeedAnim();
	}

	/**
	 * Empties the play area, rows 8..15, and fills the hidden rows 0..7 with the first five
	 * colours, which CheckNeedAnim later drops in; BlowGrid marks and the special-drop queues are
	 * cleared too.
	 */
	private void NewGrid()
	{
		for (int i = 0; i < (16 * 8); i++)
		{
			Grid[i].color = -1;
			Grid[i].animState = 0;
			Grid[i].animPos = 0;
			Grid[i].animDelayCount = 0;

			if (i < (8 * 8))
			{
				Grid[i].color = rand.nextInt(5);
			}

			BlowGrid[i] = 0;
		}

		// Queued special drops from the last game would otherwise appear in the new one.
		for (int i = 0; i < 8; i++)
		{
			addTime[i] = false;
			addTnt[i] = false;
			addLightning[i] = false;
			addFullTime[i] = false;
		}
	}

	// End OF CLASS
}
