package com.Evrorex.BDU;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.util.Random;

public class BDUThread extends Thread 
{
    private final Random rand;

    private boolean hasFocus = true;	// game has focus
    
	private SoundManager mSoundManager = null; // our sound/music manager
	
	private Bitmap[] Bombs;
	
    // grid data
	private bombObject[] Grid = new bombObject[128]; // level data (64+64)
    private short[] BlowGrid = new short[128]; // blow/to blow here (64+64)
    
	private long mLastActionTime;	// time of the last successful move
	
	// fuse countdown timer
	private double gameTimer = 0;
	private double bonusTimer = 0;

	// play counters
	private int BombCount = 0;
	private int ChainCount = 0;
	private int RainbowCount = 0;
	private int RainbowChance = 0;
	private int SpeedCount = 0;
	private int BonusCount = 0;

	// if true, the next bomb dropped into that column gets the matching special type
	private boolean[] addTime = null;
	private boolean[] addTnt = null;
	private boolean[] addLightning = null;
	private boolean[] addFullTime = null;
	
	private int Score = 0;
    
	private boolean enableSounds = true;	// enable sounds
	
	// bonus flag bits
	// 1 - 2x score while the bonus timer runs
	// 4 - all dropped bombs share one color
	// 8 - every dropped bomb is a bonus bomb
	// 16 - raised chance of special bombs
	// 32 - next drop uses only 5 colors (cleared after the drop)
	// 64 - rainbow bombs can drop
	// 128 - same color as the previous move
	private int bonusFlags = 0;

	/*
	 *	Award bits
	 *	1 - more than 3000 bombs
	 *	4 - a full row blown
	 *	8 - fast play
	 *	32 - full time refill with under 2 seconds left
	 *	64 - more than 61 bombs in one move
	 */
	private int CurrentAwards = 0;

	private boolean hasMistakes = false;

	private long prevTime = 0;
	private double fastTime = 0;
	
	private int prevCol = -1;
	
	private boolean playSoundFlag = false;
	
	private SurfaceHolder mSurfaceHolder;

	private void DoSelect(int xpos, int ypos)
	{
		if (hasFocus)
		{
			synchronized (mSurfaceHolder)
			{
				if (xpos >= 0 && xpos < 8 && ypos >= 0 && ypos < 8)
				{
					// Rows 0-7 of Grid and BlowGrid sit above the visible board; touch rows 0-7
					// map to rows 8-15, the playable half, so pos stays within 64..127.
					int gy = ypos + 8;
					
					try
					{
						int pos = gy * 8 + xpos;
						bombObject bomb = Grid[pos];
						
						// Only a resting bomb with a real color can be tapped; color / 8 == 6 is
						// never a valid start, and colors past the bitmap count are ignored.
						if (bomb.animState == 0 && bomb.color >= 0 && bomb.color / 8 != 6 && bomb.color < Bombs.length)
						{
							playSoundFlag = false;
							
							// color encodes kind in color / 8 and base color in color % 8, e.g. 27
							// is kind 3 with base color 3.
							int blockcol = Grid[pos].color % 8;
							int i;
							
							// clear blow area
							for (i = 64; i < 128; i++)
								BlowGrid[i] = 0;
							
							// CheckBlock leaves every bomb of the group marked 2 in BlowGrid and
							// returns its size; a move needs at least 3.
							int count = CheckBlock(xpos, gy, 0, blockcol);
							int delay = 1;
							// beforecount keeps the plain group size, because count grows below as
							// bombs added by TNT and lightning are blown.
							int beforecount = count;
							
							if (count > 2)
							{
								if (prevCol == blockcol)
								{
									prevCol = blockcol;
									bonusFlags |= 128;
								}
								
								// CheckTetris reads the 2 marks left by CheckBlock, so it has to
								// run before those marks are turned into 1 below.
								if (count >= 8 && CheckTetris())
								{
									CurrentAwards |= 4;
								}
								
								long now = System.currentTimeMillis();
								mLastActionTime = now;
								double elapsed = (now - prevTime) / 1000.0;
								
								// quick consecutive moves add up towards the speed award
								if (prevTime < now)
								{
									prevTime = now;
									
									if (elapsed > 1.25)
									{
										fastTime = 0;
									}
									else
									{
										fastTime += elapsed;
										
										if (fastTime > 15.0)
										{
											CurrentAwards |= 8;
											SpeedCount++;
											fastTime = 0;
											SetSpeedCount(SpeedCount);
										}
									}
								}
								
								// mark the found group as pending
								for (i = 64; i < 128; i++)
								{
									if (BlowGrid[i] == 2)
										BlowGrid[i] = 1;
									else
										BlowGrid[i] = 0;
								}
								
								// blow pending bombs until special bombs add no more
								boolean cont = true;
								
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
											// count is already beforecount, so bombs of the first
											// group are counted twice, e.g. a group of 5 adds 10
											// with no chains.
											count++;
											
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
														playSoundFlag = true;
														int px = p % 8;
														int py = p / 8;
														int idx;
														
														// The row above exists only when py > 8; the middle
														// neighbour has no px check because the column does
														// not change.
														if (py > 8)
														{
															idx = p - 8 - 1;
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
														
														for (int ii = 0; ii < 8; ii++)
														{
															// Lightning marks its whole column and row without
															// setting cont per cell; cont is set once afterwards
															// so the next pass blows them.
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
														
														cont = true;
														break;
													}
													
													// full time
													case 4:
														// The award counts only when full time is blown with
														// under 2 s left; the timer is then filled to its 60
														// s maximum.
														if (gameTimer < 2.0)
															CurrentAwards |= 32;
														gameTimer = 60.0;
														break;
														
													// bonus
													case 5:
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
								
								if (mSoundManager != null && enableSounds)
								{
									if (playSoundFlag)
									{
										mSoundManager.playSound(4);
									}
									else if (gameTimer > 10.0)
									{
										mSoundManager.playSound(2);
									}
								}
								
								if (count > 61)
								{
									CurrentAwards |= 64;
								}
								
								BombCount += count;
								
								// queue a special bomb for this column depending on the group size
								if (BombCount > 2000)
								{
									// Flags are indexed by the tapped column, so the special bomb
									// falls where the group started, not where it was blown.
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
										CurrentAwards |= 1;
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
								
								if (count > ChainCount)
								{
									ChainCount = count;
								}
								
								// Group bombs score 30 each and bombs added by chains score 15
								// each, e.g. group 5 plus 3 chained gives 8*15 + 5*15 = 195; with
								// bonus bit 1 and time left on the bonus timer this is doubled.
								int scoreAdj = count * 15 + beforecount * 15;
								
								if (bonusTimer > 0 && (bonusFlags & 1) != 0)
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
								hasMistakes = true;
							}
						}
						else
						{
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
	 * Flood fill from (x, y) through same-colored or kind-6 neighbours; y has to be in 8..15, and
	 * cells are marked 2 in BlowGrid so each is counted once. The caller must clear rows 8-15 of
	 * BlowGrid first.
	 */
	private int CheckBlock(int x, int y, int Cnt, int blockcol)
	{
		int currCnt = Cnt;
		int block = y * 8 + x;
		int blockdecy = block - 8;
		int blockincy = block + 8;

		// Guards against going through the same cell twice across recursive branches.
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
	 * Returns true when no group of 3 or more is left to tap. Only half the cells are tried as
	 * starts, in a checkerboard pattern, since any group of 3 on this grid holds at least one of
	 * them. BlowGrid is overwritten.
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
				
				// res is false here: a playable group was found.
				if (cnt >= 3)
					return res;
			}
		}
		
		return true;
	}
	
	/**
	 * Same fill as CheckBlock, but it stops as soon as the count reaches 3, since only that
	 * threshold is needed.
	 */
	private int CheckBlock3Only(int x, int y, int Cnt, int blockcol)
	{
		int currCnt = Cnt;
		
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
	 * Starts fall animations for bombs with a hole below them, then refills the empty top cells of
	 * each column in the rows above the board.
	 */
	private void CheckNeedAnim()
	{
		if (hasFocus)
		{
			int j;
			int startx;
			int col = 0;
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
				for (i = 0; i < 8; i++)
				{
					count = 0;
					cnt = 0;
					starty = 7;
					
					// Counts only the run of empty cells at the top of the column; holes under a
					// bomb are filled by the falling pass.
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

						while (cnt < count && starty >= 0)
						{
							if (Grid[(starty*8)+startx].color < 0)
							{
								// A new color is drawn only every third bomb, so runs of 3 share a
								// color, which keeps matches likely; with bonus bit 8 every bomb
								// gets its own draw.
								if (colcnt == 2 || (bonusFlags & 8) != 0)
								{
									if ((bonusFlags & 8) != 0 || (bonusFlags & 32) != 0)
									{
										col = rand.nextInt(5);
									}
									else
									{
										// The number of colors grows with BombCount: 5 at first,
										// then 6, 7 and 8 past 1000, 2000 and 3000.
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
									
									if ((bonusFlags & 4) != 0)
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
	
								// Queued specials are used one per dropped bomb, in priority order
								// TNT, lightning, time, full time; bonus bit 8 overrides them all.
								if ((bonusFlags & 8) != 0)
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
									// The bonus bomb chance is 5% plus BonusCount, capped at 30%.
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
										
										// When rainbow bombs can drop, they replace the bit-16
										// special chances; the rainbow chance is held between 5
										// and 50 percent.
										if ((bonusFlags & 64) != 0 || RainbowCount > 10)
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
											// With bit 16 set: 5% full time, 15% time, 20%
											// lightning and 30% TNT.
											if ((bonusFlags & 16) != 0)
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
			
								Grid[((starty)*8)+startx].animState = 1;
								Grid[((starty)*8)+startx].animPos = 0;
								// Each new bomb in a column waits one more step, so the bombs
								// stack as they fall in.
								Grid[((starty)*8)+startx].animDelayCount = cnt;
								
							}
							
							starty--;
							cnt++;
						}
					}
				}
				
				// Bit 32 covers exactly one refill; clearing it after the loop lets every column
				// in this refill use 5 colors.
				if ((bonusFlags & 32) != 0)
				{
					bonusFlags -= 32;
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * True when a row on the board is fully marked in BlowGrid; a row starting with a kind-6 bomb
	 * is not counted.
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
			
			if (BlowGrid[pos] != 0 && Grid[pos].color / 8 != 6)
			{
				found = true;
				
				for (x = 0; x < 8; x++)
				{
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
};
