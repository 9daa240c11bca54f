package com.renvozo.facemytest1.utils.share;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvozo.util.prefs.PrefsUtils;

class AlbumSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SinaOrQzoneShareActivity activity;

    AlbumSpinnerListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Assumes the selected item view is a TextView. It is recoloured black on each selection; a
     * selection made before the spinner's first layout comes without a view.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (view != null)
            ((TextView) view).setTextColor(Color.BLACK);
        // Remembers the chosen album name in ShareData prefs under select_album.
        PrefsUtils.putString("ShareData", "select_album", activity.albumSpinner.getItemAtPosition(position).toString());
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
