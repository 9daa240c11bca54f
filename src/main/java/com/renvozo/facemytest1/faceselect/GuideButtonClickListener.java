/*
 * Forwards a click on the last guide page's start button to the page fragment's finish listener,
 * and does nothing while that listener is null.
 */
package com.renvozo.facemytest1.faceselect;

import android.view.View;

class GuideButtonClickListener implements View.OnClickListener {

    GuideButtonClickListener(GuidePageFragment guidePageFragment) {
        super();
        this.fragment = guidePageFragment;
    }

    private final GuidePageFragment fragment;

    @Override
    public void onClick(View view) {
        if (fragment.finishListener != null) {
            fragment.finishListener.onGuideFinished();
        }
    }
}
