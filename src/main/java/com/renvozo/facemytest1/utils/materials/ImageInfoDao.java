/*
 * Maps a local file path to a stored material string in the ImageInfo table of the shared
 * ComicDbHelper. getMaterial first deletes the row when the file is gone from disk, so a deleted
 * file reads back as null. saveMaterial updates the row when a material is found and inserts one
 * otherwise.
 */
package com.renvozo.facemytest1.utils.materials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class ImageInfoDao {
	/**
	 * Returns column 1 of the first matching row, which by the createTable column order is
	 * material, or null when no row matches; String.valueOf turns a null path into the text
	 * "null".
	 */
	private static String queryMaterial(ComicDbHelper db, String localPath) {
		String result = null;
		String sql = "select * from ImageInfo where localPath=" + DatabaseUtils.sqlEscapeString(String.valueOf(localPath));
		Cursor cursor = db.query(sql);
		if(cursor.getCount()>0) {
			cursor.moveToFirst();
			result = cursor.getString(1);
		}
		cursor.close();
		return result;
	}
	
	public static String getMaterial(String localPath) {
		deleteIfMissing(ComicDbHelper.getInstance(), localPath);
		return queryMaterial(ComicDbHelper.getInstance(), localPath);
	}
	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ImageInfo(" +
				"localPath VARCHAR primary key, " +
				"material VARCHAR)");
	}
	
	public static void saveMaterial(String localPath, String material) {
		// The lookup decides between update and insert, because localPath is the primary key and a
		// second insert for the same path would be rejected.
		String storedMaterial = queryMaterial(ComicDbHelper.getInstance(), localPath);
		if (storedMaterial != null) {
			ContentValues cv = new ContentValues();
			cv.put("material", material);
			ComicDbHelper.getInstance().updateRows("ImageInfo", cv, "localPath=?" , new String[] { String.valueOf(localPath) });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("localPath", localPath);
			cv.put("material", material);
			ComicDbHelper.getInstance().insertRow("ImageInfo", null, cv);
		}
	}
	
	/**
	 * Runs before every getMaterial lookup, so a stale row for a deleted file is removed rather
	 * than returned.
	 */
	private static void deleteIfMissing(ComicDbHelper db, String localPath) {
		File f = new File(localPath);
		if(!f.exists()) {
			db.deleteRows("ImageInfo", "localPath=?", new String[]{String.valueOf(localPath)});
		}
	}
}
