/*
 * Turns location tagging on or off, choosing the branch by isLocated, which this listener only
 * ever clears. Turning on replaces locationTools and checks startListening. A return of 1 swaps
 * the icon, starts a searching animation and starts a LocationFetchRunnable thread whose result
 * reaches workHandler. Any other return shows an alert and stops listening. Turning off resets the
 * button and stops listening.
 */
package com.renvozo.facemytest1.utils.share;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

class LocateClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    LocateClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With isLocated false, a new LocationTools starts listening. With isLocated true, location is
        // switched off.
        if (!activity.isLocated) {
            // A search still pending from an earlier tap is stopped first.
            if (activity.locationTools != null) {
                activity.locationTools.stopListening();
            }
            activity.locationTools = new LocationTools();
            // Only 1 counts as a successful start; the value is logged either way.
            int initialstate = activity.locationTools.startListening(activity);

            LogUtil.info("location", "SharePicToSinaActivity->openLocation->initialstate=" + initialstate);
            if (initialstate == 1) {
                activity.locationButton.setImageResource(R.drawable.share_search_located);
                Animation Anim = AnimationUtils.loadAnimation(activity, R.anim.share_search_location);
                activity.locationButton.startAnimation(Anim);

                // loadLocation runs on this separate thread, so the click returns while the
                // animation plays.
                Thread t = new Thread(new LocationFetchRunnable(activity));
                t.start();
            } else {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.share_unlocated))
                        .setPositiveButton(activity.getString(R.string.ok), null).setCancelable(true)
                        .create().show();
                // The listener that was just started is stopped again, so a failed start leaves
                // none running.
                activity.locationTools.stopListening();
            }
        } else {
            // With isLocated cleared, UploadThread sends no coordinates.
            activity.isLocated = false;
            // Stops the searching animation started by the branch above.
            activity.locationButton.clearAnimation();
            activity.locationButton.setImageResource(R.drawable.share_locate);
            // locationTools is only created in the branch above.
            if (activity.locationTools != null) {
                activity.locationTools.stopListening();
            }
        }
    }
}
