/*
 * Keeps a fixed set of game settings and statistics as key-value rows in one SQLite table, and
 * tells them apart only by the text in the valuetype column, such as "sound" or "hiscore". Each
 * value type has three methods. A fetch method returns a cursor on its rows. An update method
 * deletes the old rows and inserts one new row stamped with the current time. A delete method
 * removes the rows. The nested helper creates the table on first use. open() must run before the
 * other methods because they dereference mDb, and once close() has shut the database, each method
 * reopens it on its own.
 */
package com.Evrorex.BDU;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A single instance can serve every value type, since they all share the one open connection held
 * in mDb.
 */
class DBAdapter {
	/**
	 * These column names are package-visible, so callers can look up column indexes in the cursors
	 * the fetch methods return, e.g. getColumnIndex(KEY_VALUE) for the stored number.
	 */
	static final String KEY_ID = "_id";
	static final String KEY_VALUETYPE = "valuetype";
	static final String KEY_VALUE = "val";
	static final String KEY_LASTDATE = "lastdate";

	private static final String DATABASE_NAME = "BreakpointDB";
	private static final String DATABASE_TABLE = "BDU";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The table has no primary key or unique constraint, so the schema does not keep one row per
	 * value type; the update methods do that by deleting before inserting. Every insert writes 0
	 * into _id, so _id never tells rows apart.
	 */
	private static final String DATABASE_CREATE = 
		"create table " + DATABASE_TABLE
		+ " ( " + KEY_ID + " integer, "
		+ KEY_VALUETYPE + " text, "
		+ KEY_VALUE + " integer, "
		+ KEY_LASTDATE + " text );";

	private final Context mCtx;
	/**
	 * Replaced by a new helper each time open() has to reopen; it stays null until the first
	 * open(), which close() depends on.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Null until open() succeeds; later methods test isOpen() on it, so they need open() to have
	 * run first.
	 */
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {						    // the parameters define the database name and version respectively
			// The null factory argument makes SQLite use its default cursor type.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);  
		}

		// When we go to read or write we will need database defined
		// so we will create it the first time and then on days there
		// after we will just open it.
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file has no schema yet. A failed CREATE is swallowed
			// here, so it surfaces later as null cursors from fetch methods and false from update
			// methods.
			try {
				db.execSQL(DATABASE_CREATE);
			} catch(Exception e) {}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs when DATABASE_VERSION is raised above the version stored on the device. It
			// drops the table and recreates it, so every stored score, count and setting is lost
			// on such an upgrade.
			try {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			} catch(Exception e) {}
		}
	}    

	/**
	 * The context is kept only so that open() can build the helper from it.
	 */
	DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	DBAdapter open() throws SQLException {
		// Reopens only when no database is held yet or the last one was closed, so repeated calls
		// do no work. A failure in getWritableDatabase propagates to the caller. Returning this
		// allows new DBAdapter(ctx).open() in one expression.
		if(mDb == null || !mDb.isOpen()) {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		}

		return this;
	}

	void close() {
		// Closing the helper closes mDb, so later calls see isOpen() false and reopen. Calling
		// this before open() throws NullPointerException, because mDbHelper is still null.
		mDbHelper.close();
	}

	// Get the sound ON/OFF value
	Cursor fetchSound() throws SQLException {
		Cursor mCursor = null;

		try {
			// The open check sits inside the try, so a failed reopen, or mDb still null because
			// open() never ran, ends as a null return rather than an exception.
			if(!mDb.isOpen())
				open();

			// A distinct query on rows whose valuetype equals the key. The key is a double-quoted
			// token, which SQLite reads as a string literal only because no column has that name;
			// a key equal to a column name, like "val", would compare two columns instead.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"sound\"",
					null, null, null, null, null);
			// When no row is stored, moveToFirst returns false and the cursor has count 0. Callers
			// must check getCount() or the move before reading columns, and must close the cursor
			// themselves.
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			// Any failure yields null, so callers must handle both a null cursor and an empty one.
			mCursor = null;
		}

		return mCursor;
	}

	boolean UpdateSound(int val) {
		boolean bret = false;

		// Unlike in the fetch and delete methods, this check is outside the try, so a null mDb or
		// a failed reopen throws from this method instead of returning false.
		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			// No Locale is passed here, so the timestamp text follows the device's default locale;
			// the other update methods pass Locale.US.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Deleting first keeps a single sound row. The return value is ignored because
			// deleteSound catches its own errors. Delete and insert share no transaction, so if
			// the insert then fails, the old value is gone and this method returns false.
			deleteSound();
			String sdt = df.format(cal.getTime()) ;
			// Worked example: UpdateSound(1) runs INSERT INTO BDU
			// VALUES(0,"sound",1,"<timestamp>"); and the 1 lands in the integer column val.
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"sound\"," +
					String.valueOf(val) + ",\"" + sdt + "\");");

			// Reached only when the insert raised no exception, so true means a fresh row exists.
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	/**
	 * Removes every row whose type is "sound", not just one. It returns true even when no row
	 * matched, and false only on an exception.
	 */
	boolean deleteSound() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"sound\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the highscore
	Cursor fetchHiScore() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// Relies on the update method keeping one "hiscore" row. If duplicates ever appeared,
			// DISTINCT merges only rows identical in all four columns, and with no ORDER BY the
			// row under moveToFirst is whichever SQLite returns first.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"hiscore\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Stores desc as given, with no comparison against the stored value, so the caller must decide
	 * whether a score beats the old one before calling.
	 */
	boolean UpdateHighScore(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			// With Locale.US this pattern gives fixed-width ASCII text, so lastdate strings of the
			// same time zone sort chronologically as plain text, e.g. in an SQL comparison or
			// ORDER BY.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

			deleteHiScore();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"hiscore\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteHiScore() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			// The comparison is exact equality, not LIKE, so this leaves "maxhiscore" rows
			// untouched even though the key is a suffix of that name.
			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"hiscore\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the max highscore
	Cursor fetchMaxHiScore() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// "maxhiscore" is an independent row; nothing in this class ties its value to the
			// "hiscore" row, so keeping them consistent is the caller's job.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"maxhiscore\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Unconditionally replaces the stored maximum, even with a smaller number; passing the current
	 * max is how a caller leaves it unchanged.
	 */
	boolean UpdateMaxHighScore(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteMaxHiScore();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"maxhiscore\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteMaxHiScore() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"maxhiscore\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the high bombs value
	Cursor fetchHighBombs() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// Same shape as the other fetch methods, keyed on "hibombs"; a missing row gives an
			// empty cursor, not a zero value.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"hibombs\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * String.valueOf turns desc into a plain integer literal, so negative numbers such as -5 also
	 * form valid SQL.
	 */
	boolean UpdateHighBombs(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteHighBombs();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"hibombs\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteHighBombs() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"hibombs\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the max high bombs value
	Cursor fetchMaxHighBombs() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// Reads the "maxhibombs" row, which is stored apart from the "hibombs" row.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"maxhibombs\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	boolean UpdateMaxHighBombs(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteMaxHighBombs();
			String sdt = df.format(cal.getTime()) ;
			// Only the key differs from the other inserts; the four values follow the table's
			// column order _id, valuetype, val, lastdate, because the INSERT names no columns.
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"maxhibombs\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteMaxHighBombs() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"maxhibombs\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the high chain
	Cursor fetchHiChain() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// Keyed on "hichain"; a caller reading val should fetch the column by KEY_VALUE rather
			// than by position, though the projection order here is fixed as id, type, value,
			// date.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"hichain\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	boolean UpdateHighChain(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteHiChain();
			String sdt = df.format(cal.getTime()) ;
			// The timestamp is taken when the row is written, so lastdate records when the value
			// last changed, not when it was earned.
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"hichain\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteHiChain() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"hichain\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the max high chain
	Cursor fetchMaxHiChain() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// Reads the "maxhichain" row.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"maxhichain\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Mirrors UpdateHighChain on its own key, so both chain rows can be written in either order.
	 */
	boolean UpdateMaxHighChain(int desc) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteMaxHiChain();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"maxhichain\"," +
					String.valueOf(desc) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteMaxHiChain() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"maxhichain\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the gamecount
	Cursor fetchGameCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			// On a fresh install no "gamecount" row exists, so the cursor is empty rather than
			// holding 0; callers must treat that as zero themselves.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"gamecount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Replaces the count rather than adding to it, so incrementing means fetching, adding one and
	 * writing the result back.
	 */
	boolean UpdateGameCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteGameCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"gamecount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteGameCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"gamecount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the totalgametime
	Cursor fetchTotalGameTime() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"totalgametime\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * cnt is stored as given; the int parameter limits the stored value to Java int range even
	 * though the column is an SQLite integer.
	 */
	boolean UpdateTotalGameTime(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteTotalGameTime();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"totalgametime\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteTotalGameTime() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"totalgametime\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the totalgamecount
	Cursor fetchTotalGameCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"totalgamecount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Like UpdateGameCount, this overwrites rather than accumulates, so a running total must be
	 * summed by the caller before it is written.
	 */
	boolean UpdateTotalGameCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteTotalGameCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"totalgamecount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteTotalGameCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"totalgamecount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the awards achieved
	Cursor fetchAwards() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"awards\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * The whole awards value is one int held in a single row; this class does not interpret it, so
	 * any meaning given to its value stays with the caller.
	 */
	boolean UpdateAwards(int val) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteAwards();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"awards\"," +
					String.valueOf(val) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	/**
	 * Clearing awards this way removes the row entirely, so a later fetchAwards returns an empty
	 * cursor, not a zero value.
	 */
	boolean deleteAwards() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"awards\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the RAINBOWCOUNT
	Cursor fetchRainbowCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"rainbowcount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Stores cnt verbatim under "rainbowcount"; the read-modify-write for counting is up to the
	 * caller.
	 */
	boolean UpdateRainbowCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteRainbowCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"rainbowcount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteRainbowCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"rainbowcount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the RAINBOWCHANCE
	Cursor fetchRainbowChance() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"rainbowchance\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * The "rainbowchance" value is an int like every other value here; the table has no fractional
	 * column, so any finer value must be scaled by the caller.
	 */
	boolean UpdateRainbowChance(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteRainbowChance();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"rainbowchance\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteRainbowChance() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"rainbowchance\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the number of times speed was invoked
	Cursor fetchSpeedCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"speedcount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Rewrites the "speedcount" row. Two adapters writing at once could interleave their deletes
	 * and inserts, since none of these steps run in a transaction.
	 */
	boolean UpdateSpeedCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteSpeedCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"speedcount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteSpeedCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"speedcount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the number of times bonus was invoked
	Cursor fetchBonusCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"bonuscount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Rewrites the "bonuscount" row, using the same delete-then-insert steps as every update
	 * method.
	 */
	boolean UpdateBonusCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteBonusCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"bonuscount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	boolean deleteBonusCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"bonuscount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	// Get the number of times time was invoked
	Cursor fetchTimeCount() throws SQLException {
		Cursor mCursor = null;

		try {
			if(!mDb.isOpen())
				open();

			mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ID,
					KEY_VALUETYPE, KEY_VALUE, KEY_LASTDATE}, KEY_VALUETYPE + "=\"timecount\"",
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch(Exception e) {
			mCursor = null;
		}

		return mCursor;
	}

	/**
	 * Rewrites the "timecount" row. As in every update method, true is returned only when the
	 * insert succeeded.
	 */
	boolean UpdateTimeCount(int cnt) {
		boolean bret = false;

		if(!mDb.isOpen())
			open();

		try {
			Calendar cal = Calendar.getInstance() ;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			deleteTimeCount();
			String sdt = df.format(cal.getTime()) ;
			mDb.execSQL("INSERT INTO " + DATABASE_TABLE + " VALUES(0,\"timecount\"," +
					String.valueOf(cnt) + ",\"" + sdt + "\");");

			bret = true;
		} catch(Exception e) {}

		return bret;
	}

	/**
	 * Like the other delete methods, this catches every exception, so false is the only sign of
	 * failure.
	 */
	boolean deleteTimeCount() {
		boolean bret = false;

		try {
			if(!mDb.isOpen())
				open();

			mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_VALUETYPE + "=\"timecount\";");
			bret = true;
		} catch(Exception e) {}

		return bret;
	}

}
