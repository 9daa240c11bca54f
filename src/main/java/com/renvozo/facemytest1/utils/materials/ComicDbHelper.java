/*
 * Keeps one shared SQLiteOpenHelper for comic.db, and the DAO classes in this package use it for
 * their tables. getInstance creates the helper lazily under the class lock. Each row operation
 * opens the database on first use, keeps the handle in a field and reuses it until close(). All
 * row operations and close() lock on the helper instance, so they run one at a time. Table
 * creation is delegated to each DAO's static createTable.
 */
package com.renvozo.facemytest1.utils.materials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;

public class ComicDbHelper extends SQLiteOpenHelper {
	private static final String logTag = ComicDbHelper.class.getSimpleName();
	
	private static final String DB_NAME = "comic.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which currently handles only the step
	 * from 1 to 2.
	 */
	private static final int DB_VERSION = 2;
	
	/**
	 * Null until the first row operation and again after close(); read and written only while
	 * holding the instance lock.
	 */
	private SQLiteDatabase database;
	
	private static ComicDbHelper instance = null;
	private ComicDbHelper() {
		// The context comes from BaseApplication.getInstance() rather than from a caller.
		super(BaseApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}
	public static ComicDbHelper getInstance() {
		synchronized (ComicDbHelper.class) {
			if(instance == null) {
				instance = new ComicDbHelper();
			}
			return instance;
		}
	}
	/**
	 * Closes the cached handle but leaves instance set, so a later getInstance returns the same
	 * helper and the next operation reopens the database.
	 */
	public static void release() {
		synchronized (ComicDbHelper.class) {
			if(instance != null) {
				instance.close();
			}	
		}
	}
	
	/**
	 * Returns the number of rows that SQLiteDatabase.update changed, which is 0 when the where
	 * clause matches nothing.
	 */
	public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (this) {
			if(database==null)
				database = getWritableDatabase();
			return database.update(table, values, whereClause, whereArgs);
		}
	}
	
	public int deleteRows(String table, String whereClause, String[] whereArgs) {
		synchronized (this) {
			if(database==null)
				database = getWritableDatabase();
			return database.delete(table, whereClause, whereArgs);
		}
	}
	
	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert fails, for example on a duplicate
	 * primary key.
	 */
	public long insertRow(String table, String nullColumnHack, ContentValues values) {
		synchronized (this) {
			if(database==null)
				database = getWritableDatabase();
			return database.insert(table, nullColumnHack, values);
		}
	}
	
	/**
	 * The SQL runs with no bind arguments, so values must already be escaped, as the DAOs do with
	 * sqlEscapeString; the caller must close the returned Cursor.
	 */
	public Cursor query(String sql) {
		synchronized (this) {
			if(database==null)
				database = getWritableDatabase();
			return database.rawQuery(sql, null);
		}
	}
	
	/**
	 * All statements run in one transaction. If any statement throws, endTransaction runs without
	 * setTransactionSuccessful, so every statement is rolled back and the exception propagates;
	 * true is returned only after all of them ran.
	 */
	public boolean execBatch(String... sqls) {
		synchronized (this) {
			if(database==null)
				database = getReadableDatabase();
			try {
				database.beginTransaction();
				for(String sql : sqls) {
					database.execSQL(sql);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}
	
	@Override
	public void close() {
		// Takes the same lock as the row operations, so the handle cannot close in the middle of
		// one; clearing the field makes the next operation reopen it.
		synchronized (this) {
			LogUtil.info(logTag, "SQLiteDBHelper is close");
			if(database!=null) {
				database.close();
				database = null;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.info(logTag, "SQL OnCreate");
		UploadFileDao.createTable(db);
		ImageInfoDao.createTable(db);
		MaterialsThemeDao.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database at version 1 gets the MaterialsTheme table added; any other pair of versions
		// leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			MaterialsThemeDao.createTable(db);
		}
	}
}
