package com.renvozo.facemytest1.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.facemytest1.FacePhotoActivity;
import com.renvozo.facemytest1.MakeFaceActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.share.ShareProcessDialog;
import com.renvozo.facemytest1.utils.share.StringCrypt;
import com.renvozo.util.prefs.PrefsUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DeepLinkHandler {
	
	private final static String TAG = DeepLinkHandler.class.getSimpleName();
	
	private static String LINK_PARAM = "link";
	private static String LINK_TYPE_PARAM = "linktype";

	/**
	 * The link must be non-null, because startsWith on null throws NullPointerException.
	 */
	public static boolean isBqgcLink(String link){
		return link.startsWith("bqgc://");
	}
	
	public static void handleLink(String link, Context context, LinkCallback callback) {
		if (link.startsWith("bqgc://browser")) {
			Uri linkUri = Uri.parse(link);
			String deepLink = linkUri.getQueryParameter(LINK_PARAM);
			String linkType = linkUri.getQueryParameter(LINK_TYPE_PARAM); // 1为视频
			if (deepLink == null) {
				return;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			if("1".equals(linkType)) {
				Uri targetUri = Uri.parse(deepLink);
				intent.setDataAndType(targetUri, "video/*");
			} else {
				Uri targetUri = Uri.parse(deepLink);
				intent.setData(targetUri);
			}
			if (intent != null) {
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} else if (link.contains("sticker")) {
			Intent intent = new Intent(context, MakeFaceActivity.class);
			intent.putExtra("EXTRA_FROM", 17);
			// On the first camera run the flag is cleared and the intent carries
			// CAMERA_CORRECT=true; on later runs the KEY_NEED_DISPLAY_ANIM preference is set to
			// true instead.
			if (SettingStore.getInstance().isFirstRunCamera()) {
				SettingStore.getInstance().setFirstRunCamera(false);
				intent.putExtra("CAMERA_CORRECT", true);
			} else {
				PrefsUtils.putBoolean("KEY_NEED_DISPLAY_ANIM", true);
			}
			if (intent != null) {
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} else if (link.contains("comic")) {
			Intent intent = new Intent(context, MakeFaceActivity.class);
			// Same as the sticker case except for the EXTRA_FROM value.
			intent.putExtra("EXTRA_FROM", 18);
			if (SettingStore.getInstance().isFirstRunCamera()) {
				SettingStore.getInstance().setFirstRunCamera(false);
				intent.putExtra("CAMERA_CORRECT", true);
			} else {
				PrefsUtils.putBoolean("KEY_NEED_DISPLAY_ANIM", true);
			}
			if (intent != null) {
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} else if (link.contains("album")) {
			Intent albumIntent = new Intent(context, FacePhotoActivity.class);
			 if (albumIntent != null) {
				 context.startActivity(albumIntent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
	         }
		} else if (link.contains("weixin")) {
			try {
				IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, StringCrypt.getKeyA(), false);
				mWxApi.registerApp(StringCrypt.getKeyA());
				// Launches the com.tencent.mm app only when the SDK reports it installed and
				// supporting the API; otherwise a failure dialog is shown, and any exception is
				// printed rather than thrown.
				if (mWxApi.isWXAppInstalled() && mWxApi.isWXAppSupportAPI()) {
					Intent weixin = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					context.startActivity(weixin);
				} else {  // 未安装微信
					new ShareProcessDialog(context, null).showFailure(context.getString(R.string.share_uninstalled_weixin));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (link.contains("material_activity")) {
			// With a null callback this link does nothing.
			if (callback != null) {
				callback.onSpecialLink("material_activity");
			}
		}
	}
}
