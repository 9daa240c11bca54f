/*
 * Keeps a local SQLite table of downloadable theme materials in step with server JSON, zip
 * packages on disk and a per-device backup file. Server JSON enters through saveFromJson or
 * parseThemeJson, is mapped onto MaterialInfo objects and written with hand-built insert or update
 * statements. Their status merge keeps the download bits already stored. Readers rebuild
 * MaterialInfo from rows, drop whole results when a row fails its signature check, and turn lists
 * into display rows or unpacked sticker directory paths. Download state moves through
 * updateStatus, which edits a bit mask and progress, then upserts through updateRecord; a
 * shared-preferences file holds the last refresh time and the last recommendation shown.
 */
package com.renvozo.facemytest1.utils.materials;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.core.StringCodec;
import com.renvozo.facemytest1.MaterialsCenter.BoundedMaterialList;
import com.renvozo.facemytest1.MaterialsCenter.MaterialInfo;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.ZipExtractor;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialsThemeDao
{
	public static final String TABLE_NAME = "MATERIALSTHEME";

	public static final String COLUMN_ID = "ID";

	public static final String COLUMN_NAME = "NAME";

	public static final String COLUMN_GIF_THUMB = "GIF_THUMB";

	public static final String COLUMN_THUMB_POSTER = "STORE_POSTER";

	public static final String COLUMN_THUMB_THUMB = "STORE_THUMB";

	public static final String COLUMN_URL = "URL";

	public static final String COLUMN_PRICE = "PRICE";

	/**
	 * Bit mask column combining the STATUS_ values below; every query and writer in this class
	 * reaches it only through this constant.
	 */
	public static final String COLUMN_STATUS = "SATAUS";

	public static final String COLUMN_VERSION = "VERSION";

	public static final String COLUMN_RECOMMEND = "RECOMMEND";

	public static final String COLUMN_PROGRESS = "PROGRESS";

	public static final String COLUMN_DOWNLOAD_TIME = "DOWNLOAD_TIME";

	/**
	 * 1 when the material was in the latest server list (taken from isEnabled), 0 once a later
	 * list clears it; the listing and recommendation queries only read rows above 0.
	 */
	public static final String COLUMN_ONLINE = "IS_ONLINE";

	/**
	 * Written from computeSignature on every insert or update and compared on read through
	 * isTampered.
	 */
	public static final String COLUMN_MD5 = "MD5";

	/**
	 * Preferences file shared by the update-time and recommendation keys below; every access in
	 * this class opens it with the same name and mode.
	 */
	public static final String SHARE_FILENAME = "com_tencent_sdk_android";

	public static final String UPDATE_TIME = "MATERIALS_UPDATE_TIME";

	public static final String RECOMMEND_ID = "MATERIALS_RECOMMEND_ID";

	/**
	 * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000. isUpdateDue and isRecommendStale
	 * report true once more time than this has passed since saveUpdateTime.
	 */
	private static final long MIN_UPDATE_RESOURCE_INTERVAL = 1000 * 60 * 60 * 2;

	/**
	 * One minute in milliseconds, 60,000.
	 */
	private static final long MIN_UPDATE_RESOURCE_INTERVAL_Debug = 1000 * 60 * 1;

	/**
	 * Prefix hashed together with a device id by getBackupFilePath to name the backup file.
	 */
	private static final String BACK_FILENAME = "backup";

	/**
	 * Modes for queryLocalMaterials; any other value lists all online rows.
	 */
	private static final int LOCAL_LOADED_DOWNLOADED = 2;
	private static final int LOCAL_LOADED_PENDING = 3;

	/**
	 * Single bits in the STATUS column, so several can be set at once, e.g. 8 | 16 = 24 for a
	 * pending material that is also downloaded.
	 */
	private static final int STATUS_TIME_LIMIT = 2;
	private static final int STATUS_NEED_PAY = 4;
	private static final int STATUS_PENDING = 8;
	private static final int STATUS_DOWNLOADED = 16;
	private static final int STATUS_DOWNLOADING = 32;
	/**
	 * In this class the last two are only passed to updateStatus as commands; no code here sets
	 * them in a stored mask.
	 */
	private static final int STATUS_FORCE_UPDATE = 64;
	private static final int STATUS_UNREGISTERED = 128;

	/**
	 * Creates the table only if absent, so calling it on an existing database changes nothing,
	 * column layout included. ID holds the server material id rather than a generated key.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		LogUtils.debug("gwtest", "SQLiteDBMaterialsTheme createTable");
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER primary key" + ", " +
					 COLUMN_NAME + " VARCHAR" + ", " + COLUMN_GIF_THUMB + " VARCHAR" + ", " + COLUMN_THUMB_THUMB + " VARCHAR" + ", " +
					 COLUMN_THUMB_POSTER + " VARCHAR" + ", " + COLUMN_URL + " VARCHAR" + ", " + COLUMN_PRICE + " VARCHAR" + ", " +
					 COLUMN_VERSION + " INTEGER" + ", " + COLUMN_RECOMMEND + " INTEGER" + ", " + COLUMN_STATUS + " INTEGER" + ", " +
					 COLUMN_PROGRESS + " INTEGER" + ", " + COLUMN_DOWNLOAD_TIME + " LONG" + ", " + COLUMN_ONLINE + " INTEGER" + ", " + COLUMN_MD5 + " VARCHAR" + ")";
		db.execSQL(sql);
	}


	public static MaterialInfo findById(int id)
	{
		MaterialInfo info = null;
		// Returns null when no row matches or when the row fails isTampered. Column pairs are not
		// name-for-name: STORE_POSTER feeds downloadUrl, URL feeds checksum, VERSION the sort
		// index and RECOMMEND dbId. Every reader and writer here uses the same pairing, so
		// changing one side means changing all of them.
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id;
		ComicDbHelper db = ComicDbHelper.getInstance();
		Cursor cursor = db.query(sql);

		try
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				info = new MaterialInfo();
				info.setMaterialId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
				info.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
				info.setCoverUrl(cursor.getString(cursor.getColumnIndex(COLUMN_GIF_THUMB)));
				info.setDownloadUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_POSTER)));
				info.setThumbUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_THUMB)));
				info.setChecksum(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
				info.setPrice(cursor.getString(cursor.getColumnIndex(COLUMN_PRICE)));
				info.setSortIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
				info.setDbId(cursor.getInt(cursor.getColumnIndex(COLUMN_RECOMMEND)));
				info.setFlags(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
				info.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRESS)));
				info.setSignature(cursor.getString(cursor.getColumnIndex(COLUMN_MD5)));

				// A row whose fields fail the signature check is treated as absent.
				if(info.isTampered())
				{
					info = null;
				}
			}
		}
		finally
		{
			cursor.close();
		}


		return info;
	}

	/**
	 * True only for a positive id that differs from the one saved by saveRecommendId. With nothing
	 * saved the default 0 makes any positive id new; with 7 saved, a row id of 9 gives true and 7
	 * gives false.
	 */
	private static boolean isNewRecommend(int id)
	{
		int value = BaseApplication.getApplication().getSharedPreferences(SHARE_FILENAME, Context.MODE_APPEND).getInt(RECOMMEND_ID, 0);
		return (id > 0) && (value != id);
	}

	public static MaterialInfo findRecommendedTheme()
	{
		MaterialInfo info = null;
		ComicDbHelper db = ComicDbHelper.getInstance();
		// Only the first matching row is considered; with no order by, which recommended row comes
		// first follows SQLite's row order.
		Cursor cursor = db.query("select * from " + TABLE_NAME + " where " + COLUMN_ONLINE + ">0 and " + COLUMN_RECOMMEND + ">0 ");

		try
		{
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_RECOMMEND));

				// Once the caller saves this id with saveRecommendId, the same recommendation
				// stops being returned until the server sends a different id.
				if(isNewRecommend(id))
				{
					info = new MaterialInfo();
					info.setMaterialId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
					info.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
					info.setCoverUrl(cursor.getString(cursor.getColumnIndex(COLUMN_GIF_THUMB)));
					info.setDownloadUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_POSTER)));
					info.setThumbUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_THUMB)));
					info.setChecksum(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
					info.setPrice(cursor.getString(cursor.getColumnIndex(COLUMN_PRICE)));
					info.setSortIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
					info.setFlags(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
					info.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRESS)));
					info.setSignature(cursor.getString(cursor.getColumnIndex(COLUMN_MD5)));

					if(info.isTampered())
					{
						info = null;
					}
				}
			}
		}
		finally
		{
			cursor.close();
		}

		return info;
	}

	/**
	 * Handles a single-material response: an error_code above 0 yields null, otherwise the
	 * material is mapped, validated and upserted at once. Returns null on empty input, invalid
	 * data, a JSON error or a failed batch.
	 */
	public static MaterialInfo parseThemeJson(String themesJson)
	{
		LogUtils.debug("gwtest", "themesJson:" + themesJson);
		MaterialInfo material = null;
		JSONObject jsonObject = null;

		try
		{
			if(!TextUtils.isEmpty(themesJson))
			{
				jsonObject = new JSONObject(themesJson);

				if(jsonObject != null && (jsonObject.optInt("error_code", -1) <= 0))
				{
					material = new MaterialInfo();
					material.setMaterialId(jsonObject.optInt("id", -1));
					material.setTitle(jsonObject.optString("name", ""));
					material.setCoverUrl(jsonObject.optString("dynamic_thumbnail", ""));
					material.setDownloadUrl(jsonObject.optString("store_poster", ""));
					material.setThumbUrl(jsonObject.optString("store_thumbnail", ""));
					material.setChecksum(jsonObject.optString("material_package", ""));
					material.setPrice(jsonObject.optString("price", ""));
					// A missing minimum_version becomes 99999, and a missing recommended becomes
					// 0, which findRecommendedTheme never picks.
					material.setSortIndex(jsonObject.optInt("minimum_version", 99999));
					material.setDbId(jsonObject.optInt("recommended", 0));

					// Status is rebuilt from server fields only, e.g. time_limited 1 with
					// getRealPrice 0 and is_free 0 gives 2 | 4 = 6. Download bits from the stored
					// row are merged back later by buildUpdateSql.
					int status = 0;
					int timeLimited = jsonObject.optInt("time_limited", 0);
					int isFree = jsonObject.optInt("is_free", 0);

					if(timeLimited > 0)
					{
						status |= STATUS_TIME_LIMIT;
					}

					if((material.getRealPrice() == 0) && (isFree == 0))
					{
						status |= STATUS_NEED_PAY;
					}

					material.setFlags(status);
					LogUtils.debug("gwtest", "status = " + status);

					if(material.isValid())
					{
						// queryStatus returns -1 when no row exists, so any stored mask, 0
						// included, selects an update.
						int storedStatus = queryStatus(material.getMaterialId());
						String sql = (storedStatus >= 0) ? buildUpdateSql(material, storedStatus) : buildInsertSql(material);

						if(!ComicDbHelper.getInstance().execBatch(new String[]{sql}))
						{
							material = null;
						}
					}
					else
					{
						material = null;
					}
				}
			}
		}
		catch(JSONException je)
		{
			je.printStackTrace();
			material = null;
		}

		return material;
	}

	/**
	 * Loads rows for one mode into MaterialInfo objects. Downloaded mode comes newest download
	 * first, default mode highest id first. Returns null when the query finds nothing or any row
	 * fails its signature check, so callers must tell null from an empty list: a list is empty
	 * when every downloaded row was dropped.
	 */
	private static ArrayList queryLocalMaterials(int type, boolean autoDeleteRedundant)
	{
		ArrayList ret = null;
		String sql;

		switch(type)
		{
		case LOCAL_LOADED_DOWNLOADED:
			sql = "select * from " + TABLE_NAME + " where " + COLUMN_STATUS + "&" + STATUS_DOWNLOADED + ">0" + " order by " + COLUMN_DOWNLOAD_TIME + " DESC";
			break;

		case LOCAL_LOADED_PENDING:
			// By SQL precedence this selects online rows flagged downloading, or any row with a
			// positive progress.
			sql = "select * from " + TABLE_NAME + " where " + COLUMN_ONLINE + ">0" + " and " + COLUMN_STATUS + "&" + STATUS_DOWNLOADING + ">0" + " or " + COLUMN_PROGRESS + ">0";
			break;

		default:
			sql = "select * from " + TABLE_NAME + " where " + COLUMN_ONLINE + ">0" + " order by " + COLUMN_ID + " DESC";
		}

		ComicDbHelper db = ComicDbHelper.getInstance();
		Cursor cursor = db.query(sql);

		try
		{
			if(cursor.getCount() > 0)
			{
				ret = new ArrayList();

				String materialDir = AppConfig.materialDir;
				// Created up front so the zip existence check below can run; if creation fails, no
				// downloaded row is checked or dropped.
				boolean materialDirExist = FileUtils.mkdirsIfAbsent(materialDir);
				LogUtils.debug("gwtest", "hasPath:" + materialDirExist);

				while(cursor.moveToNext())
				{
					MaterialInfo material = new MaterialInfo();
					material.setMaterialId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
					material.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
					material.setCoverUrl(cursor.getString(cursor.getColumnIndex(COLUMN_GIF_THUMB)));
					material.setDownloadUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_POSTER)));
					material.setThumbUrl(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_THUMB)));
					material.setChecksum(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
					material.setPrice(cursor.getString(cursor.getColumnIndex(COLUMN_PRICE)));
					material.setSortIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION)));
					material.setFlags(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
					material.setProgress(cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRESS)));
					LogUtils.debug("gwtest", "getLocalData status:" + material.getFlags());
					LogUtils.debug("gwtest", "getLocalData progress:" + material.getProgress());
					material.setSignature(cursor.getString(cursor.getColumnIndex(COLUMN_MD5)));

					// One tampered row discards every row collected so far and stops the scan.
					if(material.isTampered())
					{
						ret = null;
						break;
					}

					boolean deleteRecord = false;

					// A row marked downloaded whose zip, named from getChecksum through
					// getFileNameWithQuery, is missing from materialDir has its download bits
					// cleared in the database by updateStatus.
					if(autoDeleteRedundant && material.isDownloaded())
					{
						LogUtils.debug("gwtest", material.getMaterialId() + " db info is downloaded");

						if(materialDirExist)
						{
							String fileName = FileUtils.getFileNameWithQuery(material.getChecksum());

							if(!TextUtils.isEmpty(fileName))
							{
								File file = new File(materialDir, fileName);

								if(!file.exists())
								{
									LogUtils.debug("gwtest", material.getMaterialId() + " is no downloaded real");
									deleteRecord = true;
									// -1 only clears the download flags and keeps the progress
									updateStatus(material, -1);
									LogUtils.debug("gwtest", material.getMaterialId() + " is downloaded?" + material.isDownloaded() + "===");
								}
							}
						}
					}

					// In downloaded mode such a row is left out of the result; in other modes it
					// stays, now with isDownloaded false.
					if(deleteRecord && (type == LOCAL_LOADED_DOWNLOADED))
					{
						material = null;
					}

					if(material != null)
					{
						ret.add(material);
					}
				}
			}
		}
		finally
		{
			cursor.close();
		}

		return ret;
	}

	/**
	 * Maps each downloaded material to the directory its zip unpacks into: stickerDir plus the MD5
	 * hash of the zip's absolute path, the same name deleteMaterial removes. With verifyZip true,
	 * unzipToCache runs for every material and a path is added only when it succeeds. Returns null
	 * when no material is found or either directory cannot be created.
	 */
	public static ArrayList getDownloadedMaterialPaths(boolean verifyZip)
	{
		long startTime = System.currentTimeMillis();
		ArrayList paths = null;
		ArrayList ret = queryLocalMaterials(LOCAL_LOADED_DOWNLOADED, true);

		if(ret != null)
		{
			String fileDir = AppConfig.materialDir;
			String unzipDir = MaterialManager.stickerDir;

			if(FileUtils.mkdirsIfAbsent(fileDir) && FileUtils.mkdirsIfAbsent(unzipDir))
			{
				File file;

				for(MaterialInfo material : (ArrayList<MaterialInfo>) ret)
				{
					file = new File(fileDir, FileUtils.getFileNameWithQuery(material.getChecksum()));
					String path = ImagePathUtils.md5Hash(file.getAbsolutePath());

					if(paths == null)
					{
						paths = new ArrayList();
					}

					if(verifyZip)
					{
						if(ZipExtractor.unzipToCache(false, file.getAbsolutePath()))
						{
							paths.add(unzipDir + File.separator + path);
						}
					}
					else
					{
						paths.add(unzipDir + File.separator + path);
					}
				}
			}
			else
			{
				// This early return skips the timing log below.
				return paths;
			}
		}

		long endTime = System.currentTimeMillis();
		LogUtils.debug("gwtest", "getDownloadMaterials time:" + (endTime - startTime));

		return paths;
	}

	/**
	 * Pending rows are never checked against files, since autoDeleteRedundant is false.
	 */
	public static ArrayList getPendingMaterials()
	{
		return queryLocalMaterials(LOCAL_LOADED_PENDING, false);
	}

	/**
	 * Downloaded mode gets one row per material; any other mode is split into free and paid
	 * sections. Returns null when the query returned null.
	 */
	public static LinkedList getMaterialList(int fromType)
	{
		LinkedList items = null;
		ArrayList ret = queryLocalMaterials(fromType, true);

		if(ret != null)
		{
			items = (fromType == LOCAL_LOADED_DOWNLOADED) ? buildDownloadedItems(ret) : buildGroupedItems(ret);
		}

		return items;
	}

	private static LinkedList buildDownloadedItems(ArrayList pack)
	{
		LinkedList result = new LinkedList();

		if(pack != null && (pack.size() > 0))
		{
			for(MaterialInfo material : (ArrayList<MaterialInfo>) pack)
			{
				BoundedMaterialList row = new BoundedMaterialList(1);
				// viewType 2 marks a one-item row of the downloaded list.
				row.viewType = 2;
				row.add(material);

				result.add(row);
			}
		}

		return result;
	}

	/**
	 * Builds a sectioned list. A header with viewType 3 goes at the front, followed by full rows
	 * of free materials with viewType 0. A header with viewType 4 and rows with viewType 1 for
	 * priced or limited-free materials go at the end. Row size is whatever the no-argument
	 * BoundedMaterialList sets; partly filled rows are flushed after the loop.
	 */
	private static LinkedList buildGroupedItems(ArrayList pack)
	{
		LinkedList result = new LinkedList();

		if(pack != null && (pack.size() > 0))
		{
			BoundedMaterialList first = null;
			BoundedMaterialList last = null;
			int firstCount = 0;
			int lastCount = 0;
			boolean free;
			boolean paid;

			for(MaterialInfo material : (ArrayList<MaterialInfo>) pack)
			{
				double value = material.getRealPrice();
				free = material.isLimitedFree();
				// Limited-free materials join the paid section even at price 0; a negative price
				// that is not limited-free falls to the error branch and is dropped.
				paid = (value > 0) || free;

				if(paid)
				{
					// The paid header is added once, because lastCount becomes 1 as soon as the
					// first paid row starts.
					if(lastCount == 0)
					{
						BoundedMaterialList header = new BoundedMaterialList();
						header.viewType = 4;
						result.addLast(header);
					}

					if(last == null)
					{
						lastCount++;
						last = new BoundedMaterialList();
						last.viewType = 1;
					}

					last.add(material);

					if(last.isFull())
					{
						result.addLast(last);
						last = null;
					}
				}
				else if(value == 0)
				{
					if(firstCount == 0)
					{
						BoundedMaterialList header = new BoundedMaterialList();
						header.viewType = 3;
						// addFirst keeps the free header ahead of any paid items already appended.
						result.addFirst(header);
					}

					if(first == null)
					{
						firstCount++;
						first = new BoundedMaterialList();
						first.viewType = 0;
					}

					first.add(material);

					if(first.isFull())
					{
						// Index firstCount places each free row right after the header and the
						// earlier free rows. The first row has firstCount 1 and goes to index 1,
						// the second to index 2, all ahead of the paid items.
						result.add(firstCount, first);
						first = null;
					}
				}
				else
				{
					LogUtils.debug("gwtest", "error price");
				}
			}

			// The unfinished free row uses firstCount, which already counts it.
			if(first != null)
			{
				result.add(firstCount, first);
			}

			if(last != null)
			{
				result.addLast(last);
			}
		}

		return result;
	}

	/**
	 * Reads the time stamped by saveUpdateTime; a missing value defaults to 0, so the first call
	 * on a device returns true.
	 */
	public static boolean isUpdateDue()
	{
		boolean needToUpdate = false;
		long lastDate = BaseApplication.getApplication().getSharedPreferences(SHARE_FILENAME, Context.MODE_APPEND).getLong(UPDATE_TIME, 0);

		if(System.currentTimeMillis() - lastDate > MIN_UPDATE_RESOURCE_INTERVAL)
		{
			needToUpdate = true;
			LogUtils.debug("gwtest", "needToUpdate");
		}

		return needToUpdate;
	}

	/**
	 * Uses the same key and interval as isUpdateDue, so both give the same answer at the same
	 * moment.
	 */
	public static boolean isRecommendStale()
	{
		boolean needToUpdate = false;
		long lastDate = BaseApplication.getApplication().getSharedPreferences(SHARE_FILENAME, Context.MODE_APPEND).getLong(UPDATE_TIME, 0);

		if(System.currentTimeMillis() - lastDate > MIN_UPDATE_RESOURCE_INTERVAL)
		{
			needToUpdate = true;
			LogUtils.debug("gwtest", "needToUpdate commend");
		}

		return needToUpdate;
	}

	/**
	 * Stamped by saveFromJson whenever the response carries a materials array; commit writes
	 * synchronously, and its boolean result is ignored here.
	 */
	private static void saveUpdateTime()
	{
		SharedPreferences prefs = BaseApplication.getApplication().getSharedPreferences(SHARE_FILENAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		long date = System.currentTimeMillis();
		editor.putLong(UPDATE_TIME, date);
		editor.commit();
	}

	/**
	 * Ids of 0 or below are not stored, matching isNewRecommend, which never treats them as new.
	 */
	public static void saveRecommendId(int id)
	{
		if(id > 0)
		{
			SharedPreferences prefs = BaseApplication.getApplication().getSharedPreferences(SHARE_FILENAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(RECOMMEND_ID, id);
			editor.commit();
		}
	}

	/**
	 * Applies a full material list. Returns true for an empty array without touching the table.
	 * Returns false when the materials array is absent, when any entry is invalid, when the JSON
	 * cannot be parsed or when the batch fails.
	 */
	public static boolean saveFromJson(String result)
	{
		LogUtils.debug("gwtest", "themesJson:" + result);
		boolean flag = false;

		if(!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				JSONArray materialsObject = jsonObject.optJSONArray("materials");

				if(materialsObject != null)
				{
					LogUtils.debug("gwtest", "materialsObject != null");
					// The time is saved before validation, so even a rejected list pushes the next
					// due update two hours away.
					saveUpdateTime();

					ArrayList pack = new ArrayList();

					for(int i = 0; i < materialsObject.length(); i++)
					{
						JSONObject object = materialsObject.optJSONObject(i);

						if(object != null)
						{
							MaterialInfo material = new MaterialInfo();
							material.setMaterialId(object.optInt("id", -1));
							material.setTitle(object.optString("name", ""));
							material.setCoverUrl(object.optString("dynamic_thumbnail", ""));
							material.setDownloadUrl(object.optString("store_poster", ""));
							material.setThumbUrl(object.optString("store_thumbnail", ""));
							material.setChecksum(object.optString("material_package", ""));
							material.setPrice(object.optString("price", ""));
							material.setSortIndex(object.optInt("minimum_version", 99999));
							material.setDbId(object.optInt("recommended", 0));

							int status = 0;
							int timeLimited = object.optInt("time_limited", 0);
							int isFree = object.optInt("is_free", 0);

							if(timeLimited > 0)
							{
								status |= STATUS_TIME_LIMIT;
							}

							if((material.getRealPrice() == 0) && (isFree == 0))
							{
								status |= STATUS_NEED_PAY;
							}

							material.setFlags(status);
							LogUtils.debug("gwtest", "status = " + status);
							pack.add(material);
						}
					}

					if(pack.size() == 0)
					{
						return true;
					}
					else if(allValid(pack))
					{
						LogUtils.debug("gwtest", "data is Validation");
						// First every row is marked offline, then only the materials in this
						// response are written back with their isEnabled value. Dropped materials
						// stay in the table but leave the online queries, which is why this
						// statement must run before the upserts.
						String clearSql = "update " + TABLE_NAME + " set " + COLUMN_ONLINE + "=0";
						String[] sql = new String[pack.size() + 1];
						int index = 0;
						sql[index++] = clearSql;

						for(int i = 0; i < pack.size(); i++)
						{
							// Each entry's stored mask is looked up so buildUpdateSql can carry
							// its download bits over.
							int storedStatus = queryStatus(((MaterialInfo) pack.get(i)).getMaterialId());

							if(storedStatus >= 0)
							{
								sql[index++] = buildUpdateSql((MaterialInfo) pack.get(i), storedStatus);
							}
							else
							{
								sql[index++] = buildInsertSql((MaterialInfo) pack.get(i));
							}
						}

						flag = ComicDbHelper.getInstance().execBatch(sql);
					}
				}
			}
			catch(JSONException je)
			{
				je.printStackTrace();
				flag = false;
			}
		}

		return flag;
	}

	// Doubles single quotes so text values cannot break out of their SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The column list and the values must stay in the same order. PROGRESS and DOWNLOAD_TIME are
	 * not set; status is the flags as given, MD5 is computed when the statement is built, and the
	 * online column comes from isEnabled.
	 */
	private static String buildInsertSql(MaterialInfo info)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("insert").append(" into ").append(TABLE_NAME + "(" + COLUMN_ID + "," + COLUMN_NAME + "," + COLUMN_GIF_THUMB + "," +
													   COLUMN_THUMB_POSTER + "," + COLUMN_THUMB_THUMB + "," + COLUMN_URL + "," + COLUMN_PRICE + "," +
													   COLUMN_STATUS + "," + COLUMN_VERSION + "," + COLUMN_RECOMMEND + "," + COLUMN_MD5 + "," + COLUMN_ONLINE + ") values(").append(info.getMaterialId()).append(",").append("'").append(escapeSql(info.getTitle())).
				append("',").append("'").append(escapeSql(info.getCoverUrl())).append("',").append("'").append(escapeSql(info.getDownloadUrl())).
				append("',").append("'").append(escapeSql(info.getThumbUrl())).append("',").append("'").append(escapeSql(info.getChecksum())).append("',").append("'").append(escapeSql(info.getPrice())).
				append("',").append(info.getFlags()).append(",").append(info.getSortIndex()).append(",").append(info.getDbId()).append(",").append("'").append(escapeSql(info.computeSignature())).
				append("',").append(info.isEnabled() ? 1 : 0).append(")");

		return sb.toString();
	}

	/**
	 * Carries the pending, downloaded and downloading bits from the stored mask into info's flags,
	 * changing info itself; other stored bits are replaced by the new ones. Example: stored 16 | 4
	 * = 20 with new flags 2 gives 16 | 2 = 18. The progress and download time columns keep their
	 * values.
	 */
	private static String buildUpdateSql(MaterialInfo info, int flags)
	{
		if(flags >= 0)
		{
			int mergedFlags = 0;

			if((flags & STATUS_PENDING) > 0)
			{
				mergedFlags |= STATUS_PENDING;
			}

			if((flags & STATUS_DOWNLOADED) > 0)
			{
				mergedFlags |= STATUS_DOWNLOADED;
			}

			if((flags & STATUS_DOWNLOADING) > 0)
			{
				mergedFlags |= STATUS_DOWNLOADING;
			}

			info.setFlags(mergedFlags | info.getFlags());
		}

		StringBuilder sb = new StringBuilder();
		sb.append("update");
		sb.append(" ").append(TABLE_NAME).append(" ").append("set");
		sb.append(" ").append(COLUMN_NAME).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getTitle())).append("',");
		sb.append(" ").append(COLUMN_GIF_THUMB).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getCoverUrl())).append("',");
		sb.append(" ").append(COLUMN_THUMB_POSTER).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getDownloadUrl())).append("',");
		sb.append(" ").append(COLUMN_THUMB_THUMB).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getThumbUrl())).append("',");
		sb.append(" ").append(COLUMN_URL).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getChecksum())).append("',");
		sb.append(" ").append(COLUMN_PRICE).append(" ").append("=").append(" ").append("'").append(escapeSql(info.getPrice())).append("',");
		sb.append(" ").append(COLUMN_STATUS).append(" ").append("=").append(" ").append(info.getFlags()).append(",");
		sb.append(" ").append(COLUMN_VERSION).append(" ").append("=").append(" ").append(info.getSortIndex()).append(",");
		sb.append(" ").append(COLUMN_RECOMMEND).append(" ").append("=").append(" ").append(info.getDbId()).append(",");
		// The signature is computed after the flag merge above, so it is built from the flags
		// being written.
		sb.append(" ").append(COLUMN_MD5).append(" ").append("=").append(" ").append("'").append(escapeSql(info.computeSignature())).append("',");
		sb.append(" ").append(COLUMN_ONLINE).append(" ").append("=").append(" ").append(info.isEnabled() ? 1 : 0);
		sb.append(" ").append("where").append(" ").append(COLUMN_ID).append(" ").append("=").append(" ").append(info.getMaterialId());
		return sb.toString();
	}

	/**
	 * An empty list counts as valid.
	 */
	private static boolean allValid(ArrayList material)
	{
		for(MaterialInfo info : (ArrayList<MaterialInfo>) material)
		{
			if(!info.isValid())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Upserts through ContentValues instead of raw SQL; an invalid material returns false without
	 * touching the database. For an existing row with ignoreStatus false, the flags and progress
	 * in info are written as they are; with true, stored bits are merged by toContentValues. A new
	 * row gets status -1, so progress is written too.
	 */
	private static boolean updateRecord(MaterialInfo info, boolean ignoreStatus)
	{
		boolean flag = false;

		if(info.isValid())
		{
			int status = queryStatus(info.getMaterialId());
			long rowId;

			if(status >= 0)
			{
				rowId = info.getMaterialId();
				LogUtils.debug("gwtest", info.getTitle() + " update progress:" + info.getProgress());

				if(ComicDbHelper.getInstance().updateRows(TABLE_NAME, toContentValues(info, ignoreStatus ? status : -1), COLUMN_ID + "=?", new String[]{String.valueOf(rowId)}) > 0)
				{
					flag = true;
				}
			}
			else
			{
				rowId = ComicDbHelper.getInstance().insertRow(TABLE_NAME, null, toContentValues(info, status));

				if(rowId > 0)
				{
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * Applies one download transition to info's mask and progress, recomputes its signature and
	 * saves the row. Example: flags 8 | 32 = 40 with STATUS_DOWNLOADED become 8 | 16 = 24,
	 * progress -1 and an update time of now, which orders the downloaded list.
	 */
	public static boolean updateStatus(MaterialInfo info, int type)
	{
		int status = info.getFlags();
		int oldStatus = status;
		int maxProgress = 100;

		switch(type)
		{
		case STATUS_PENDING:
			oldStatus |= STATUS_PENDING;
			break;

		case STATUS_DOWNLOADED:
			oldStatus |= STATUS_DOWNLOADED;
			oldStatus &= ~STATUS_DOWNLOADING;
			info.setProgress(-1);
			info.setUpdateTime(System.currentTimeMillis());
			break;

		case STATUS_DOWNLOADING:
			oldStatus &= ~STATUS_DOWNLOADED;
			oldStatus |= STATUS_DOWNLOADING;

			// A progress outside 1 to 100, such as 0 or the -1 left by an earlier finish, restarts
			// at 1 so the pending query (progress above 0) finds the row.
			if((info.getProgress() < 1) || (info.getProgress() > maxProgress))
			{
				info.setProgress(1);
			}

			break;

		case STATUS_FORCE_UPDATE:
			oldStatus &= ~STATUS_DOWNLOADED;
			oldStatus &= ~STATUS_DOWNLOADING;
			info.setProgress(-1);
			break;

		case STATUS_UNREGISTERED:
			oldStatus &= ~STATUS_PENDING;
			oldStatus &= ~STATUS_DOWNLOADED;
			oldStatus &= ~STATUS_DOWNLOADING;
			info.setProgress(-1);
			break;

		// Any other type, including the -1 passed by queryLocalMaterials, clears only the two
		// download bits.
		default:
			oldStatus &= ~STATUS_DOWNLOADED;
			oldStatus &= ~STATUS_DOWNLOADING;
		}

		LogUtils.debug("gwtest", type + " info.getStatus:" + oldStatus);
		info.setFlags(oldStatus);
		info.setSignature(info.computeSignature());

		return updateRecord(info, false);
	}

	/**
	 * Zeroes the whole mask of one row; an id of 0 or below returns false without a query.
	 */
	public static boolean clearStatusFlags(int id)
	{
		boolean ret = false;

		if(id > 0)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_STATUS, 0);
			int count = ComicDbHelper.getInstance().updateRows(TABLE_NAME, contentValues, COLUMN_ID + "=?", new String[]{String.valueOf(id)});

			if(count > 0)
			{
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Writes progress alone, leaving flags and MD5 as stored; returns false when no row has the
	 * id.
	 */
	public static boolean updateProgress(int id, int progress)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROGRESS, progress);

		LogUtils.debug("gwtest", id + " update progress:" + progress);

		return ComicDbHelper.getInstance().updateRows(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}

	/**
	 * A null or tampered material returns true without touching files or the database. Otherwise
	 * the zip is removed, then the unpacked directory named the way getDownloadedMaterialPaths
	 * names it, and last the status is reset with STATUS_FORCE_UPDATE.
	 */
	public static boolean deleteMaterial(MaterialInfo material)
	{
		boolean flag = false;

		if((material == null) || material.isTampered())
		{
			flag = true;
		}
		else
		{
			boolean deleteDone = false;
			String dirPath = AppConfig.materialDir;

			if(FileUtils.mkdirsIfAbsent(dirPath))
			{
				String zipName = FileUtils.getFileNameWithQuery(material.getChecksum());

				if(!TextUtils.isEmpty(zipName))
				{
					File zipFilePath = new File(dirPath, zipName);

					if(zipFilePath.exists())
					{
						LogUtils.debug("gwtest", "delete Material");
						deleteDone = zipFilePath.delete();
					}

					// The unpacked directory is removed even when the zip was already gone,
					// because its name depends only on the zip path.
					dirPath = MaterialManager.stickerDir;
					String fileName = ImagePathUtils.md5Hash(zipFilePath.getAbsolutePath());

					if(!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName))
					{
						FileUtils.deleteDirectoryByPath(dirPath + File.separator + fileName);
					}
				}
			}

			// updateStatus stands left of || so it always runs; the result is true if either the
			// record update or the zip deletion succeeded.
			flag = updateStatus(material, STATUS_FORCE_UPDATE) || deleteDone;
		}

		return flag;
	}

	/**
	 * With status below 0, info's flags are written as they are, together with progress. With a
	 * stored mask, its pending, downloaded and downloading bits are OR-ed into info's flags,
	 * changing info, and progress is left out. DOWNLOAD_TIME is written only for a positive update
	 * time, so otherwise an existing row keeps its old time.
	 */
	private static ContentValues toContentValues(MaterialInfo info, int status)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_ID, info.getMaterialId());
		contentValues.put(COLUMN_NAME, info.getTitle());
		contentValues.put(COLUMN_GIF_THUMB, info.getCoverUrl());
		contentValues.put(COLUMN_THUMB_POSTER, info.getDownloadUrl());
		contentValues.put(COLUMN_THUMB_THUMB, info.getThumbUrl());
		contentValues.put(COLUMN_URL, info.getChecksum());
		contentValues.put(COLUMN_PRICE, info.getPrice());

		int flags = 0;

		if(status < 0)
		{
			contentValues.put(COLUMN_PROGRESS, info.getProgress());
		}
		else
		{
			boolean pending = (status & STATUS_PENDING) > 0;

			if(pending)
			{
				flags |= STATUS_PENDING;
			}

			boolean downloaded = (status & STATUS_DOWNLOADED) > 0;

			if(downloaded)
			{
				flags |= STATUS_DOWNLOADED;
			}

			boolean downloading = (status & STATUS_DOWNLOADING) > 0;

			if(downloading)
			{
				flags |= STATUS_DOWNLOADING;
			}

			flags |= info.getFlags();
			info.setFlags(flags);
		}

		contentValues.put(COLUMN_STATUS, info.getFlags());
		contentValues.put(COLUMN_VERSION, info.getSortIndex());
		contentValues.put(COLUMN_RECOMMEND, info.getDbId());
		contentValues.put(COLUMN_MD5, info.computeSignature());

		if(info.getUpdateTime() > 0)
		{
			contentValues.put(COLUMN_DOWNLOAD_TIME, info.getUpdateTime());
		}

		return contentValues;
	}

	/**
	 * Returns the stored mask, or -1 when the id has no row; callers read any value of 0 or more
	 * as a row that exists.
	 */
	private static int queryStatus(int id)
	{
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_ID + "=" + id;
		ComicDbHelper db = ComicDbHelper.getInstance();
		Cursor cursor = db.query(sql);
		int status = -1;
		int count = cursor.getCount();

		if(count > 0)
		{
			cursor.moveToFirst();
			status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
		}

		cursor.close();

		return status;
	}

	/**
	 * Names the backup file in rootDir as the MD5 hash of the prefix followed by a device id, with
	 * ANDROID_ID used when the telephony id is null. Returns null when rootDir cannot be created.
	 */
	private static String getBackupFilePath()
	{
		String dirTmp = AppConfig.rootDir;
		LogUtils.debug("gwtest", "filePath: " + dirTmp);
		String fileName = null;

		if(FileUtils.mkdirsIfAbsent(dirTmp))
		{
			TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			String id = telephonyManager.getDeviceId();

			if(id == null)
			{
				id = Settings.System.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			fileName = ImagePathUtils.md5Hash(BACK_FILENAME + id);
			fileName = dirTmp + File.separator + fileName;
		}

		return fileName;
	}

	/**
	 * Replays the backup file into the table, one encoded JSON material per line. A line is
	 * decoded by StringCodec, mapped, marked disabled so it is stored offline, and upserted only
	 * when valid and its md5 equals the recomputed signature. A line failing decoding, validation
	 * or the signature check deletes the whole file and stops reading, but rows already written
	 * stay.
	 */
	public static void restoreFromBackup()
	{
		FileReader isr = null;
		BufferedReader br = null;
		String fileStr = getBackupFilePath();

		if(!TextUtils.isEmpty(fileStr) && FileUtils.fileExists(fileStr))
		{
			try
			{
				isr = new FileReader(fileStr);
				br = new BufferedReader(isr);

				// ready() drives the loop, so reading stops once no more input is immediately
				// available.
				while(br.ready())
				{
					String str = br.readLine();
					System.out.println(str);

					if(!TextUtils.isEmpty(str))
					{
						String content = StringCodec.decode(str, true);

						if(TextUtils.isEmpty(content))
						{
							LogUtils.debug("gwtest", "decodeStr error,remove file");
							FileUtils.deleteByPath(fileStr);
							break;
						}
						else
						{
							JSONObject jsonObject = new JSONObject(content);

							if(jsonObject != null)
							{
								MaterialInfo info = new MaterialInfo();
								info.setMaterialId(jsonObject.optInt("id", -1));
								info.setTitle(jsonObject.optString("name", ""));
								info.setCoverUrl(jsonObject.optString("dynamic_thumbnail", ""));
								info.setDownloadUrl(jsonObject.optString("store_poster", ""));
								info.setThumbUrl(jsonObject.optString("store_thumbnail", ""));
								info.setChecksum(jsonObject.optString("material_package", ""));
								info.setPrice(jsonObject.optString("price", ""));
								info.setSortIndex(jsonObject.optInt("minimum_version", 99999));
								// Unlike server responses, a backup line carries the full mask
								// with download bits and its own signature; recommended is not
								// read, so no recommendation id is set here.
								info.setFlags(jsonObject.optInt("status", 0));
								info.setSignature(jsonObject.optString("md5", ""));
								info.setEnabled(false);

								if(info.isValid())
								{
									String checkSum = info.getSignature();
									String fristSum = info.computeSignature();

									if(checkSum.equals(fristSum))
									{
										int storedStatus = queryStatus(info.getMaterialId());
										String sql = (storedStatus >= 0) ? buildUpdateSql(info, storedStatus) : buildInsertSql(info);
										ComicDbHelper.getInstance().execBatch(new String[]{sql});
									}
									else
									{
										LogUtils.debug("gwtest", "JSONObject error,remove file");
										FileUtils.deleteByPath(fileStr);
										break;
									}
								}
								else
								{
									LogUtils.debug("gwtest", "JSONObject error,remove file");
									FileUtils.deleteByPath(fileStr);
									break;
								}
							}
						}
					}
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e2)
			{
				e2.printStackTrace();
			}
			catch(JSONException e3)
			{
				// A malformed JSON line also deletes the file; an IO error leaves it in place.
				e3.printStackTrace();
				LogUtils.debug("gwtest", "JSONObject error,remove file");
				FileUtils.deleteByPath(fileStr);
			}
			finally
			{
				try
				{
					if(br != null)
					{
						br.close();
					}

					if(isr != null)
					{
						isr.close();
					}
				}
				catch(IOException e4)
				{
					e4.printStackTrace();
				}
			}
		}
	}
}
