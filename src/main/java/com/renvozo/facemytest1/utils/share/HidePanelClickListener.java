package com.renvozo.facemytest1.utils.share;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
    final SinaOrQzoneShareActivity activity;

    HidePanelClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // isFaceGridShown is set while faceGrid is shown, so this only hides an open grid.
        if (activity.isFaceGridShown) {
            activity.faceGrid.setVisibility(View.GONE);
            activity.isFaceGridShown = false;
        }
    }
}
