/*
 * Turns a saved GIF path and a click code into a save confirmation or a share. A null or empty
 * path is dropped. Otherwise the save state is shown and, for most codes, a statistics event is
 * recorded before ShareUtil is called. In ad mode the ad-specific texts from faceInfo go with the
 * share.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.share.ShareUtil;

class ShareHandler extends Handler {
	final ShareDialogFragment fragment;

	ShareHandler(ShareDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		String savePath = (String) msg.obj;
		// SaveGifTask can post an empty or null path; no share is attempted then.
		if (savePath == null || "".equals(savePath)) {
			return;
		}

		// Null in the third-app layout, so the saved state is shown only in the pager layout.
		if (fragment.saveOkView != null) {
			fragment.saveOkView.setVisibility(View.VISIBLE);
			fragment.showSavedState();
		}

		String id;
		switch (msg.what) {
		case 3:
			StatisticsReporter.recordEvent("2220602");
			StatisticsReporter.sendEventByKey(savePath);
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				FaceFactoryApplication.getInstance();
				id = "" + fragment.faceInfo.getAdId();
			}
			// Only the Weixin share arms ShareResultReceiver's success tip.
			fragment.shareStarted = true;
			ShareUtil.shareEmojiToWeixin(fragment.getActivity(), null, savePath);
			break;
		case 4:
			StatisticsReporter.recordEvent("2220605");
			StatisticsReporter.sendEventByKey(savePath);
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				FaceFactoryApplication.getInstance();
				id = "" + fragment.faceInfo.getAdId();
			}
			// -1 and null are the non-ad defaults passed to the timeline share.
			int adId = -1;
			String timeLineContent = null;
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				adId = fragment.faceInfo.getAdId();
				timeLineContent = fragment.faceInfo.getTimeLineText();
			}

			ShareUtil.shareToWeixinTimeline(fragment.getActivity(), savePath, adId, timeLineContent);
			break;
		case 5:
			StatisticsReporter.recordEvent("2220606");
			StatisticsReporter.sendEventByKey(savePath);
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				FaceFactoryApplication.getInstance();
				id = "" + fragment.faceInfo.getAdId();
			}
			// Order is text, user id, focus text; stays null outside ad mode.
			String sinaWeiboParams[] = null;
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				sinaWeiboParams = new String[3];
				sinaWeiboParams[0] = fragment.faceInfo.getSinaText();
				sinaWeiboParams[1] = fragment.faceInfo.getSinaUserId();
				sinaWeiboParams[2] = fragment.faceInfo.getSinaFocusText();
			}
			// The fragment's handler and SSO handler go along so the Weibo share can use them.
			ShareUtil.shareToSinaWeibo(fragment.getActivity(),
					fragment.ssoHandler, fragment.handler, savePath,
					sinaWeiboParams);
			break;
		case 6:
			StatisticsReporter.recordEvent("2220603");
			StatisticsReporter.sendEventByKey(savePath);
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				FaceFactoryApplication.getInstance();
				id = "" + fragment.faceInfo.getAdId();
			}
			ShareUtil.shareToQq(fragment.getActivity(), savePath);
			break;
		case 7:
			StatisticsReporter.recordEvent("2220604");
			StatisticsReporter.sendEventByKey(savePath);
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				FaceFactoryApplication.getInstance();
				id = "" + fragment.faceInfo.getAdId();
			}
			String qzoneText = null;
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				qzoneText = fragment.faceInfo.getQzoneText();
			}
			ShareUtil.shareToQzone(fragment.getActivity(), fragment.tencentApi, savePath, qzoneText);
			break;
		// The save already happened in SaveGifTask, so this only confirms it.
		case 8:
			StatisticsReporter.recordEvent("2220601");
			fragment.showSavedToast();
			break;
		// No button in onClick sends 9; obj is shown as the toast text.
		case 9:
			Toast.makeText(fragment.getActivity(), savePath, Toast.LENGTH_SHORT).show();
			break;
		case 16:
			StatisticsReporter.recordEvent("2220609");
			StatisticsReporter.sendEventByKey(savePath);
			// Reuses the local declared in case 7, since all cases share one switch scope.
			qzoneText = null;
			if (fragment.fromAdActivity && fragment.faceInfo != null) {
				qzoneText = fragment.faceInfo.getQzoneText();
			}

			ShareUtil.shareTextToQzone(fragment.getActivity(), fragment.tencentApi, savePath, qzoneText);
			break;
		case 17:
			StatisticsReporter.sendEventByKey(savePath);
			boolean hasSend = false;
			if (fragment.listener != null) {
				// The finish broadcast is sent only when ShareUtil reports the send succeeded.
				hasSend = ShareUtil.shareToAlipay(fragment.getActivity(), fragment.listener.getTransactionId(), savePath);
				if (hasSend) {
					StatisticsReporter.recordEvent("11040101");
					fragment.getActivity().sendBroadcast(new Intent("ACTION_FINISH_ACTIVTIY"));
				}
			}

			break;
		default:
			break;
		}
	}
}
