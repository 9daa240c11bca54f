/*
 * Shows the sticker pages of every theme in one ViewPager, where a global pager position runs
 * through the pages of theme 0, then theme 1, and so on. countAllPages builds themePageArray, the
 * page count of each theme, and it must run before updateDots, splitPageIndex or getPageOffset
 * read that array. The adapter and the page-change listener read and write this fragment's
 * package-private fields (curPageIndex, themeIndex, themePageIndex, pageFragments, themePageMap)
 * directly. The host activity supplies the theme data through ThemeInfoInterface. After a state
 * restore, pendingReload makes onResume rebuild the whole pager.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;

import java.util.Arrays;
import java.util.HashMap;

public class ChooseThemeFragment extends Fragment {

	static final String TAG = ChooseThemeFragment.class.getSimpleName();

	private ViewPager themePager = null;
	private ThemePagerAdapter themeAdapter = null;
	private ImageView[] dotViews = null;
	private ImageView tipsFlipView = null;

	/**
	 * pageCount is the dot count for one theme and is saved across restarts; totalPageCount is the
	 * sum over all themes and is what the adapter reports as its size.
	 */
	int pageCount = 2;
	int totalPageCount = 2;
	/**
	 * Entry i is the number of pages of theme i, filled by countAllPages.
	 */
	int[] themePageArray = null;
	/**
	 * curPageIndex is the global pager position; themePageIndex is the page inside the current
	 * theme.
	 */
	int curPageIndex = 0;
	int themeIndex;
	int themePageIndex = 0;
	int fromType;
	/**
	 * Maps a theme key to the last page viewed in that theme, so reloadThemePager can return to
	 * it.
	 */
	HashMap themePageMap = new HashMap();
	private boolean showTips = false;
	private boolean pendingReload = false;

	ThemeInfoInterface themeInfo = null;
	/**
	 * Global position to ThemePageFragment, filled by the adapter's getItem and emptied by its
	 * destroyItem or clearPages.
	 */
	SparseArray pageFragments = new SparseArray();
	private OnPageChangeListener pageChangeListener = new ThemePageChangeListener(
			this);

	public ChooseThemeFragment() {
	}

	/**
	 * 静态创建本类对象
	 * 
	 * @param type
	 *            跳转到本页面的源页面类型
	 * @return ChooseThemeFragment类型的对象
	 */
	public static ChooseThemeFragment newInstance(int type) {
		ChooseThemeFragment fragment = new ChooseThemeFragment();
		Bundle args = new Bundle();
		args.putInt("from", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The attached view is preferred, but during onCreateView getView() is still null, so the
	 * inflated root is passed in. Dot views are recreated only when the count changes; every call
	 * re-highlights themePageIndex.
	 */
	void updateDots(View root) {
		View view = getView();
		if (view != null) {
			root = view;
		}
		if (root == null || themeInfo == null) {
			return;
		}
		if (themePageArray != null) {
			// From here pageCount is the current theme's page count, not the pager total. With no
			// theme there is no page.
			pageCount = themeIndex < themePageArray.length ? themePageArray[themeIndex] : 0;
		} else {
			LogUtil.error(TAG, "mThemePageArray is null");
		}

		if (dotViews == null || dotViews.length != pageCount) {
			ViewGroup group = (ViewGroup) root
					.findViewById(R.id.linearlayout_dot_group);
			group.removeAllViews();
			dotViews = new ImageView[pageCount];
			for (int i = 0; i != pageCount; i++) {
				ImageView dotView = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.guid_dot_spacing);
				params.setMargins(padding, 0, padding, 0);
				params.gravity = Gravity.CENTER;
				dotView.setLayoutParams(params);
				dotViews[i] = dotView;
				group.addView(dotView);
			}
		}

		for (int i = 0; i < dotViews.length; i++) {
			if (themePageIndex != i) {
				dotViews[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.guide_dot_check);
			}
		}
	}

	/**
	 * Sums the page counts of the themes before themeIndex; with {2,3,1} and themeIndex 2 the
	 * offset is 5.
	 */
	private int getPageOffset(int themeIndex) {
		int offset = 0;
		if (themePageArray != null) {
			for (int i = 0; i < themeIndex; i++) {
				offset += themePageArray[i];
			}
		}
		return offset;
	}

	// 返回 {主题序号, 主题内的页序号}
	final int[] splitPageIndex(int index) {
		int[] rst = { 0, 0 };
		if (themePageArray != null) {
			for (int i = 0; i < themePageArray.length; i++) {
				int temp = index - themePageArray[i];
				if (temp >= 0) {
					index = temp;
				} else {
					rst[0] = i;
					rst[1] = index;
					break;
				}
			}
		}
		return rst;
	}

	final void notifyThemeChanged(int themeIndex) {
		if (themeInfo != null) {
			themeInfo.onThemeChanged(themeIndex);
		}
	}

	/**
	 * Relies on tipsFlipView, so it runs only after onCreateView has looked the view up.
	 */
	private void showTips() {
		if (showTips) {
			tipsFlipView.setVisibility(View.VISIBLE);
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(1000);
			tipsFlipView.startAnimation(animation);
		}
	}

	/**
	 * Stores false in the preferences, so onCreate reads showTips as false on later launches and
	 * the tip stays hidden.
	 */
	final void hideTips() {
		if (tipsFlipView.getVisibility() == View.VISIBLE) {
			tipsFlipView.setVisibility(View.GONE);
			AlphaAnimation animation = new AlphaAnimation(1, 0);
			animation.setDuration(1000);
			tipsFlipView.startAnimation(animation);
			PrefsUtils.putBoolean("KEY_TIPS_FLIP",
					false);
			showTips = false;
		}
	}

	/**
	 * A new adapter is made on each call, so cached page fragments must be cleared first or
	 * getItem would hand back stale ones.
	 */
	private void setupPager() {
		themeAdapter = new ThemePagerAdapter(this,
				getActivity().getSupportFragmentManager());
		themePager.setAdapter(themeAdapter);
		themePager.setOnPageChangeListener(pageChangeListener);
	}

	public void startCurrentPage() {
		ThemePageFragment fragment = (ThemePageFragment) pageFragments
				.get(curPageIndex);
		if (fragment != null) {
			fragment.start();
		}
	}

	public void updateCurrentPage(long position) {
		ThemePageFragment fragment = (ThemePageFragment) pageFragments
				.get(curPageIndex);
		if (fragment != null) {
			fragment.update(position);
		}
	}

	/**
	 * Each page has four lock types, read from keys pageIndex*4 to pageIndex*4+3, so page 2 reads
	 * keys 8 to 11. A theme with no stored types, or a zero entry, falls back to Color.WHITE, which
	 * is -1: free.
	 */
	public int[] getPageLockTypes(int themeIndex, int pageIndex) {
		int[] lockTypes = new int[4];
		SparseIntArray stored = themeInfo.getStickerTypes(themeIndex);
		if (stored == null) {
			Arrays.fill(lockTypes, Color.WHITE);
		} else {
			for (int i = 0; i < lockTypes.length; i++) {
				int lockType = stored.get(pageIndex * 4 + i);
				if (lockType == 0) {
					lockType = Color.WHITE;
				}
				lockTypes[i] = lockType;
			}
		}
		return lockTypes;
	}

	public void stopCurrentPage() {
		ThemePageFragment fragment = (ThemePageFragment) pageFragments
				.get(curPageIndex);
		if (fragment != null) {
			fragment.stop();
		}
	}

	/**
	 * Acts on every cached page, not just the current one.
	 */
	public void pauseAllPages() {
		for (int i = 0; i < pageFragments.size(); i++) {
			ThemePageFragment fragment = (ThemePageFragment) pageFragments
					.valueAt(i);
			if (fragment != null) {
				fragment.pause();
			}
		}
	}

	/**
	 * Recomputes lock types for each cached page from its global position, e.g. after the host's
	 * sticker types change.
	 */
	public void updateAllPages() {
		if (pageFragments != null) {
			for (int i = 0; i < pageFragments.size(); i++) {
				int position = pageFragments.keyAt(i);
				ThemePageFragment fragment = (ThemePageFragment) pageFragments
						.valueAt(i);
				int[] indexes = splitPageIndex(position);
				int[] lockTypes = getPageLockTypes(indexes[0], indexes[1]);
				fragment.setLockTypes(lockTypes);
			}
		}
	}

	/**
	 * Order matters: countAllPages refreshes themePageArray before updateDots reads it, and
	 * clearPages empties the cache before setupPager so getItem builds fresh pages.
	 */
	public void rebuildPager() {
		if (themeInfo == null || themePager == null) {
			return;
		}
		totalPageCount = countAllPages();
		updateDots(null);
		clearPages();
		setupPager();
	}

	/**
	 * Syncs the pager to the host's current theme and to that theme's saved page. When the theme
	 * count is unchanged and no restore is pending, only the dots are redrawn; otherwise the pager
	 * is rebuilt.
	 */
	public void reloadThemePager() {
		LogUtil.debug(TAG, " reloadThemePager: " + themeInfo + " ---mPager:"
				+ themePager);
		if (themeInfo == null || themePager == null) {
			return;
		}
		LogUtil.debug(TAG, "reloadThemePager before mThemeIndex = " + themeIndex
				+ " --"
				+ (themePageArray == null ? "0" : themePageArray.length));
		int lThemeSize = themeInfo.getThemeCount();
		themeIndex = themeInfo.getCurrentThemeIndex();
		LogUtil.debug(TAG, "reloadThemePager after mThemeIndex = " + themeIndex
				+ " ---:" + lThemeSize);

		String themeKey = themeInfo.getThemeKey(themeIndex);
		Integer savedPage = (Integer) themePageMap.get(themeKey);
		themePageIndex = (savedPage == null) ? 0 : savedPage.intValue();

		// themePageArray is non-null here because onCreateView has already called countAllPages.
		if (lThemeSize == themePageArray.length && !pendingReload) {
			// 简单触发另外一屏
			updateDots(null);
		} else {
			// 完全重建PalgerAdapter
			rebuildPager();
			LogUtil.debug(TAG,
					" reloadThemePager: notifyThemeChanged: lThemeSize"
							+ lThemeSize);
		}

		// With {2,3,1}, themeIndex 1 and saved page 2, the pager moves to 2+2 = 4 without
		// animation.
		curPageIndex = getPageOffset(themeIndex) + themePageIndex;
		LogUtil.debug(TAG, " reloadThemePager: mCurPageIndex" + curPageIndex
				+ " mThemePageIndex:" + themePageIndex);
		themePager.setCurrentItem(curPageIndex, false);
	}

	public void clearPages() {
		if (pageFragments != null) {
			pageFragments.clear();
		}
		if (themePager != null) {
			LogUtil.debug(TAG, " destoryCurPages:" + themePager.getChildCount());
			themePager.removeAllViews();
		}
	}

	/**
	 * Each theme gets its item count divided by 4, rounded up: 9 items give 3 pages, 8 give 2, 0
	 * give 0.
	 */
	public int countAllPages() {
		int pages = 0;
		if (themeInfo != null) {
			int themeSize = themeInfo.getThemeCount();
			themePageArray = new int[themeSize];
			for (int i = 0; i < themeSize; i++) {
				if (themeInfo.getItemCount(i) % 4 == 0) {
					themePageArray[i] = themeInfo.getItemCount(i) / 4;
				} else {
					themePageArray[i] = (themeInfo.getItemCount(i) / 4) + 1;
				}
				pages += themePageArray[i];
			}
		}
		LogUtil.debug(TAG, "viewpage all count:" + pages);
		return pages;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement ThemeInfoInterface; any other host fails at attach.
		if (activity instanceof ThemeInfoInterface) {
			themeInfo = (ThemeInfoInterface) activity;
		} else {
			throw new RuntimeException(
					"The activity should implements ThemeInfoInterface!!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			LogUtil.debug(TAG, "savedInstanceState != null");
			// Falls back to 3 if the key is absent.
			pageCount = savedInstanceState.getInt("PageCount", 3);
			LogUtil.debug(TAG, "COUNT:" + pageFragments.size());
			pendingReload = true;
		}
		// Defaults to 17 when no "from" argument was set; the adapter passes this value to every
		// page.
		fromType = getArguments().getInt("from", 17);
		showTips = PrefsUtils.getBoolean("KEY_TIPS_FLIP",
				true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_choose_face_show_theme,
				null);
		themePager = (ViewPager) root.findViewById(R.id.choose_face_viewpage);
		tipsFlipView = (ImageView) root.findViewById(R.id.tips_flip_page);
		// themeIndex and the page table must exist before updateDots(root) and setupPager use
		// them.
		themeIndex = themeInfo.getCurrentThemeIndex();
		totalPageCount = countAllPages();
		updateDots(root);
		setupPager();
		showTips();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dotViews = null;
		themeAdapter = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared only after the reload, so reloadThemePager takes its full-rebuild branch.
		if (pendingReload) {
			reloadThemePager();
			pendingReload = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PageCount", pageCount);
	}
}
