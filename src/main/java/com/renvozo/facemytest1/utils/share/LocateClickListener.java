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
        // With isSaved false, a new LocationTools starts listening. With isSaved true, location is
        // switched off.
        if (!activity.isSaved) {
            // A search still pending from an earlier tap is stopped first.
            if (activity.faceSelector != null) {
                activity.faceSelector.stopListening();
            }
            activity.faceSelector = new LocationTools();
            int initialstate = activity.faceSelector.startListening(activity);

            LogUtil.info("location", "SharePicToSinaActivity->openLocation->initialstate=" + initialstate);
            // Only state 1 goes on to animate the icon and fetch the location on a worker thread.
            // Any other state shows a prompt and stops listening at once.
            if (initialstate == 1) {
                activity.locationButton.setImageResource(R.drawable.share_search_located);
                Animation Anim = AnimationUtils.loadAnimation(activity, R.anim.share_search_location);
                activity.locationButton.startAnimation(Anim);

                Thread t = new Thread(new LocationFetchRunnable(activity));
                t.start();
            } else {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.prompt))
                        .setMessage(activity.getString(R.string.share_unlocated))
                        .setPositiveButton(activity.getString(R.string.ok), null).setCancelable(true)
                        .create().show();
                activity.faceSelector.stopListening();
            }
        } else {
            // With isSaved cleared, UploadThread sends no coordinates.
            activity.isSaved = false;
            activity.locationButton.clearAnimation();
            activity.locationButton.setImageResource(R.drawable.share_locate);
            // faceSelector is only created in the branch above.
            if (activity.faceSelector != null) {
                activity.faceSelector.stopListening();
            }
        }
    }
}
