/*
 * Writes each checked-state change of the page's install checkbox straight into the settings store
 * through the page fragment, so no separate save step is needed.
 */
package com.renvozo.facemytest1.faceselect;

import android.widget.CompoundButton;

class GuideCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    GuideCheckedChangeListener(GuidePageFragment guidePageFragment) {
        super();
        this.fragment = guidePageFragment;
    }

    private final GuidePageFragment fragment;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        fragment.saveInstallChoice(isChecked);
    }
}
