/*
 * Holds the views of one grid cell so getView can rebind a recycled row without repeated
 * findViewById calls; downloaded rows fill only picture, titleView and deleteButton.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.widget.MtRoundnessProgress;

class GridItemHolder {
    final MaterialAdapter adapter;

    GridItemHolder(MaterialAdapter adapter) {
        this.adapter = adapter;
    }

    View itemView;
    ImageView picture;
    ImageView enlargeIcon;
    TextView titleView;
    MtRoundnessProgress progressBar;

    Button deleteButton;
}
