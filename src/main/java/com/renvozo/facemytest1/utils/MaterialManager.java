/*
 * Extracts the bundled material/materials.zip asset into a fixed app folder on external storage,
 * and reports whether the sticker folder is present. The static block sets the paths once. The
 * constructor creates the data folder if missing. copyMaterialsFromAssets streams the zip into
 * that folder through ZipExtractor.unzipStream and always closes the asset stream.
 */
package com.renvozo.facemytest1.utils;

import android.content.res.AssetManager;
import android.os.Environment;

import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MaterialManager {
	public static String appDataDir;
	public static String stickerDir = null;
	
	static {
		appDataDir = null;
		appDataDir = Environment.getExternalStorageDirectory() + "/Android/data/com.renvozo.facemytest1";
		stickerDir = appDataDir + "/material/sticker";
	}
	
	public MaterialManager() {
		File f = new File(appDataDir);
		if(!f.exists()) {
			f.mkdirs();
		}
	}
	
	public boolean copyMaterialsFromAssets(AssetManager am) {
		boolean ret = false;
		InputStream ins = null;
		new ZipExtractor();
		
		try {
			ins = am.open("material/materials.zip");
			
			File f = new File(appDataDir);
			if(f.exists()) {
				f.delete();
				f.mkdirs();
			}
			
			ret = ZipExtractor.unzipStream(ins, appDataDir);
			
		} catch (IOException e) {
			LogUtil.logException(e);
		} finally {
			try {
				if(ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				LogUtil.logException(e);
			}
		}
		
		// False when the asset cannot be opened or unzipStream reports failure.
		return ret;
	}
	
	public static boolean isStickerMissing() {
		// Checks the same folder that stickerDir names, with a trailing slash added.
		String path = appDataDir + "/material/sticker/";
		return !FileUtils.fileExists(path);
	}
}
