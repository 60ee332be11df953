package com.pelnotra.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses the database shipped in assets under DB_NAME. It copies that file into place instead of
 * building tables in onCreate.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static String DB_PATH = "data/data/com.pelnotra.songok/databases";
	
	private final Context myContext;

	private static final String DB_NAME = "dbDataPlayV2.sqlite";

	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Run this before any helper opens DB_NAME. Otherwise an empty file already exists,
	 * checkDataBase reports it as present, and the asset is never copied.
	 */
	public void createDataBase() {

		boolean dbExist;
		try {
			dbExist = checkDataBase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new Error("database dose not exist");
		}

		if (dbExist) {
			// do nothing - database already exist
		} else {
			try {

				copyDataBase();

			} catch (IOException e) {
				e.printStackTrace();
				throw new Error("Error copying database");

			}
			// Opening through the helper runs its version check on the freshly copied file.
			this.getReadableDatabase();
		}
	}

	// Check database already exist or not
	private boolean checkDataBase() {

		SQLiteDatabase dbcheck = null;

		try {
			File database = myContext.getDatabasePath(DB_NAME);

			if (database.exists()) {
				Log.i("Database", "Found");
				String myPath = database.getAbsolutePath();
				Log.i("Database Path", myPath);
				dbcheck = SQLiteDatabase.openDatabase(myPath,
						null, SQLiteDatabase.OPEN_READONLY);
			} else {

				Log.i("Database", "Not Found");
			}

			if (dbcheck != null) {
				dbcheck.close();
			}

		} catch (SQLiteException e) {

			// database does't exist yet.
			Log.i("Database", "Not Found");

		}

		// Returns true only when the file exists and opens read-only. A file that fails to open
		// counts as absent, so the copy then overwrites it.
		return dbcheck != null;
	}

	// Copies your database from your local assets-folder to the
	// database folder, from where it can be accessed and
	// handled.
	// This is done by transfering bytestream.
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the target db
		String outFileName = DB_PATH + "/" + DB_NAME;

		File f = new File(DB_PATH);
		if(!f.exists()){
			// mkdir creates only the last directory. It does not create missing parents.
			f.mkdir();
		}

		// Open the target db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This discards every row written on the device and copies the asset again. A failed copy
		// is only logged, so the database can be left missing.
		if (newVersion > oldVersion) {
			myContext.deleteDatabase(DB_NAME);
			try {

				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
