/*
 * Shows the shared list of photo paths as pages of columns × rows thumbnails in a ViewPager, with
 * dots or a text label below. Page p covers paths p*size up to (p+1)*size-1, so computePageGrid
 * must set rows before page counts or slices are computed. A global-layout listener registered in
 * initViewPager is the hook that runs after the pager has a size. Removing a photo deletes its
 * file, drops it from the list, recounts pages and refreshes the later cached pages. Thumbnails
 * come from an ImageFetcher whose cache is flushed on pause and closed on destroy.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.bitmapfun.util.ImageFetcher;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.util.bitmapfun.loader.ImageLoadListener;
import com.renvozo.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages a list of photo paths as grids of columns × rows thumbnails. The grid size is only known
 * after the first layout (see PhotoPagerLayoutListener).
 */
public class PhotoPagerFragment extends Fragment {

	static final String TAG = PhotoPagerFragment.class.getSimpleName();

	private PhotoFragmentInfoListener operateListener = null;

	ViewPager viewPager;
	/**
	 * Page index to CommicPageFragment; destroyPage removes entries.
	 */
	SparseArray childFragments = new SparseArray();
	ImageView[] dotViews = null;
	TextView pageLabel = null;
	CommicPagerAdapter pagerAdapter = null;
	PageEndListener pageEndListener = null;

	private static ArrayList photoPaths;
	int startIndex = 0;
	/**
	 * pageCount, columns and rows start at -1 for "not yet computed"; updatePageCount skips its
	 * page-removal step while the old count is -1.
	 */
	int pageCount = -1;
	int columns = -1;
	int rows = -1;
	boolean layoutReady = false;
	String transactionId = null;

	private ViewGroup dotGroup;
	private ImageFetcher imageFetcher;
	private int thumbWidth;
	private int thumbHeight;
	OnPageChangeListener pageListener;

	public PhotoPagerFragment() {
		pageListener = new PhotoPagerPageChangeListener(this);
	}

	/**
	 * The start page and the WeChat transaction go into the arguments; the photos are shared by
	 * all instances, like PhotoFragment's GIFs.
	 */
	public static PhotoPagerFragment newInstance(int page, String wxTransaction, ArrayList paths) {
		PhotoPagerFragment fragment = new PhotoPagerFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		args.putString("wxTransaction", wxTransaction);
		fragment.setArguments(args);
		photoPaths = paths;
		return fragment;
	}

	public void setPageEndListener(PageEndListener listener) {
		pageEndListener = listener;
	}

	private void initViewPager(View root) {
		viewPager = (ViewPager) root.findViewById(R.id.viewpager_face_photo);
		// 绑定Viewpager到pagerAdapter
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new PhotoPagerLayoutListener(this));
	}

	/**
	 * 删除具体文件内容
	 * 
	 * @param path
	 */
	private void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void loadThumbSize() {
		thumbWidth = getResources().getDimensionPixelSize(
				R.dimen.commic_thumbnail_width);
		thumbHeight = getResources().getDimensionPixelSize(
				R.dimen.commic_thumbnail_height);
	}

	/**
	 * Thumbnails are decoded at thumbWidth; the cache is named "commicThumbs".
	 */
	private void initImageFetcher() {
		thumbWidth = getResources().getDimensionPixelSize(
				R.dimen.commic_thumbnail_width);
		imageFetcher = new ImageFetcher(getActivity(), thumbWidth);
		imageFetcher.setLoadingImage(R.drawable.empty_photo_34);
		imageFetcher.setFailedImage(R.drawable.transparent);
		imageFetcher.addImageCache(getActivity(), "commicThumbs", 0.5f);
	}

	/**
	 * rows is floor((pager height - top padding - bottom padding) / thumbHeight); a height of 900
	 * with paddings 20 and 30 and a thumbHeight of 200 gives floor(850/200) = 4 rows, so 12 photos
	 * per page. The pager must be laid out, and rows must come out at least 1 for the page math
	 * below.
	 */
	final void computePageGrid() {
		float topPadding = FaceFactoryApplication
				.getInstance()
				.getResources()
				.getDimension(R.dimen.commic_thumbnail_padding_top);
		float bottomPadding = FaceFactoryApplication
				.getInstance()
				.getResources()
				.getDimension(R.dimen.commic_thumbnail_padding_bottom);
		columns = 3;
		rows = (int) Math.floor((viewPager.getHeight() - topPadding - bottomPadding)
				/ thumbHeight);
		LogUtil.debug(TAG, "mPageWidth:" + viewPager.getWidth()
				+ " mPageHeight:" + viewPager.getHeight());

	}

	private int getPageSize() {
		return columns * rows;
	}

	/**
	 * Rounds up: 25 photos at 12 per page give 2 full pages plus 1 photo, so 3 pages; an empty
	 * list gives 0. When a known count changes, the old last page is destroyed and the dots are
	 * rebuilt.
	 */
	final void updatePageCount() {
		int oldCount = pageCount;
		int photoCount = photoPaths.size();
		int pageSize = getPageSize();
		pageCount = photoPaths.size() / getPageSize();
		if (photoCount % pageSize != 0) {
			pageCount++;
		}
		if (oldCount != -1 && oldCount != pageCount && pagerAdapter != null) {
			LogUtil.debug(TAG,
					"VIEW_PAGE_COUNT change:" + pageCount);
			destroyPage(oldCount - 1);
			LogUtil.debug(TAG, "setPageCount change:~~~~~");
			showDots();
		}
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * More than 10 pages shows a "1/N" label, 2 to 10 pages show dots with the first checked, and
	 * 0 or 1 page shows nothing.
	 */
	final void showDots() {
		LogUtil.debug(TAG, "mCommicRealPath:" + photoPaths.size());
		dotGroup.removeAllViews();

		if (pageCount > 10) {
			pageLabel = new TextView(getActivity());
			pageLabel.setText("1/" + pageCount);
			pageLabel.setTextColor(getResources().getColor(R.color.ablum_page));
			pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			dotGroup.addView(pageLabel);
		} else if (pageCount > 1) {
			dotViews = new ImageView[pageCount];
			for (int i = 0; i != pageCount; i++) {
				ImageView view = new ImageView(getActivity());

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.guid_dot_spacing);
				params.setMargins(padding, 0, padding, 0);
				view.setLayoutParams(params);
				dotViews[i] = view;
				if (i == 0) {
					dotViews[i].setBackgroundResource(R.drawable.guide_dot_check);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.guide_dot_uncheck);
				}
				dotGroup.addView(view);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PhotoFragmentInfoListener) {
			operateListener = (PhotoFragmentInfoListener) activity;
		} else {
			throw new RuntimeException(
					"the activity must implements GifOperateListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate: savedInstanceState"
				+ (savedInstanceState != null));
		startIndex = getArguments().getInt("page");
		transactionId = getArguments().getString("wxTransaction");
		loadThumbSize();
		initImageFetcher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_photo_content, null);
		dotGroup = (ViewGroup) root.findViewById(R.id.ll_dot_group);
		initViewPager(root);

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageFetcher.closeCache();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.debug(TAG, "onPause:");
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug(TAG, "onResume:");
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * The list index is pageSize*pageIndex + sameIndex, so page 1, item 3 at 12 per page is 15. It
	 * returns null when the page no longer exists, e.g. when the last page lost its only photo.
	 * Otherwise later pages are refreshed because their items shifted forward by one, and the new
	 * contents of pageIndex are returned.
	 */
	public ArrayList removeAndGetPage(int pageIndex, int sameIndex) {
		int pageSize = (rows * columns);
		int pos = pageSize * pageIndex + sameIndex;
		deleteFile((String) photoPaths.get(pos));
		try {
			FileUtils.deleteImageByPath((String) photoPaths.get(pos),
					getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		photoPaths.remove(pos);
		updatePageCount();
		if (photoPaths.size() == 0) {
			// Tells the host once the last photo is gone.
			operateListener.onUpdate();
		}
		if (pageIndex > pageCount - 1) {
			LogUtil.debug("pageNum > view_page");
			return null;
		}

		for (int index = pageIndex + 1; index < pageCount; index++) {
			CommicPageFragment fragment = (CommicPageFragment) childFragments
					.get(index);
			if (fragment != null) {
				fragment.refreshItems();
			}
		}
		return getPagePhotos(pageIndex);
	}

	/**
	 * Does nothing if the page is already startIndex or the view is not created yet.
	 */
	public void setCurrentPage(int pageIndex) {
		if (startIndex != pageIndex && viewPager != null) {
			startIndex = pageIndex;
			viewPager.setCurrentItem(startIndex, true);
		}
	}

	public void loadImage(String path, ImageView view, ImageLoadListener listener) {
		if (imageFetcher != null) {
			imageFetcher.loadImage(path, view, listener);
		}
	}

	public void resumeAllPages() {
		if (childFragments != null) {
			for (int i = 0; i < childFragments.size(); i++) {
				CommicPageFragment frag = (CommicPageFragment) childFragments
						.valueAt(i);
				frag.resume();
			}
		}
	}

	/**
	 * Works only on a cached page; it needs pagerAdapter to be set.
	 */
	public void destroyPage(int pageIndex) {
		Fragment frag = (Fragment) childFragments.get(pageIndex);
		if (frag != null) {
			childFragments.remove(pageIndex);
			pagerAdapter.destroyItem(viewPager, pageIndex, frag);
		}
	}

	/**
	 * Clamped to the list end: page 2 at 12 per page with 25 photos returns only index 24.
	 */
	public ArrayList getPagePhotos(int page) {
		int startIndex = page * (rows * columns);
		int endIndex = (page + 1) * (columns * rows);
		if (endIndex > photoPaths.size()) {
			endIndex = photoPaths.size();
		}
		ArrayList rst = new ArrayList();
		for (int i = startIndex; i < endIndex; i++) {
			rst.add(photoPaths.get(i));
		}
		return rst;
	}

	public void pauseAllPages() {
		if (childFragments != null) {
			for (int i = 0; i < childFragments.size(); i++) {
				CommicPageFragment frag = (CommicPageFragment) childFragments
						.valueAt(i);
				frag.pause();
			}
		}
	}

	public ArrayList getPhotoPaths() {
		return photoPaths;
	}

	/**
	 * Steps back one page unless the first page was removed.
	 */
	public void deletePage(int pageIndex) {
		destroyPage(pageIndex);
		if (pageIndex > 0) {
			viewPager.setCurrentItem(pageIndex - 1, true);
		}
	}
}
