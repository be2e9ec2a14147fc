package com.Evrorex.BDU;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

public class BDUThread extends Thread
{
	// Handler used for sending back error messages
	private Handler errorHandler = null;
	private DBAdapter mDbHelper;
	private int RainbowCount = 0; // Number of rainbows
	private int RainbowChance = 0;
	private int SpeedCount = 0;
	private int BonusCount = 0;
	private int TimeCount = 0;
	//********************************************
	// Higscores
	private int HiScore = 0;		// Hiscore points
	private int HiBombs = 0;		// Hiscore bombs
	private int HiChain = 0;		// Hiscore chain reaction
	private int MaxHiScore = 0;
	private int MaxHiBombs = 0;
	private int MaxHiChain = 0;
	private boolean enableSounds = true; // Sound enabled
	//********************************************
	private int GameCount = 100;
	private int MaxGameCount = 0;
	private int TotalAwards = 0;
	private double MaxGameTime = 0;
	//********************************************
	// Gets and sets high scores
	//********************************************
	private void GetHi()
	{
			Cursor c = null;
			try
			{
				c = mDbHelper.fetchHiScore();
				// The row is used only when the cursor holds at least one row; a null or empty
				// result falls to the default branch below.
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
				// The cursor is closed before the variable is reused for the next fetch, so each
				// query's cursor is released in turn.
				if(c != null)
					c.close();
				
				// GetSoundSetting
				c = mDbHelper.fetchSound();
				if((c != null) && (c.getCount() > 0))
				{
					// Retrieve sound setting
					int v = c.getInt(c.getColumnIndexOrThrow("val"));
					// Sound is stored as an int: 0 means off and any other value means on; with no
					// stored row, sound is on.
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
				// If a fetch or read throws midway, this closes whichever cursor was last
				// assigned; cursors closed earlier in the block are not reopened.
				if(c != null)
					c.close();		
			}

	}
	
	//********************************************
	// Gets the game count and the mode counters
	//********************************************
	private void GetGameCount()
	{
		Cursor c = null;
		try
		{
			// Do the game count
			c = mDbHelper.fetchGameCount();
			if((c != null) && (c.getCount() > 0))
			{
				// Game count was ok
				int v = c.getInt(c.getColumnIndexOrThrow("val"));
				// Unlike the high scores, the stored count replaces the current value outright,
				// even when it is lower.
				GameCount = v;
			}
			// Never less than 100 games by default
			else if(GameCount < 100)
				GameCount = 100;
			if(c != null)
				c.close();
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
		Cursor c = null;
		try
		{
			c = mDbHelper.fetchTotalGameCount();
			// A stored 0 is accepted as is; there is no floor here.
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
		Cursor c = null;
		try
		{
			c = mDbHelper.fetchTotalGameTime();
			if((c != null) && (c.getCount() > 0)) // allow it to be set as zero
			{
				// The column is read as an int and widened to double, so any fraction stored in
				// the database is dropped on load.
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
		SetHiScore(5000);
		SetHiBombs(500);
		SetHiChain(20);
	}
	//********************************************
	// Sets sound on or off
	//********************************************
	private void SetSound(boolean enabled)
	{
		try
		{
			// The boolean is stored as 1 or 0, the form GetHi reads back.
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
		try
		{
			// The value is written as given, with no comparison against the stored score.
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
		// Each setter catches its own exceptions, so one failed write does not stop the writes
		// after it.
		SetHiScore(HiScore);
		SetMaxHiScore(MaxHiScore);
		SetHiBombs(HiBombs);
		SetMaxHiBombs(MaxHiBombs);
		SetHiChain(HiChain);
		SetMaxHiChain(MaxHiChain);
		SetGameCount(GameCount);
		SetMaxGameCount(MaxGameCount);
		SetAwards(TotalAwards);
		// The cast drops the fraction of the stored time; for example 123.9 is saved as 123.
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
		// Until a handler is set, error messages are silently dropped by SendErrorMessage.
		errorHandler = msgHandle;
	}

	
	//********************************************************
	// Sends back an error message to the Activity
	//********************************************************
	private void SendErrorMessage(int error)
	{
		// With no handler registered, the error code is discarded.
		if(errorHandler != null)
		{
			// Only arg1 carries the error code; what, obj and arg2 are left at their defaults.
			Message errorMsg = new Message();
			errorMsg.arg1 = error;
			errorHandler.sendMessage(errorMsg);	
		}
	}

}
