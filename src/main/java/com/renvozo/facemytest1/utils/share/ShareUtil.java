/*
 * Helpers for sharing pictures and text from the app to WeChat, QQ, Qzone, Sina Weibo and Alipay,
 * plus the bitmap work those shares need. The share entry points first check the network state or
 * whether the target app is installed. They then either start an authorization whose listener
 * carries the share arguments, open SinaOrQzoneShareActivity with a shareType extra, or build a
 * WeChat message and send it through IWXAPI. WeChat thumbnails come from extractThumbNailDefault
 * and are shrunk by bitmapToByteArray until their PNG bytes fit in 32768, and they are recycled
 * along the way. Two package-visible static fields hold the upload dialog of
 * shareToWeixinTimeline.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.ad.iconad.NetTools;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.utils.materials.UploadFileDao;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.file.FileUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetErrorHandler;
import com.renvozo.util.net.JsonUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class keeps no per-instance state; the only shared state is the
 * two dialog fields below.
 */
public class ShareUtil {

    /**
     * Cancel flag for the upload started by shareToWeixinTimeline. It is reset to false before
     * each new upload and is package-private, so other classes of this package can read or set it.
     */
    static boolean shareDialogCancelled = false;
    /**
     * Progress dialog of the latest shareToWeixinTimeline upload; a new upload replaces it, so
     * only one upload's dialog is reachable here at a time.
     */
    static ShareProcessDialog shareDialog = null;

    /**
     * Returns a new ARGB_8888 copy of bmp with corners rounded by radius round, leaving the
     * corners transparent, or null if creating the copy throws. With isRecycleOldBmp the source is
     * recycled, so the caller must drop it.
     */
    public static Bitmap roundCorners(Bitmap bmp, int round, boolean isRecycleOldBmp) {
        Bitmap roundCornerBmp = null;
        try {
            roundCornerBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundCornerBmp);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            RectF rectf = new RectF(rect);
            float roundPx = round;
            paint.setAntiAlias(true);
            // Clearing to fully transparent keeps everything outside the rounded rectangle
            // see-through after the source is composited.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the alpha of this colour matters: it marks the rounded shape that SRC_IN keeps.
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectf, roundPx, roundPx, paint);
            // SRC_IN draws the source only where the rounded rectangle already has alpha, which
            // clips the picture to that shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);
            if (isRecycleOldBmp) {
                recycleBitmap(bmp);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return roundCornerBmp;
    }

    /**
     * Decodes filePath downsampled by a power of two. It first reads only the bounds, then decodes
     * with that sample size in the given config, and returns null if the file can't be opened or
     * read.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int minWidth, int minHeight, Bitmap.Config config) {
        BitmapFactory.Options options = null;
        File imgFile = new File(filePath);
        FileInputStream stream = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            stream = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.close();
            } catch (IOException e1) {
                LogUtil.logException(e1);
            }

            int sampleSize = 1;
            int width = options.outWidth;
            int height = options.outHeight;
            // Halving goes on while either side still reaches its minimum. For example, 4000x3000
            // with a minimum of 1000x1000 steps through 2000x1500 and 1000x750 to 500x375, giving
            // sampleSize 8. The zero checks end the loop when both minimums are 0 or below, since
            // halving reaches 0.
            while ((width != 0) && (height != 0) && ((width >= minWidth) || (height >= minHeight))) {
                width = width / 2;
                height = height / 2;
                sampleSize *= 2;
            }

            // Only this downsampled branch applies the EXIF rotation; the full-size branch below
            // returns the pixels as stored.
            if (sampleSize > 1) {
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = config;

                // The first stream was consumed and closed by the bounds pass, so a fresh stream
                // is opened for the real decode.
                stream = new FileInputStream(imgFile);
                Bitmap srcBitmap = BitmapFactory.decodeStream(stream, null, options);
                try {
                    stream.close();
                } catch (IOException e1) {
                    LogUtil.logException(e1);
                }

                ExifInterface exif = new ExifInterface(filePath);
                if (exif != null) {
                    int rotation = 0;
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }

                    // Turns the stored pixels upright; for 90 and 270 degrees the new bitmap has
                    // width and height swapped.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                                srcBitmap.getHeight(), matrix, true);
                    }
                }

                return srcBitmap;
            } else {
                // sampleSize stayed 1 because the image is already below both minimums, or its
                // bounds read as zero, so it is decoded at full size.
                options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = config;
                return BitmapFactory.decodeFile(filePath, options);
            }

        } catch (FileNotFoundException e) {
            LogUtil.logException(e);
        } catch (IOException e) {
            LogUtil.logException(e);
        }
        return null;
    }

    /**
     * @param roundRadius 缩略图的圆角半径，不大于0则不产生圆角
     */
    public static Bitmap extractThumbNail(final String path, final int height, final int width,
            final boolean crop, int roundRadius, boolean rgb565) {
        // Builds a thumbnail of width x height: with crop the picture fills the box and the centre
        // is kept, without crop the whole picture fits inside it. rgb565 then flattens it onto
        // white and roundRadius rounds it. Sides of 50 or less, or an empty path, give null. The
        // same check ends the halving retries after an OutOfMemoryError, so a 120 box retries at
        // 60 and then stops at 30.
        if (TextUtils.isEmpty(path) || height <= 50 || width <= 50)
            return null;

        Bitmap tmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeFile(path, options);
            Log.d("Share_Util", "extractThumbNail: round=" + width + "x" + height
                    + ", crop=" + crop);

            double beY = options.outHeight * 1.0 / height;
            double beX = options.outWidth * 1.0 / width;
            Log.d("Share_Util", "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // crop takes the smaller ratio so the decoded picture still covers the box, no crop
            // the larger so it fits. For example, 1920x1080 into 120x120 gives beX 16 and beY 9,
            // so 9 with crop and 16 without; the cast drops any fraction.
            options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));

            // A ratio under 2 means the source is barely larger than the box, or smaller, so it is
            // decoded at full size.
            if (options.inSampleSize <= 1)
                options.inSampleSize = 1;

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > 2764800) {
                options.inSampleSize++;
            }

            // newWidth x newHeight keeps the source aspect ratio: one side takes the box size and
            // the other follows. For 1920x1080 into 120x120, crop gives 213x120 and no crop gives
            // 120x67.
            int newHeight = height;
            int newWidth = width;
            if (crop) {
                if (beY > beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            options.inJustDecodeBounds = false;

            Log.i("Share_Util", "bitmap required size=" + newWidth + "x"
                    + newHeight + ", orig=" + options.outWidth + "x" + options.outHeight + ", sample="
                    + options.inSampleSize);
            // This second pass decodes the pixels with the chosen sample; the decoded size only
            // approaches the target, so it is scaled exactly next.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                Log.e("Share_Util", "bitmap decode failed");
                return null;
            }

            Log.i("Share_Util", "bitmap decoded size=" + bitmap.getWidth()
                    + "x" + bitmap.getHeight());
            // createScaledBitmap may return the same object when the size already matches, so the
            // source is recycled only when a new one came back.
            tmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (tmp != null && tmp != bitmap) {
                bitmap.recycle();
                bitmap = tmp;
            }

            if (crop) {
                // Takes the centred width x height window; for the 213x120 example the left edge
                // is (213 - 120) >> 1 = 46 and the top is 0.
                tmp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1,
                        (bitmap.getHeight() - height) >> 1, width, height);
                if (tmp == null) {
                    return bitmap;
                }

                bitmap.recycle();
                bitmap = tmp;
                Log.i("Share_Util", "bitmap croped size=" + bitmap.getWidth()
                        + "x" + bitmap.getHeight());
            }

            // copyToRgb565 recycles its input, so bitmap must be replaced by the copy; transparent
            // pixels become white because RGB_565 has no alpha.
            if (rgb565) {
                Bitmap bmp565 = copyToRgb565(bitmap);
                if (bmp565 != null) {
                    bitmap = bmp565;
                }
            }

            //设置圆角
            if (roundRadius > 0) {
                // Rounding after the RGB_565 step returns an ARGB_8888 bitmap with transparent
                // corners and recycles the RGB_565 one.
                bitmap = roundCorners(bitmap, roundRadius, true);
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so only this catch sees it; whatever
            // bitmap is held is recycled before the smaller retry.
            Log.e("Share_Util", "decode bitmap failed: " + e.getMessage());
            if (bitmap != null) {
                bitmap.recycle();
            }

            return extractThumbNail(path, height / 2, width / 2, crop, roundRadius, rgb565);
        }

        return bitmap;
    }

    /**
     * Same as extractThumbNail with radius 0, so no corners are rounded.
     */
    public static Bitmap extractThumbNailDefault(final String path, final int height, final int width,
            final boolean crop, boolean rgb565) {
        return extractThumbNail(path, height, width, crop, 0, rgb565);
    }

    /**
     * Get transaction from bundle
     */
    public static String getTransactionFromBundle(Bundle bundle) {
        // A null bundle gives null. Otherwise returns the transaction id of the GetMessageFromWX
        // request stored in it, the same field that shareImageToWeixin and shareEmojiToWeixin set
        // on a GetMessageFromWX.Resp when given a transId.
        if (bundle == null)
            return null;
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

    /**
     * Linear scan that returns the key of the first entry whose value equals value, or null if
     * none matches. With duplicate values, which key wins depends on HashMap iteration order.
     */
    public static String findKeyByValue(HashMap<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Maps each album's albumid to its name from the response's "album" array; a repeated albumid
     * keeps the later name. On malformed JSON the exception is printed and the entries parsed so
     * far are returned, so the map can be empty or partial but is never null.
     */
    public static HashMap<String, String> parseAlbumMap(final String response) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject respJson = new JSONObject(response);
            JSONArray array = respJson.getJSONArray("album");
            for (int i = 0; i < array.length(); i++) {
                JSONObject album = array.getJSONObject(i);
                String name = album.getString("name");
                map.put(album.getString("albumid"), name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The length of a text in Weibo's units: an ASCII character counts 1, any other character 2, so
     * two units make one of the 140 characters a post holds.
     */
    public static int getTextLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // A character outside the Basic Multilingual Plane is two chars of 0x80 or above, so
            // it adds 4; for example "ab" plus one Chinese character gives 1 + 1 + 2 = 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * Runs WeiboShareTask with a fixed progress message and a WeiboCancelListener;
     * authorizeAndShare calls it once the Weibo token is valid.
     */
    public static void startShareTask(Activity activity, ShareCallback callback) {
        WeiboShareTask shareTask = new WeiboShareTask(activity, true, "正在分享中...", activity,
                callback);
        shareTask.execute(new WeiboCancelListener());
    }

    /**
     * Try to share pic to qzone, if not permitted, authorize first
     */
    public static void shareToQzone(Activity activity, Tencent mTencent, String picPath, String text) {
        //检查网络状态，若无网络弹出提示
        int networkState = NetTools.checkNetConnection(activity);
        // Any state other than 1 or -5 counts as no usable network: the error is shown and nothing
        // is shared. A failure while showing the error is logged instead of thrown.
        if (networkState != 1 && networkState != -5) {
            try {
                NetErrorHandler.showNetError(activity, networkState);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return;
        }

        // to QZone
        QzoneLoginListener loginListener = null;

        // With no restorable session, login runs and QzoneLoginListener is given picPath and text.
        // With a restored session, the session is saved again and SinaOrQzoneShareActivity opens
        // with shareType 1002.
        if (!TencentAuthPrefs.restoreSession(BaseApplication.getInstance(), mTencent)) {
            loginListener = new QzoneLoginListener(activity, mTencent, picPath, text);
            mTencent.login(activity, "all", loginListener);
        } else {
            TencentAuthPrefs.saveSession(activity, mTencent.getAccessToken(), mTencent.getExpiresIn(), mTencent.getOpenId(),
                    false);
            Intent intent = new Intent();
            intent.putExtra("shareType", 1002);
            intent.putExtra("sharePicPath", picPath);
            if (text != null)
                intent.putExtra("shareText", text);
            intent.setClass(activity, SinaOrQzoneShareActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Weibo share with a picture. args go unchanged to startSinaShare, directly when the stored
     * token is valid, or through ShareDialogCallback after SSO authorization.
     */
    public static void shareToSinaWeibo(Activity activity, final SsoHandler ssoHandler, Handler handler,
            final String picPath, Object... args) {
        //检查网络状态，若无网络弹出提示
        int networkState = NetTools.checkNetConnection(activity);
        if (networkState != 1 && networkState != -5) {
            try {
                NetErrorHandler.showNetError(activity, networkState);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return;
        }

        // to Sina share
        if (!WeiboAuthPrefs.getToken(activity).isSessionValid()) {
            ssoHandler
                    .authorize(new ShareDialogCallback(activity, activity, picPath, args));
        } else {
            startSinaShare(activity, picPath, args);
        }
    }

    /**
     * Like shareToSinaWeibo, but the share runs through startShareTask with shareCallback instead
     * of opening the share activity.
     */
    public static void authorizeAndShare(Activity activity, final SsoHandler ssoHandler,
            ShareCallback shareCallback) {
        //检查网络状态，若无网络弹出提示
        int networkState = NetTools.checkNetConnection(activity);
        if (networkState != 1 && networkState != -5) {
            try {
                NetErrorHandler.showNetError(activity, networkState);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return;
        }

        if (!WeiboAuthPrefs.getToken(activity).isSessionValid()) {
            ssoHandler.authorize(new ShareCallbackListener(activity, activity, shareCallback));
        } else {
            startShareTask(activity, shareCallback);
        }
    }

    /**
     * Shares a picture to the WeChat timeline as a web page link. If UploadFileDao already has a
     * remote path for the file, the link is sent at once with a 120x120 RGB_565 thumbnail.
     * Otherwise the network is checked, the progress dialog is shown and an ImageUploadThread is
     * started for the file.
     */
    public static void shareToWeixinTimeline(Activity activity, String path, int shareType,
            String text) {
        final IWXAPI weChatApi = WXAPIFactory.createWXAPI(activity, StringCrypt.getKeyA(),
                false);
        weChatApi.registerApp(StringCrypt.getKeyA());
        if (!isWeixinAvailable(activity, weChatApi))
            return;

        // A null or missing file ends the call silently, with no toast.
        if (path == null || !(new File(path).exists()))
            return;

        String remoteFilePath = UploadFileDao.getRemotePath(path);
        LogUtil.log("Share_Util", "remoteFilePath:" + remoteFilePath
                + " timeLineText:" + text);

        if (remoteFilePath != null) {
            // No crop, so the whole picture fits inside 120x120; an empty text falls back to a
            // fixed caption below.
            Bitmap thumb = ShareUtil.extractThumbNailDefault(path, 120, 120, false, true);
            if (!TextUtils.isEmpty(text)) {
                ShareUtil.shareWebpageToWeixin(activity, remoteFilePath, thumb,
                        text);
            } else {
                ShareUtil.shareWebpageToWeixin(activity, remoteFilePath, thumb,
                        "这是我用表情工厂做的个性表情，好玩不？");
            }
        } else {
            //检查网络状态，若无网络弹出提示
            int networkState = NetTools.checkNetConnection(activity);
            if (networkState != 1 && networkState != -5) {
                try {
                    NetErrorHandler.showNetError(activity, networkState);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                return;
            }

            // The dialog and the cancel flag are reset for this upload before the thread starts,
            // so a cancel from an earlier upload does not carry over.
            shareDialog = new ShareProcessDialog(activity, new ExpressionUploadDialogCallback());
            shareDialogCancelled = false;
            // setCancelable(false) keeps a back press from dismissing the dialog while the upload
            // runs.
            shareDialog.setCancelable(false);
            // The progress state's button cancels the upload (ExpressionUploadDialogCallback, flag 1).
            shareDialog.showProgress(false);
            shareDialog.show();
            new ImageUploadThread(path, shareType, text,
                    activity).start();
        }
    }

    /**
     * Picks the test or live JSON address by isTesting and checks WeChat. It then runs
     * WeixinShareTask with that address and a fixed progress message, passing an
     * UploadCancelListener for the same address.
     */
    public static void shareExpressionToWeixin(Activity activity, boolean isTesting, ShareCallback callback) {
        String baseUrl;
        if(isTesting) {
            baseUrl = "http://expression.test.example/json/weixin_android_test.json";
        } else {
            baseUrl = "http://expression.example/json/weixin_android.json";
        }
        // WeChat share
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, StringCrypt.getKeyA(), false);
        api.registerApp(StringCrypt.getKeyA());
        if (!isWeixinAvailable(activity, api))
            return;

        WeixinShareTask shareTask = new WeixinShareTask(activity, true,
                "正在分享中...", baseUrl, callback, activity);
        shareTask.execute(new UploadCancelListener(baseUrl));
    }

    /**
     * Sends the picture straight to QQ's JumpActivity with ACTION_SEND and a file Uri. Nothing is
     * sent if QQ or that activity is missing, in which case a toast is shown, or if the file
     * doesn't exist.
     */
    public static void shareToQq(Context context, String path) {
        if (!isQqAvailable(context))
            return;

        File imageFile = new File(path);
        if (!imageFile.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"));

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        context.startActivity(intent);
    }

    /**
     * Opens SinaOrQzoneShareActivity with shareType 1003 and the picture path; the two branches
     * differ only in that a null text adds no shareText extra.
     */
    public static void shareToSinaOrQzone(Context context, String picPath, String text) {
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("shareType", 1003);
            intent.putExtra("shareText", text);
            intent.putExtra("sharePicPath", picPath);
            intent.setClass(context, SinaOrQzoneShareActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("shareType", 1003);
            intent.putExtra("sharePicPath", picPath);
            intent.setClass(context, SinaOrQzoneShareActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Two checks lead to the same toast: the QQ package must be installed, and it must expose
     * JumpActivity as an ACTION_SEND handler for images.
     */
    private static boolean isQqAvailable(Context context) {
        if (getPackageInstallState(context, "com.tencent.mobileqq") != 1) {
            Toast.makeText(context, context.getString(R.string.share_uninstalled_qq), Toast.LENGTH_SHORT)
                    .show();
        } else if (!isShareActivityAvailable(context, "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity")) {
            Toast.makeText(context, context.getString(R.string.share_uninstalled_qq), Toast.LENGTH_SHORT)
                    .show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * WeChat must be installed and report a getWXAppSupportAPI of at least 0x21020001; below that,
     * the same not-installed toast is shown.
     */
    private static boolean isWeixinAvailable(Context context, IWXAPI weChatApi) {
        if (getPackageInstallState(context, "com.tencent.mm") != 1) {
            Toast.makeText(context, context.getString(R.string.share_uninstalled_weixin),
                    Toast.LENGTH_SHORT).show();
        } else if (weChatApi.getWXAppSupportAPI() < 0x21020001) {
            Toast.makeText(context, context.getString(R.string.share_uninstalled_weixin),
                    Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends shareUrl as a web page, with content as its title, to the WeChat timeline. Returns the
     * result of sendReq, or false when WeChat isn't available.
     */
    public static boolean shareWebpageToWeixin(Context context, String shareUrl, Bitmap thumbImg,
            String content) {
        boolean ret = false;

        LogUtil.log("Share_Util", "weixin shareUrl:"
                + shareUrl + " thumbImg:" + thumbImg + (thumbImg == null ? "" : "thumb:" + thumbImg.getWidth() +
                thumbImg.getHeight()) + "content:" + content);

        // Creating the API, registering the key and checking availability run on every call; all
        // the WeChat methods here begin with these three steps.
        final IWXAPI weChatApi = WXAPIFactory.createWXAPI(context, StringCrypt.getKeyA(),
                false);
        weChatApi.registerApp(StringCrypt.getKeyA());
        if (!isWeixinAvailable(context, weChatApi))
            return ret;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content;
        // This consumes thumbImg, which is recycled here, so callers must not draw it afterwards.
        // A null thumbImg (a picture that can't be decoded) sends no thumbnail.
        msg.thumbData = bitmapToByteArray(thumbImg, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline; // by default, send to timeline
        ret = weChatApi.sendReq(req);
        return ret;
    }

    /**
     * Sends the image file at imgPath with a 120x120 thumbnail. A null transId starts a new
     * request to the timeline or to a chat, per isTimeline. Otherwise the message answers the
     * WeChat request with that transaction through sendResp.
     */
    public static boolean shareImageToWeixin(Context context, String transId, String imgPath,
            boolean isTimeline) {
        boolean result = false;

        IWXAPI api = WXAPIFactory.createWXAPI(context,
                StringCrypt.getKeyA(), false);
        api.registerApp(StringCrypt.getKeyA());
        if (!isWeixinAvailable(context, api)) {
            return result;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = ShareUtil.extractThumbNailDefault(imgPath, 120, 120, false, false);
        msg.thumbData = bitmapToByteArray(bmp, true);
        // recycleBitmap skips a bitmap that is already recycled, so this call after
        // bitmapToByteArray(bmp, true) does nothing more.
        recycleBitmap(bmp);

        if (transId == null) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("img");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            result = api.sendReq(req);
        } else {
            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = transId;
            resp.message = msg;
            result = api.sendResp(resp);
        }
        return result;
    }

    /**
     * Same flow as shareImageToWeixin for an emoji file, but a new request goes to a chat session,
     * never the timeline.
     */
    public static boolean shareEmojiToWeixin(Context context, String transId, String emojiPath) {
        boolean ret = false;

        final IWXAPI weChatApi = WXAPIFactory.createWXAPI(context, StringCrypt.getKeyA(),
                false);
        weChatApi.registerApp(StringCrypt.getKeyA());
        if (!isWeixinAvailable(context, weChatApi))
            return ret;

        WXEmojiObject emoji = new WXEmojiObject();
        emoji.emojiPath = emojiPath;
        
        WXMediaMessage msg = new WXMediaMessage(emoji);
        
        Bitmap bmp = ShareUtil.extractThumbNailDefault(emojiPath, 120, 120, false, false);
        msg.thumbData = bitmapToByteArray(bmp, true);
        // Logs the thumbnail byte count, or 0 when there is no thumbnail.
        LogUtil.log("Share_Util", "thumbDta;"+(msg.thumbData == null ? 0 : msg.thumbData.length));
        recycleBitmap(bmp);
              
        if (transId == null) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("emoji");
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            ret = weChatApi.sendReq(req);
        } else {
            GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = transId;
            resp.message = msg;
            ret = weChatApi.sendResp(resp);
        }
        return ret;
    }
    
    /**
     * Recycles bmp unless it is null or already recycled, and returns whether it recycled
     * anything.
     */
    public static boolean recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            return true;
        }
        return false;
    }
    
    /**
     * Encodes bmp as PNG and, while the result is over 32768 bytes, shrinks it to 95% and tries
     * again; a 120x120 thumbnail becomes 114x114, then 108x108, until it fits. needRecycle applies
     * only to the bitmap that finally fits. Each bitmap that was too big is passed to
     * BitmapUtil.recycle when scaling made a new one. An exception in the shrink path yields an
     * empty array.
     */
    public static byte[] bitmapToByteArray(Bitmap bmp, boolean needRecycle) {
        // No bitmap (a picture that can't be decoded) gives no bytes, so no thumbnail is sent.
        if (bmp == null)
            return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so only the pixel size can bring the byte
        // count down.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        byte[] result = output.toByteArray();
        LogUtil.log("Share_Util", "bmpToByteArray:" + result.length
                + " max:32768");
        if (result.length > 32768) {
            try {
                output.close();

                // the scaled thumbnail is square, sized from the width
                float scaleRatio = (float) 0.95;
                int bmpWidth = (int) (bmp.getWidth() * scaleRatio);
                Bitmap tbmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpWidth, true);
                if (tbmp != bmp)
                    BitmapUtil.recycle(bmp);

                result = bitmapToByteArray(tbmp, needRecycle);
            } catch (Exception e) {
                e.printStackTrace();
                result = new byte[0];
            }
        } else {
            if (needRecycle)
                bmp.recycle();
        }
        return result;
    }
    
    /**
     * Get application install state.
     * 
     * @param context
     *            Current context.
     * @param packageName
     *            Package name.
     * @return 1 is installed, 0 otherwise.
     */
    public static int getPackageInstallState(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which leaves packageInfo null and
            // the result 0.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo == null ? 0 : 1;
    }

    /**
     * Copy a bitmap to RGB_565 type
     * 
     * @param src
     *            Source bitmap
     * @return Dest bitmap
     */
    public static Bitmap copyToRgb565(Bitmap src) {
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmp);
        // RGB_565 has no alpha, so the white fill makes transparent source pixels come out white.
        c.drawColor(Color.WHITE);
        c.drawBitmap(src, 0, 0, null);

        // src is recycled here, so callers must use only the returned copy.
        recycleBitmap(src);

        return bmp;
    }

    /**
     * Reads the "nickname" field with JsonUtil and returns null when that throws JSONException.
     */
    public static String getNickname(String response) {
        String nickname = null;
        try {
            nickname = JsonUtil.getString(response, "nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * Lists the activities that accept ACTION_SEND of images in the default category and looks for
     * the exact pair of package and class name.
     */
    private static boolean isShareActivityAvailable(Context context, String pkgName, String activityName) {
        List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");

        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> shareactivities = mgr.queryIntentActivities(intent, 0);

        if (shareactivities != null) {
            for (ResolveInfo reso : shareactivities) {
                if (reso.activityInfo.packageName.equals(pkgName)
                        && reso.activityInfo.name.equals(activityName))
                    return true;
            }
        }

        return false;
    }

    /**
     * Same network and login steps as shareToQzone, but it uses TencentAuthListener. With a
     * restored session it hands off to shareToSinaOrQzone, which uses shareType 1003 rather than
     * 1002.
     */
    public static void shareTextToQzone(Activity activity, Tencent mTencent, String picPath, String text) {
        //检查网络状态，若无网络弹出提示
        int networkState = NetTools.checkNetConnection(activity);
        if (networkState != 1 && networkState != -5) {
            try {
                NetErrorHandler.showNetError(activity, networkState);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return;
        }

        TencentAuthListener loginListener = null;
        if (!TencentAuthPrefs.restoreSession(BaseApplication.getInstance(), mTencent)) {
            loginListener = new TencentAuthListener(activity, mTencent, picPath, text);
            mTencent.login(activity, "all", loginListener);
        } else {
            TencentAuthPrefs.saveSession(activity, mTencent.getAccessToken(), mTencent.getExpiresIn(), mTencent.getOpenId(),
                    false);
            ShareUtil.shareToSinaOrQzone(activity, picPath, text);
        }
    }

    /**
     * Opens SinaOrQzoneShareActivity with shareType 1001. args is read as three Strings: text,
     * Sina user id and focus text, each added only when non-null. With fewer than three args, none
     * is read and the activity is started without a result; otherwise it is started for result
     * with request code 0x00001001. A non-String in the first three places throws
     * ClassCastException.
     */
    static void startSinaShare(Activity activity, String picPath, Object... args) {
        boolean result = true;
        Intent intent = new Intent();
        intent.putExtra("shareType", 1001);
        intent.putExtra("sharePicPath", picPath);
        if (args == null || args.length <= 2) {
            result = false;
        } else {
            String text = (String) args[0];
            if (text != null) {
                intent.putExtra("shareText", text);
            }
            String focusId = (String) args[1];
            if (focusId != null) {
                intent.putExtra("sina_user_id", focusId);
            }
            String focusText = (String) args[2];
            if (focusText != null) {
                intent.putExtra("sina_focus_text", focusText);
            }
        }
        intent.setClass(activity, SinaOrQzoneShareActivity.class);
        if (result) {
            activity.startActivityForResult(intent, 0x00001001);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns false at once for an empty transId or imgPath, and also when reading the image
     * throws IOException; otherwise it returns the result of the send call.
     */
    public static boolean shareToAlipay(Context context, String transId, String imgPath) {
        boolean result = false;
        if (TextUtils.isEmpty(transId) || TextUtils.isEmpty(imgPath)) {
            return result;
        }
        com.alipay.android.api.c apiClient = com.alipay.android.api.c.a(context, 123L);
        com.alipay.android.api.b resp = new com.alipay.android.api.b();
        resp.b = 0;
        resp.a = transId;
        try {
            byte[] imgData = FileUtil.read(imgPath);
            if (imgData != null) {
                resp.e = imgData;
            }
            result = apiClient.a(resp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current time in milliseconds to type, or uses the time alone for a null type;
     * two calls with the same type in the same millisecond give the same id.
     */
    private static String generateTransaction(String type) {
        String transaction = null;
        if (type == null) {
            transaction = String.valueOf(System.currentTimeMillis());
        } else {
            // sample string: img1392357618666
            transaction = type + System.currentTimeMillis();
        }

        return transaction;
    }
}
