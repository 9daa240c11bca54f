/*
 * Shows the saved history head images in a grid, lets the user return one of them as the activity
 * result, and lets the user delete several at once. onCreate reads the source code from the intent
 * or from saved state, with 17 as the default. It then loads the file list from
 * AppConfig.historyStickerDir, binds the grid adapter and builds the thumbnail fetcher.
 * openHistoryItem hands a chosen path back through finishWithResult. In edit mode, toggleSelection
 * flips entries in selectedPositions, and deleteSelected removes those files. selectedPositions
 * holds positions into historyPaths, so the two must change together.
 */
package com.renvozo.facemytest1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;

import com.renvozo.util.log.LogUtil;
import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.bitmapfun.util.ImageFetcher;
import com.renvozo.facemytest1.utils.ActivityTransitions;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.ImagePathUtils;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.StatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class HistoryHeadActivity extends AppBaseFragmentActivity implements View.OnClickListener {

	private static final String logTag = HistoryHeadActivity.class.getSimpleName();
	// 1: 普通模式, 2: 编辑模式
	int mode = 1;
	private GridView gridView;
	private Button cancelButton;
	private Button closeButton;
	private Button editButton;
	private Button deleteButton;
	private View deleteBottomBar;
	/**
	 * Raw list of path strings. Grid positions index into it directly, and deleteSelected removes
	 * entries by position.
	 */
	ArrayList historyPaths;
	private HistoryGridAdapter adapter = null;
	ImageFetcher imageFetcher;
	/**
	 * Raw set of boxed Integer positions. It is emptied whenever mode returns to 1 and after every
	 * delete.
	 */
	public HashSet selectedPositions;

	@Override
	public boolean needsStorage() {
		return true;
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public void onHomeKey() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_edit:
			switchToEditMode();
			break;
		case R.id.topbar_cancel:
			switchToNormalMode();
			break;
		case R.id.topbar_close:
			finishWithResult(null);
			break;
		case R.id.delete:
			deleteSelected();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_head);

		// On recreation the source comes from the bundle that onSaveInstanceState filled under the
		// same key, so it survives a configuration change.
		if (savedInstanceState == null) {
			fromSource = getIntent().getIntExtra("EXTRA_FROM", 17);
		} else {
			fromSource = savedInstanceState.getInt("EXTRA_FROM", 17);
		}

		// Order matters: the buttons must be found before listeners are attached.
		// initContent then loads the list, sets the adapter and creates imageFetcher,
		// which onPause, onResume and onDestroy use without a null check.
		findViews();
		setListeners();
		initContent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageFetcher.closeCache();
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		if (historyPaths != null) {
			historyPaths.clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in edit mode only leaves edit mode. Otherwise the screen closes with a
			// cancelled result. The key is reported as handled in both cases.
			if (mode == 2) {
				switchToNormalMode();
			} else {
				finishWithResult(null);
			}
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	private void finishWithResult(String path) {
		Intent i = new Intent();
		// A null or empty path yields RESULT_CANCELED with an empty intent.
		if (TextUtils.isEmpty(path)) {
			setResult(RESULT_CANCELED, i);
		} else {
			// For a path containing "_show", the name without it is returned instead, but only if
			// that file exists. For example, "a_show.png" becomes "a.png" only when "a.png" is on
			// disk.
			if(path.contains("_show")){
				String temp = path.replace("_show", "");
				File f = new File(temp); 
				if(f.exists()){
					path = temp; 
				}
			}
			i.putExtra("HIRSTORY_PATH_EXTRA", path);
			setResult(RESULT_OK, i);
		}
		finish();
		ActivityTransitions.slideInFromTop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending loads are told to exit early while the screen is hidden. onResume clears that
		// flag again.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("EXTRA_FROM", fromSource);
	}

	final void openHistoryItem(int position) {
		// A tap that isRapidAction reports as too close to the previous one is ignored.
		// markActionTime then records this tap for the next check.
		if (isRapidAction()) {
			return;
		}
		markActionTime();

		// Positions outside 0..size-1 are dropped, for example position 5 in a list of 5 paths.
		if (position < 0 || position > historyPaths.size() - 1) {
			return;
		}

		// The sticker source (17) records a different statistics event from any other source.
		if (isFromSticker()) {
			StatisticsReporter.recordEvent("10701");
		} else {
			StatisticsReporter.recordEvent("20701");
		}

		String path = (String) historyPaths.get(position);
		if (path != null) {
			File f = new File(path);
			// For the sticker source, the file is renamed to the path from
			// ImagePathUtils.getHistoryImagePath, and that new path is returned. Other sources
			// return the original path.
			if (isFromSticker()) {
				path = ImagePathUtils.getHistoryImagePath();
			}
			f.renameTo(new File(path));
		}
		finishWithResult(path);
	}

	private GridItemHolder getItemHolder(int index) {
		boolean isVisible = false;
		// Only on-screen rows have child views, so the position is converted to a child offset.
		// For example, first visible 10 and index 12 gives child 2. Off-screen items and untagged
		// children give null.
		int fromIndex = gridView.getFirstVisiblePosition();
		int lastIndex = gridView.getLastVisiblePosition();

		if ((index >= fromIndex) && (index <= lastIndex)) {
			isVisible = true;
		}

		if (!isVisible) {
			return null;
		}

		final View child = gridView.getChildAt(index - fromIndex);
		if (child != null) {
			Object o = child.getTag();
			if (o != null) {
				return (GridItemHolder) o;
			}
		}
		return null;
	}

	private void loadHistoryPaths() {
		// Both sources list the heads of the one history folder.
		historyPaths = FileUtils.listPngFiles(AppConfig.historyStickerDir);
		// Every reload of the list starts with a fresh, empty selection.
		selectedPositions = new HashSet();
	}

	void setChecked(GridItemHolder holder, boolean isVisible) {
		// A null holder, meaning the item is off screen, is ignored, so only a visible check mark
		// is changed here.
		if (holder != null) {
			if (isVisible) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.INVISIBLE);
			}
		}
	}

	void toggleSelection(int index) {
		GridItemHolder holder = getItemHolder(index);
		int fromIndex = gridView.getFirstVisiblePosition();
		String logMsg = "position:" + index + " index:" + (fromIndex + index);
		LogUtil.debug(logTag, logMsg);
		// The int is boxed to Integer for contains and remove, so membership is toggled by value.
		if (selectedPositions.contains(index)) {
			selectedPositions.remove(index);
			setChecked(holder, false);
		} else {
			selectedPositions.add(index);
			setChecked(holder, true);
		}
		updateDeleteButton();
	}

	private void initImageFetcher() {
		// Thumbnails are sized to the history_thumbnail_size dimension, and the cache is
		// registered under the name "history".
		int imageSize = getResources().getDimensionPixelSize(R.dimen.history_thumbnail_size);
		imageFetcher = new ImageFetcher(this, imageSize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo);
		imageFetcher.setFailedImage(R.drawable.transparent);
		imageFetcher.addImageCache(this, "history", 0.25f);
	}

	private void setListeners() {
		cancelButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.history_gridview);
		cancelButton = (Button) findViewById(R.id.topbar_cancel);
		closeButton = (Button) findViewById(R.id.topbar_close);
		editButton = (Button) findViewById(R.id.topbar_edit);
		deleteButton = (Button) findViewById(R.id.delete);
		deleteBottomBar = findViewById(R.id.delete_bottombar);
	}

	private void initContent() {
		loadHistoryPaths();
		setupAdapter();
		initImageFetcher();
	}

	private boolean isFromSticker() {
		// 17 is also the default in onCreate, so a launch without the extra counts as the sticker
		// source.
		return fromSource == 17;
	}

	private void setupAdapter() {
		adapter = new HistoryGridAdapter(this, this);
		gridView.setAdapter(adapter);
		// Item taps go to HistoryItemClickListener, which receives this activity.
		gridView.setOnItemClickListener(new HistoryItemClickListener(this));
	}

	/**
	 * 普通模式
	 */
	private void switchToNormalMode() {
		// A call while already in mode 1 does nothing. Otherwise the selection is cleared and the
		// adapter refreshed so the grid rebinds its items, then the top bar buttons are restored.
		if (mode != 1) {
			mode = 1;
			selectedPositions.clear();
			adapter.notifyDataSetChanged();

			cancelButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			hideBottomBar();
		}
	}

	private void switchToEditMode() {
		if (mode != 2) {
			mode = 2;
			// The delete button state is set from the current selection size before the bottom bar
			// appears.
			updateDeleteButton();

			editButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
			closeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			showBottomBar();
		}
	}

	private void showBottomBar() {
		// The visibility check makes repeated calls no-ops, so the slide animation plays only on a
		// real change.
		if (deleteBottomBar.getVisibility() != View.VISIBLE) {
			deleteBottomBar.setVisibility(View.VISIBLE);
			deleteBottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_show_from_down));
		}
	}

	private void hideBottomBar() {
		// The same guard applies when hiding, so the hide animation never replays on an already
		// hidden bar.
		if (deleteBottomBar.getVisibility() != View.INVISIBLE) {
			deleteBottomBar.setVisibility(View.INVISIBLE);
			deleteBottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_hide_to_down));
		}
	}

	private int fromSource = 17;

	private void updateDeleteButton() {
		// The null check covers calls made before loadHistoryPaths has created the set.
		if (selectedPositions != null) {
			int selectedCount = selectedPositions.size();
			if (selectedCount == 0) {
				deleteButton.setEnabled(false);
			} else {
				deleteButton.setEnabled(true);
			}
		}
	}

	private void deleteSelected() {
		int selectedCount = selectedPositions.size();
		if (selectedCount == 0) {
			return;
		}

		// The positions are copied out of the HashSet, whose iteration order is unspecified, which
		// is why the sort follows.
		int[] array = new int[selectedCount];
		Iterator iter = selectedPositions.iterator();

		int i=0;
		while (iter.hasNext()) {
			int pos = (Integer) iter.next();
			array[i ] = pos;
			i++;
		}
		// 从大到小排序
		for (i = 0; i < array.length; i++) {
			for (int j = i + 1; j < array.length; j++) {
				if (array[i] < array[j]) {
					int temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		// Removing from the highest position down keeps the lower positions valid. With {1, 3}
		// selected, removing 3 and then 1 deletes the intended items. Removing 1 first would shift
		// item 3 to position 2.
		for (i = 0; i < selectedCount; i++) {
			String path = (String) historyPaths.get(array[i]);
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			// Both the listed file and its counterpart without "_show" are deleted when present.
			f = new File(path.replace("_show", ""));
			if(f.exists()){
				f.delete(); 
			}
			int index = array[i];
			// index is an int, so ArrayList.remove(int) removes by position, not by matching
			// value.
			historyPaths.remove(index);
		}
		adapter.notifyDataSetChanged();
		selectedPositions.clear();
		updateDeleteButton();
		// An emptied list closes the screen with a cancelled result and sets the history-empty
		// flag for the current source. Otherwise the screen goes back to normal mode.
		if (historyPaths.size() == 0) {
			finishWithResult(null);
			if (isFromSticker()) {
				SettingStore.getInstance().setStickerHistoryEmpty(true);
			} else {
				SettingStore.getInstance().setComicHistoryEmpty(true);
			}
		} else {
			switchToNormalMode();
		}
	}
}
