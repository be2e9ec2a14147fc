package com.Evrorex.BDU;

import java.util.Random;

public class BDUThread
	extends Thread
{
	private boolean hasFocus = true;

	private long mLastTime;				// timer
	private long mLastActionTime;		// timer

	private int tileWidth = 40;			// Tile size

	private SoundManager mSoundManager = null;

	// Game State
	private bombObject[] Grid = new bombObject[16 * 8];		// Grid holds data
	private short[] BlowGrid = new short[16 * 8];
	private double displayTimer = 0;
	private double gameTimer = 0;
	private int BombCount = 0;
	private int ChainCount = 0;
	private int RainbowCount = 0;
	private int SpeedCount = 0;
	private int TimeCount = 0;
	private boolean addTime[] = null;
	private boolean addTnt[] = null;
	private boolean addLightning[] = null;
	private boolean addFullTime[] = null;
	private int HiScore = 0;
	private int HiBombs = 0;
	private int HiChain = 0;
	private int lastBeep = 11;					// Keeps track of last beep/Flash in the timer
	private int Score = 0;
	private double speeddefault = 400;						// Base pixels/sec for animation
	private double speed1 = 400;							// Actual pixels/sec
	private boolean enableSounds = true;
	private int bonusLetterFlags = 0x0;						// Set for BONUS progress | letters...
	private int bonusFlags = 0x0;							// Active bonus effects
	private int bonusStatus = 0x0;							// Used when in bonus spinner wait... status of bonus win
	private int GameCount = 100;
	private int CurrentAwards = 0;
	private double gameTime = 0;
	private String DescComment = "";
	private boolean hasMistakes = false;
	private long prevTime = 0;
	private double fastTime = 0;

	// Bonus spinner wheel
	private int spinnerChoices[] = null;
	private double spinnerPos = 0;
	private double spinnerVelocity = 0;
	private double spinnerTimer = 0;
	private double showSwipedTimer = 0;
	private double bonusTimer = 0;
	private boolean swipedFlag = false;

	private int prevCol = -1;
	private boolean playSoundFlag = false;
	private boolean bonusInOrder = false;

	private int cheattime = 0;
	private int cheatblack = 0;
	private int cheatrainbow = 0;
	private int cheatspeed = 0;
	private int cheatbonus = 0;

	private final Random rand;

	// Animate the blocks falling or disappaering/reappearing - logic for what to do next is in here as well
	void Animate(double elapsedTime)
	{
		// Pause game when not in focus
		if (!hasFocus)
		{
			return;
		}

		boolean needAnim = false;
		try
		{
			// Calculate this animation cycles amount to fall
			double inc;			// Regular fall
			double inc2x;		// Slide
			double expinc;		// Explosion

			// Fast-animation bonus (flag 2) only applies while bonusTimer is still running; it
			// scales falls by 1.5, slides by 3 and explosions by 4 (256 vs 64 per second).
			if ((bonusTimer > 0) && ((bonusFlags & 2) != 0))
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
				// Rows are scanned bottom-up so a block that finishes falling into row j+1 is not
				// advanced again in the same pass.
				for (int j = 15; j >= 0; j--)
				{
					// Grid is row-major, 8 columns wide: row 10, column 3 gives index 83. Rows 0-7
					// are the sky, rows 8-15 the play area.
					int idx = (j * 8) + i;
					boolean doAnim = ((Grid[idx].animState == 1) || (Grid[idx].animState == 2));
					if (doAnim)
					{
						if (Grid[idx].animState == 1)
						{
							// Falling animation
							if (Grid[idx].animDelayCount > 0)
							{
								--Grid[idx].animDelayCount;
							}
							else
							{
								Grid[idx].animPos += inc;
								// A fall completes after one full tile (40 pixels); at 400 px/s
								// and a 0.05 s frame that is 2 frames of 20 pixels each.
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

									// Any finished step triggers CheckNeedAnim once after the
									// whole grid is processed, so follow-up falls or matches are
									// decided on a settled frame.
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
								// Explosions run on a fixed 0-16 scale independent of tile size;
								// at 64/s that takes a quarter second.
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

	private void HandleBonus(int item)
	{
		int i;
		// An out-of-range spinner index falls back to the first choice rather than failing.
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
		double perc = (double)TimeCount;
		if (TimeCount >= 300)
		{
			perc = 300;
		}
		perc = 1 + (perc / 100);
		// BlowBlock sets playSoundFlag when something blows, so the blast sound below plays only
		// if at least one block was hit.
		playSoundFlag = false;

		int p, col, scoreAdj, tmpInt;
		switch (realItem)
		{
			case 0:
				// Skipped... no bonus
				break;

			case 1:
				// 500 Points
				Score += 500;
				break;

			case 2:
				// Add 15 to the timer
				gameTimer += 15;
				// The game timer never exceeds 60 seconds, so time bonuses are wasted when the
				// clock is near full.
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case 3:
				// Add 30 to the timer
				gameTimer += 30;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case 4:
				// Add 45 to the timer
				gameTimer += 45;
				if (gameTimer > 60)
				{
					gameTimer = 60;
				}
				break;

			case 5:
				// Full timer
				gameTimer = 60;
				break;

			case 6:
				// Randomized Rainbow - a color is picked at random and all of that color is blasted
				col = rand.nextInt(5);
				scoreAdj = 0;
				playSoundFlag = false;
				for (p = 64; p < 128; p++)
				{
					// Empty cells (-1) and blocks already exploding are skipped so nothing is
					// scored twice.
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
				// While the Double Points bonus (flag 1) is active, blast score is doubled.
				if ((bonusTimer > 0) && ((bonusFlags & 1) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(4);
				}
				break;

			case 7:
				// Double Points
				bonusTimer = 30 * perc;
				// A new timed bonus replaces any other timed bonus but keeps the 0x40 and 0x80
				// flags; 0x20 set by case 12 is cleared here.
				bonusFlags =  (bonusFlags & 0xc0)| 1;			// Preserve top two bits
				break;

			case 8:
				// Faster animation
				bonusTimer = 30 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| 2;			// Preserve top two bits
				break;

			case 9:
				// Blast all special blocks
				scoreAdj = 0;
				playSoundFlag = false;
				for (p = 64; p < 128; p++)
				{
					if ((Grid[p].color != -1)
						&& (Grid[p].animState != 2))
					{
						// color / 8 is the special type; types 0 and 6 count as ordinary, all
						// others are blasted.
						tmpInt = Grid[p].color / 8;
						if ((tmpInt != 0) && (tmpInt != 6))
						{
							scoreAdj += this.BlowBlock(p);
						}
					}
				}

				if ((bonusTimer > 0) && ((bonusFlags & 1) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(4);
				}
				break;

			case 10:
				// Timed bonus effect (flag 4)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| 4;			// Preserve top two bits
				break;

			case 11:
				// Timed bonus effect (flag 8)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| 8;			// Preserve top two bits
				break;

			case 12:
				// Clear all blocks in the play area
				scoreAdj = 0;
				// This path marks blocks directly instead of calling BlowBlock, so TNT and
				// lightning chains are not triggered and playSoundFlag stays false from above,
				// keeping the blast sound silent.
				bonusFlags =  bonusFlags | 0x20;			// Set the flag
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

				if ((bonusTimer > 0) && ((bonusFlags & 1) != 0))
				{
					Score += (scoreAdj * 2);
				}
				else
				{
					Score += scoreAdj;
				}

				if ((mSoundManager != null) && (enableSounds && playSoundFlag))
				{
					this.mSoundManager.playSound(4);
				}
				break;

			case 13:
				// Get a free pass (rainbow cube)
				bonusFlags =  bonusFlags | 0x40;			// Set the flag
				RainbowCount++;
				this.SetRainbowCount(RainbowCount);
				break;
			case 14:
				// Timed bonus effect (flag 0x10)
				bonusTimer = 5 * perc;
				bonusFlags =  (bonusFlags & 0xc0)| 0x10;			// Preserve top two bits
				break;
		}

		// Every spin ends with a sound: 8 for a skipped bonus, 7 for any award.
		if ((mSoundManager != null) && (enableSounds))
		{
			if (realItem == 0)
			{
				// Skip sound
				this.mSoundManager.playSound(8);
			}
			else
			{
				this.mSoundManager.playSound(7);
			}
		}
	}

	/**
	 * Starts the explosion of one block, applies its special effect and returns the points earned,
	 * 15 per block destroyed.
	 */
	private int BlowBlock(int pos)
	{
		// The block is marked exploding before the special check, so the TNT branch's own state
		// test below never passes and its extra 15 is never added.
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
		// Colors encode type and base color together: color 21 is type 2 (TNT) with base color 5.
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
					// The px checks stop the 3x3 region from wrapping onto the neighbouring row's
					// far column.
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
				// Neighbours hit by TNT get their time and letter effects, but their own TNT or
				// lightning does not chain from here.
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

		return scoreAdj;
	}

	/**
	 * Records a BONUS letter: base color 0 sets bit 0x10 down to color 4 setting 0x1. bonusInOrder
	 * stays true only if each letter arrives when exactly the earlier letters are held, or as a
	 * repeat of the newest one.
	 */
	private void SetBonus(int bcol)
	{
		switch (bcol)
		{
			case 0:
				// The check reads 0x1 as the first held letter, while color 0 sets 0x10, so the
				// in-order test and the bits it sets follow different mappings.
				if ((bonusLetterFlags != 0) && (bonusLetterFlags != 0x1))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= 0x10;
				break;
			case 1:
				if ((bonusLetterFlags != 0x1) && (bonusLetterFlags != 0x3))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= 0x8;
				break;
			case 2:
				if ((bonusLetterFlags != 0x3) && (bonusLetterFlags != 0x7))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= 0x4;
				break;
			case 3:
				if ((bonusLetterFlags != 0x7) && (bonusLetterFlags != 0xf))
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= 0x2;
				break;
			case 4:
				if (bonusLetterFlags != 0xf)
				{
					bonusInOrder = false;
				}
				bonusLetterFlags |= 0x1;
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
		// The timers start 100 ms ahead so the first frame's elapsed time is not counted against
		// the new game.
		mLastTime = System.currentTimeMillis() + 100;
		mLastActionTime = mLastTime;

		// Prep the game
		SetState(2);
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
		// Order tracking starts true and is only ever cleared within a game.
		bonusInOrder = true;		// Until they don't hit all 5 in correct order
		bonusStatus = 0;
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
		// The games-played counter runs down from 100; once below zero the high scores return to
		// their base values and counting restarts.
		if (GameCount < 0)
		{
			// Games-played counter ran out... reset the high scores
			HiScore = 5000;
			HiBombs = 500;
			HiChain = 20;
			ResetHigh();
			GameCount = 100;
		}

		// Update Display
		this.SetGameCount(GameCount);

		// Lets the starting state decide the first animation step for the new grid.
		CheckNeedAnim();
	}

	/**
	 * Refills the grid: the sky rows 0-7 get random base colors 0-4, the play area rows 8-15 start
	 * empty, and all animation and blow marks are cleared.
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

		// The add arrays must hold at least 8 entries, one per column, before a new grid is made.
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
