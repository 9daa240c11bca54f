/*
 * Builds a scrolling row of head thumbnails from the built-in material folder and tracks which one
 * is chosen. Each thumbnail's tag is its index in headPaths, so a click maps straight to a path,
 * which goes to the host through showHeadImage. selected is the only selection state, with -1
 * meaning none. getSelectedHeadPath reads it, and clearSelection resets it along with the
 * highlights.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.facemytest1.utils.MaterialManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Head select of the camera screen: a row of the head templates of the built-in material
 * (material/head/*.png). Tapping one selects it and has the host show it over the preview. The
 * host must implement HeadSelectListener.
 */
public class HeadSelectFragment extends Fragment implements View.OnClickListener {

    private HeadSelectListener listener;
    private final ArrayList<String> headPaths = new ArrayList<String>();
    private LinearLayout row;
    private int selected = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach when the host doesn't implement HeadSelectListener.
        listener = (HeadSelectListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        row = new LinearLayout(getActivity());
        scroll.addView(row);
        // Cleared so a recreated view doesn't keep the old paths, which would no longer line up
        // with the new tags.
        headPaths.clear();
        File[] files = new File(MaterialManager.appDataDir + "/material/head").listFiles();
        if (files != null) {
            // Sorted so tags and paths follow a stable file-name order. A missing or unreadable
            // folder gives an empty row.
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().endsWith(".png")) {
                    addHead(file.getPath());
                }
            }
        }
        return scroll;
    }

    private void addHead(String path) {
        // Thumbnails are 64dp square with one sixteenth of that as padding; at density 2 that is
        // 128 pixels with 8 pixels of padding.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(getActivity());
        view.setImageBitmap(BitmapFactory.decodeFile(path));
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        // The tag is read before the path is added, so it equals this path's index.
        view.setTag(headPaths.size());
        view.setOnClickListener(this);
        row.addView(view, new LinearLayout.LayoutParams(size, size));
        headPaths.add(path);
    }

    @Override
    public void onClick(View view) {
        selected = (Integer) view.getTag();
        showSelection();
        listener.showHeadImage(selected, headPaths.get(selected));
    }

    private void showSelection() {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackgroundColor(i == selected ? Color.YELLOW : Color.TRANSPARENT);
        }
    }

    /** Null when no head is selected. */
    public String getSelectedHeadPath() {
        return selected < 0 ? null : headPaths.get(selected);
    }

    public void clearSelection() {
        selected = -1;
        // row is null before the view exists, and then only the index is reset.
        if (row != null) {
            showSelection();
        }
    }
}
