/*
 * Shows one page of a paged thumbnail grid. The host activity must implement GifOperateListener,
 * which supplies each page's paths, loads thumbnails, deletes images and gives the starting mode.
 * In browse mode a tap opens a share dialog over all images; in edit mode a tap deletes the image.
 * GridAdapter reads pathList and mode directly, and ThumbnailLoadListener fills damagedPositions,
 * which showShareDialog consults. Arguments from newInstance are read in onCreate, after onAttach
 * has set operateListener.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.sharedialog.CommicShareDialog;
import com.renvozo.util.log.LogUtil;
import com.renvozo.widget.ToastUtils;

import java.util.ArrayList;

public class CommicPageFragment extends Fragment {

    /**
     * Also used as the log tag by ThumbnailLoadListener.
     */
    static final String TAG = CommicPageFragment.class.getSimpleName();

    private int pageIndex;

    /**
     * Number of grid rows on the page. It is the divisor in GridLayoutListener's spacing and the
     * factor in newShareDialog.
     */
    int pageLine;
    GridView gridView;
    /**
     * Replaced, never edited in place, by refreshItems and removeImage. GridAdapter reads whatever
     * list is current on each call.
     */
    ArrayList pathList;

    /**
     * Set by GridLayoutListener so the vertical spacing is computed only once.
     */
    boolean spacingApplied;
    // 1: browse mode, 2: edit mode (items can be deleted)
    int mode = 1;
    private GridAdapter adapter = null;
    private CommicShareDialog shareDialog = null;
    GifOperateListener operateListener = null;
    
    private SparseArray cache = new SparseArray();
    /**
     * Positions, stored as Integer, whose thumbnail failed to load. An entry is removed when a
     * later load of that position succeeds.
     */
    ArrayList damagedPositions = new ArrayList();
    
    private String wxTransaction = null;

    /**
     * Values go into the argument bundle rather than fields, so onCreate can read them back when
     * the fragment is recreated.
     */
    public static CommicPageFragment newInstance(int pageIndex, int pageLine, String wxTransaction) {
        CommicPageFragment fragment = new CommicPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageIndex", pageIndex);
        args.putInt("pageLine", pageLine);
        args.putString("wxTransaction", wxTransaction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host deletes the image and returns the page's new list. A null return means the page is
     * left empty, so the host is asked to remove the whole page instead of refreshing the grid.
     * Indexes outside the current list are ignored.
     */
    final void removeImage(int index) {
        if (index >= 0 && index < pathList.size()) {
            if (pathList != null) {
                pathList.clear();
                pathList = null;
            }
            pathList = operateListener.deleteImage(pageIndex, index);
            if (pathList != null) {
                adapter.notifyDataSetChanged();
            } else {
                LogUtil.debug(TAG, "this page is not need exist : " + pageIndex);
                operateListener.removePage(pageIndex);
            }
        }
    }

    /**
     * A damaged thumbnail gets a toast and no dialog. Any existing "dialog" fragment is removed in
     * the same transaction that shows the new one, so only one share dialog is ever open.
     */
    final void showShareDialog(int index) {
        
        if (damagedPositions.contains(index)) {
            ToastUtils.show("该图片已破损，建议删除");
            return;
        }
        
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment dialogFragment = fm.findFragmentByTag("dialog");
        FragmentTransaction ft = fm.beginTransaction();
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }
        // 获取所有图片路径，分享对话框需要将index转为所有路径中的下标
        ArrayList list = operateListener.getAllImagePaths();
        // Converts the page-local index to an index in the full path list by looking up the path.
        // If the same path appears twice, the first match wins.
        newShareDialog(list, list.indexOf(pathList.get(index))).show(ft, "dialog");
    }

    /**
     * Keeps a reference in shareDialog. The dialog receives pageLine * 3, which is 9 for a page of
     * 3 rows.
     */
    DialogFragment newShareDialog(ArrayList list, int index) {
        shareDialog = CommicShareDialog.newInstance(list, index, pageLine*3, wxTransaction);
        return shareDialog;
    }

    /**
     * Must run after gridView is assigned in onCreateView.
     */
    private void setupGrid() {
        adapter = new GridAdapter(this,getActivity());
        gridView.setAdapter(adapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new GridLayoutListener(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    }

    void refreshLayout() {
    }

    private void onEnterEditMode() {
    }

    /**
     * Acts only on the change from 1 to 2, so repeated calls don't redraw the grid. adapter is
     * null before the view exists.
     */
    public void enterEditMode() {
        if (mode == 1) {
            mode = 2;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            onEnterEditMode();
        }
    }

    /**
     * Acts only on the change from 2 to 1, redrawing the grid so the delete icons hide.
     */
    public void exitEditMode() {
        if (mode == 2) {
            mode = 1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshLayout();
        }
    }
    
    /**
     * Thumbnails are still images: nothing runs that could pause.
     */
    public void pause() {
    }

    /**
     * Brings the page back in step with the host's mode (browse or edit).
     */
    public void resume() {
        // Syncs with the host's current mode, not with this page's stored mode.
        if (operateListener.getInitialMode() == 2) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Does nothing until a listener is attached. The grid is redrawn only when both a list and an
     * adapter exist.
     */
    public void refreshItems(){
        LogUtil.debug(TAG, "notifyUpdateAdapter mPage:" + pageIndex);
        if(operateListener != null){
            pathList = operateListener.getImagePaths(pageIndex);
            if (pathList != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fails fast if the host lacks GifOperateListener, because onCreate and the adapter call it
     * without further checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GifOperateListener) {
            operateListener = (GifOperateListener) activity;
        } else
            throw new RuntimeException(
                    "the activity must implements GifOperateListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only when the fragment was built through newInstance.
        pageIndex = getArguments().getInt("pageIndex");
        pageLine = getArguments().getInt("pageLine");
        wxTransaction = getArguments().getString("wxTransaction");
        pathList = operateListener.getImagePaths(pageIndex);
        // A page created while the host is editing therefore starts in edit mode.
        mode = operateListener.getInitialMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_face_photo_commic_viewpage, null);
        gridView = (GridView) view.findViewById(R.id.facephoto_gridview);
        setupGrid();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
