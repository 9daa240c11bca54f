/*
 * Exports the dialog's GIF to a new save path and reports that path to the share dialog. process()
 * uses the file name of the fragment's gifPath as the key into GifCache and does work only when
 * that key has a cached entry. It then exports to a path from ImagePathUtils, stores the path in
 * GifCache so later clicks skip the export, saves material info, records a save event and posts
 * the path to the fragment's handler under the code chosen by the click. Without a cached entry
 * nothing is posted, so no share follows.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.Context;

import com.renvozo.core.GifExporter;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.gif.GifCache;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.materials.ImageInfoDao;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.widget.ProgressDialogTask;

class SaveGifTask extends ProgressDialogTask {
	final ShareDialogFragment shareFragment;
	final int messageWhat;

	SaveGifTask(ShareDialogFragment shareFragment, Context context, boolean canCancel, String message, int messageWhat) {
		super(context, canCancel, message);
		this.shareFragment = shareFragment;
		this.messageWhat = messageWhat;
	}
	
	@Override
	public void process() {
		String md5 = FileUtils.getFileName(shareFragment.gifPath);
		String cachedPath = GifCache.getInstance().findCached(md5);
		if (cachedPath != null) {
			String savePath = ImagePathUtils.getMtgFilePath();
			// The directory must exist before GifExporter writes into it.
			FileUtils.mkdirsIfAbsent(AppConfig.hiddenEmotionDir);
			GifExporter.init();
			GifExporter.export(md5, savePath);
			GifCache.getInstance().putSavedPath(shareFragment.gifPath, savePath);
			if (savePath != null && !"".equals(savePath)) {
				String imageName = FileUtils.getBaseName(shareFragment.gifPath);
				ImageInfoDao.saveMaterial(savePath, imageName);
				StatisticsReporter.recordEvent(imageName + "S");
				LogUtil.d(ShareDialogFragment.TAG, "save Event:" + imageName + "S");
				if (shareFragment.fromAdActivity && shareFragment.faceInfo != null) {
					FaceFactoryApplication.getInstance();
					String id = "" + shareFragment.faceInfo.getAdId();
				}
			}

			// Posted even when savePath is null or empty; ShareHandler returns early in that case.
			shareFragment.handler.obtainMessage(messageWhat, savePath).sendToTarget();
		}
	}
}
