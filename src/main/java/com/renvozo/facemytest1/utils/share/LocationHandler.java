/*
 * Handles location messages for the share activity. Message what 0 reports a failed fix with a
 * toast, resets the locate button's icon and stops location listening. Message what 1 stores the
 * result, shows the located icon and sets isLocated. Any other what is ignored, and an exception
 * raised in either case is logged, not thrown.
 */
package com.renvozo.facemytest1.utils.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

/**
 * 处理定位结果
 */
class LocationHandler extends Handler {
    final SinaOrQzoneShareActivity activity;

    LocationHandler(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            LogUtil.verbose("location", "mLocHandler,what=" + msg.what + " msg=" + msg.obj);
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity.getApplicationContext(), R.string.share_fixedPositionFail, Toast.LENGTH_SHORT).show();
                    // Both branches clear the button's animation before they swap its icon.
                    activity.locationButton.clearAnimation();
                    activity.locationButton.setImageResource(R.drawable.share_locate);
                    // Within this handler, listening is stopped only when the fix fails.
                    activity.locationTools.stopListening();
                    break;
                case 1:
                    // what 1 carries a double array in obj, stored in the static lastLocation field.
                    SinaOrQzoneShareActivity.lastLocation = (double[]) msg.obj;
                    activity.locationButton.clearAnimation();
                    activity.locationButton.setImageResource(R.drawable.share_located);
                    activity.isLocated = true;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }
}
