/*
 * Handles the result of a Tencent login. It stores the session from the Tencent object, then opens
 * SinaOrQzoneShareActivity with shareType 1002 and the picture path, and adds the share text when
 * there is one. Type 1002 sends that activity into its branch that restores a Tencent session and
 * loads photo albums.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.content.Intent;

import com.renvozo.util.log.LogUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

final class QzoneLoginListener extends TencentReAuthListener
{
    final Tencent tencent;
    final String picPath;
    final String shareText;
    
    QzoneLoginListener(final Context context, final Tencent tencent, final String picPath, final String shareText) {
        super(context);
        this.tencent = tencent;
        this.picPath = picPath;
        this.shareText = shareText;
    }
    
    @Override
    protected void onResult(final JSONObject jsonObject) {
        LogUtil.debug("Share_Util", "doComplete" + this.context);
        // Saved before starting the activity, because setupQzone there restores the session
        // through TencentAuthPrefs and finishes at once if that fails.
        TencentAuthPrefs.saveSession(this.context, tencent.getAccessToken(), this.tencent.getExpiresIn(), tencent.getOpenId(), true);
        final Intent intent = new Intent();
        intent.putExtra("shareType", 1002);
        intent.putExtra("sharePicPath", this.picPath);
        // When no text is passed, the share activity takes the stored share text for type 1002.
        if (this.shareText != null) {
            intent.putExtra("shareText", this.shareText);
        }
        intent.setClass(this.context, SinaOrQzoneShareActivity.class);
        this.context.startActivity(intent);
    }
}
