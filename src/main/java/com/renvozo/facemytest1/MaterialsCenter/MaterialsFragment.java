/*
 * Shows one list of materials, free (type 1) or downloaded (type 2), in a FetcherListFragment
 * backed by MaterialAdapter. loadData reads rows from MaterialsThemeDao on every resume and,
 * depending on type and freshness, asks the host activity for a delayed refresh through
 * RefreshScheduler. Network outcomes come back through onNetworkResult. Taps flow from the
 * adapter's listeners through MaterialActionHandler into showPosterDialog and showDeleteDialog,
 * and each dialog replaces any existing one with the same tag. The type and a one-time
 * recommendation id survive recreation through arguments and saved state.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.AlertDialogFragment;
import com.renvozo.facemytest1.utils.DisplayUtils;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.log.Logger;
import com.renvozo.util.ui.fetcher.FetcherListFragment;
import com.renvozo.util.ui.fetcher.FetcherType;

import java.util.LinkedList;

public class MaterialsFragment extends FetcherListFragment {

    /**
     * Material id to open once on the free list's first load; it becomes 0 once tried and is 0
     * when absent.
     */
    private int recommendId;
    // 1: free materials, 2: downloaded materials
    private int materialType = 1;
    /**
     * Set only when the host activity implements RefreshScheduler, so every use checks for null.
     */
    private RefreshScheduler callback;

    /**
     * recommendId is stored only when positive; otherwise onCreate reads the default 0.
     */
    public static MaterialsFragment newInstance(int materialType, int recommendId) {
        MaterialsFragment fragment = new MaterialsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("materialType", materialType);
        if (recommendId > 0) {
            bundle.putSerializable("recommendId", recommendId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public MaterialsFragment() {
        // Created in the constructor so it already exists when onViewCreated hands it to the
        // adapter.
        actionListener = new MaterialActionHandler(this);
    }

    private MaterialAdapter adapter;

    MaterialActionListener actionListener;

    void showDeleteDialog(MaterialInfo selectedMaterial) {

        // A tampered material gets no dialog, and the isTampered check itself clears its stored
        // flags.
        if (selectedMaterial == null || selectedMaterial.isTampered()) {
            return;
        }
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment preFragment = manager.findFragmentByTag("MaterialDeleteDialog");
        FragmentTransaction transaction = manager.beginTransaction();
        // Any previous delete dialog is removed first so only one is open; the material travels
        // with the new dialog through setData.
        if (preFragment != null) {
            transaction.remove(preFragment);
        }
        transaction.commit();

        AlertDialogFragment fragment = AlertDialogFragment.newInstance(
                getString(R.string.material_toast_delete),
                getString(R.string.delete),
                getString(R.string.cancel),
                R.style.dialog_backDimEnable
        );
        fragment.setData(selectedMaterial);
        fragment.show(getActivity().getSupportFragmentManager(), "MaterialDeleteDialog");
    }

    final void showPosterDialog(MaterialInfo materialView) {
        if (materialView != null) {
            if (materialView.isTampered()) {
                return;
            }

            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag("MaterialPosterDialog");
            FragmentTransaction t = manager.beginTransaction();
            if (fragment != null) {
                t.remove(fragment);
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            t.commitAllowingStateLoss();

            // Only the material id is passed to the popup.
            MaterialDetailPopup popup = MaterialDetailPopup.newInstance(materialView.getMaterialId());
            popup.show(getActivity().getSupportFragmentManager(), "MaterialPosterDialog");
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    public void updateItemProgress(MaterialInfo dbMaterial) {
        if (adapter != null) {
            adapter.updateItemProgress(dbMaterial);
        }
    }

    /**
     * fromLocalTable is true on resume and false after a successful network result. Only the local
     * path schedules refreshes, so a network result does not schedule another refresh.
     */
    public void loadData(boolean fromLocalTable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return; // return immediately
        }

        // load local data
        LinkedList dataList = MaterialsThemeDao.getMaterialList(materialType);
        // A non-null list from MaterialsThemeDao becomes the adapter's rows; adapter is null until
        // onViewCreated.
        if (dataList != null) {
            Logger.debug("gwtest", "local data is exist and right");
            if (adapter != null) {
                adapter.setItems(dataList);
            }

            // recommendId is cleared after the first try, even when the id is not found, so the
            // poster opens at most once per fragment state.
            if (materialType == 1 && recommendId > 0) {
                // show the recommendation only once
                MaterialInfo material = MaterialsThemeDao.findById(recommendId);
                if (material != null) {
                    showPosterDialog(material);
                    MaterialsThemeDao.saveRecommendId(material.getDbId());
                }
                recommendId = 0;
            }
        } else { // dataList == null
            if (adapter != null) {
                adapter.setItems(null);
            }

            // The downloaded list gets a placeholder empty view, added only once because later
            // calls find it already set.
            if (materialType == 2) {
                if (getListView().getEmptyView() == null) {
                    ImageView logoContent = new ImageView(getActivity());
                    logoContent.setScaleType(ImageView.ScaleType.CENTER);
                    logoContent.setImageResource(R.drawable.material_bg_no_download);
                    ((ViewGroup) getListView().getParent()).addView(logoContent, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    getListView().setEmptyView(logoContent);
                }
            } else {
                // An empty free list asks for a refresh after 500 with tickWhenExpired true, then
                // skips the rest, including the poster update.
                if (fromLocalTable) {
                    if (callback != null) {
                        callback.scheduleRefresh(500, true);
                    }
                    return;
                }
            }
        }

        // Local free data that MaterialsThemeDao reports as due also asks for a refresh, after
        // 1000 with tickWhenExpired false.
        if (fromLocalTable && materialType == 1 && MaterialsThemeDao.isUpdateDue()) {
            Logger.debug("gwtest", "local data time over,need refenerce");
            if (callback != null) {
                callback.scheduleRefresh(1000, false);
            }
        }


        //UI 刷新海报的进度
        if (getActivity() != null) {
            // An open poster dialog is asked to update its data so it follows the latest rows.
            MaterialDetailPopup detailPopup = (MaterialDetailPopup) getActivity().getSupportFragmentManager().
                    findFragmentByTag("MaterialPosterDialog");
            if (detailPopup != null) {
                detailPopup.updateData();
            }
        }
    }

    /**
     * Success reloads from the database with fromLocalTable false, so no refresh is scheduled from
     * here.
     */
    public void onNetworkResult(boolean dataSuccess) {
        if (dataSuccess) {
            loadData(false);
        } else {
            // show network error tips if empty
            if (getListView().getEmptyView() == null) {
                // On failure the error image is installed only if no empty view exists yet, so an
                // earlier no-download placeholder stays in place.
                ImageView logoContent = new ImageView(getActivity());
                logoContent.setScaleType(ImageView.ScaleType.CENTER);
                logoContent.setImageResource(R.drawable.material_bg_network_error);
                ((ViewGroup) getListView().getParent()).addView(logoContent, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                getListView().setEmptyView(logoContent);
            }
        }
    }

    @Override
    protected boolean isFetcherOptionEnabled() {
        return false;
    }

    public int getMaterialType() {
        return materialType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof RefreshScheduler) {
            callback = (RefreshScheduler) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, saved state takes priority over arguments; a missing type reads as -1
        // and falls back to the free list.
        if (savedInstanceState != null) {
            materialType = savedInstanceState.getInt("materialType", -1);
            recommendId = savedInstanceState.getInt("recommendId", 0);
        } else {
            materialType = getArguments().getInt("materialType", -1);
            recommendId = getArguments().getInt("recommendId", 0);
        }
        if (materialType < 0) {
            materialType = 1;
        }
        Logger.debug("gwtest", "materialType:" + materialType);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the local table and may schedule a refresh.
        loadData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("materialType", materialType);
        outState.putInt("recommendId", recommendId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setLoadingImage(R.drawable.material_list_thumbnail);

        // configure the adapter
        adapter = new MaterialAdapter(getActivity());
        // The adapter is rebuilt with each view, while actionListener lasts as long as the
        // fragment.
        adapter.setActionListener(actionListener);
        setListAdapter(adapter);

        // configure the listview attributes
        getListView().setSelected(false);
        // Free grid rows draw no divider; the downloaded list draws a 1 dp line.
        if (materialType == 1) {
            getListView().setDividerHeight(0);
        } else {
            getListView().setDivider(new ColorDrawable(0xFFE5E5E5));
            getListView().setDividerHeight(DisplayUtils.dpToPx(1.0F));
        }
        getListView().setSelector(android.R.color.transparent);
        // set background color
        getListView().setBackgroundColor(0xFFF8F8F8);
    }

}
