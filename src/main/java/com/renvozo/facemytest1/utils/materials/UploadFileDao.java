/*
 * Records where each local file was uploaded, as a remote path and an upload time in the
 * UploadFile table. saveUpload updates the row for a path it already knows and inserts one
 * otherwise, stamping the current time either way. getRemotePath first purges rows older than 30
 * days and then looks up the path. An upload older than that therefore reads as never uploaded.
 */
package com.renvozo.facemytest1.utils.materials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class UploadFileDao {
	/**
	 * Returns column 1 of the first matching row, which by the createTable column order is
	 * remotePath, or null when nothing matches.
	 */
	public static String queryRemotePath(ComicDbHelper db,String localpath) {
		String result = null;
		String sql = "select * from UploadFile where localPath=" + DatabaseUtils.sqlEscapeString(String.valueOf(localpath));
		Cursor cursor = db.query(sql);
		if(cursor.getCount()>0) {
			cursor.moveToFirst();
			result = cursor.getString(1);
		}
		cursor.close();
		return result;
	}
	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS UploadFile(" +
				"localPath VARCHAR primary key, " +
				"remotePath VARCHAR, " +
				"uploadTime LONG)");
	}
	
	// drops entries uploaded more than 30 days ago
	public static void deleteExpired(ComicDbHelper db) {
		// The cutoff is now minus 30*24*3600 = 2,592,000 in int, times 1000L = 2,592,000,000 ms as
		// a long; rows with an earlier uploadTime are deleted.
		db.deleteRows("UploadFile", "uploadTime<?", new String[]{String.valueOf(System.currentTimeMillis() - 30 * 24 * 3600 * 1000l)});
	}
	
	/**
	 * Updating also refreshes uploadTime, which restarts the 30-day window for that file.
	 */
	public static void saveUpload(String localpath, String remotePath) {
		String path = queryRemotePath(ComicDbHelper.getInstance(), localpath);
		if(path!=null) {
			ContentValues cv = new ContentValues();
			cv.put("remotePath", remotePath);
			cv.put("uploadTime", System.currentTimeMillis());
			ComicDbHelper.getInstance().updateRows("UploadFile", cv, "localPath=?" , new String[] { String.valueOf(localpath) });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("localPath", localpath);
			cv.put("remotePath", remotePath);
			cv.put("uploadTime", System.currentTimeMillis());
			ComicDbHelper.getInstance().insertRow("UploadFile", null, cv);
		}
	}
	
	public static String getRemotePath(String localPath) {
		deleteExpired(ComicDbHelper.getInstance());
		return queryRemotePath(ComicDbHelper.getInstance(), localPath);
	}
}
