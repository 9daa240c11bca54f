/*
 * Created through newInstance, whose Bundle carries the page, theme, source type and lock types;
 * onCreate reads them back. onCreateView asks the ChooseFaceCallback host for the page's sticker
 * paths. It hands each filled slot's GifMtView and progress bar to a GifController, which composes
 * and shows the sticker. The host then drives the frames through update, start, pause and stop.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.gif.GifController;
import com.renvozo.facemytest1.gif.GifMtView;
import com.renvozo.facemytest1.sharedialog.ShareDialogFragment;
import com.renvozo.facemytest1.sharedialog.UnlockDialog;

import java.util.ArrayList;

/**
 * One page of the sticker pager: up to four stickers of a theme, each composed with the user's
 * face and drawn for the chooser's clock time. A tap opens the share dialog, or the unlock dialog
 * of a locked sticker (lock types 1 WeChat, 2 Weibo, 4 myxj; -1 and 0 are free).
 */
public class ThemePageFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Slot i shows paths[i] and uses lockTypes[i], so this order must match both lists.
	 */
	private static final int[] SLOT_IDS = { R.id.sticker_0, R.id.sticker_1, R.id.sticker_2, R.id.sticker_3 };

	private int pageIndex;
	private int themeIndex;
	/**
	 * May be null or shorter than four entries; getLockType reads a missing entry as 0, which is
	 * free.
	 */
	private int[] lockTypes;
	/**
	 * Starts empty so it is never null, and is replaced by loadPaths in onCreateView.
	 */
	private ArrayList paths = new ArrayList();
	/**
	 * Entries stay null for slots beyond the page's paths, which is why every loop over views and
	 * lockViews checks for null.
	 */
	private final GifMtView[] views = new GifMtView[4];
	private final ImageView[] lockViews = new ImageView[4];
	private final GifController controller = new GifController();
	ChooseFaceCallback host;

	public static ThemePageFragment newInstance(int pageInTheme, int themeIndex, int fromType, int[] lockTypes) {
		ThemePageFragment fragment = new ThemePageFragment();
		fragment.setArguments(buildArguments(pageInTheme, themeIndex, fromType, lockTypes));
		return fragment;
	}

	static Bundle buildArguments(int pageInTheme, int themeIndex, int fromType, int[] lockTypes) {
		Bundle args = new Bundle();
		args.putInt("page", pageInTheme);
		args.putInt("theme", themeIndex);
		args.putInt("from", fromType);
		args.putIntArray("lockTypes", lockTypes);
		return args;
	}

	/**
	 * The sticker files of this page.
	 */
	ArrayList loadPaths() {
		// Uses host, so this is valid only after onAttach.
		return host.getPagePaths(themeIndex, pageIndex);
	}

	boolean isFromAd() {
		// Always false here. It sets the source flag passed to the GifController in onCreate and
		// to the share dialog.
		return false;
	}

	private int getLockType(int slot) {
		// Example: lockTypes {2, 0} gives slot 0 type 2 and slots 1 to 3 type 0, so only slot 0 is
		// locked.
		return lockTypes != null && slot < lockTypes.length ? lockTypes[slot] : 0;
	}

	private static boolean isLocked(int lockType) {
		return lockType == 1 || lockType == 2 || lockType == 4;
	}

	private void showLocks() {
		for (int i = 0; i < lockViews.length; i++) {
			if (lockViews[i] != null) {
				int type = getLockType(i);
				lockViews[i].setVisibility(isLocked(type) ? View.VISIBLE : View.INVISIBLE);
				// The icon is set even for hidden locks; any type other than 2 or 4 gets
				// img_lock_weixin.
				lockViews[i].setImageResource(type == 2 ? R.drawable.img_lock_weibo : type == 4
						? R.drawable.img_lock_fujian : R.drawable.img_lock_weixin);
			}
		}
	}

	/**
	 * New lock types of the four stickers, after an unlock.
	 */
	public void setLockTypes(int[] lockTypes) {
		this.lockTypes = lockTypes;
		// Written back into the arguments so that onCreate restores the new types if the fragment
		// is recreated.
		getArguments().putIntArray("lockTypes", lockTypes);
		showLocks();
	}

	public void update(long time) {
		for (GifMtView view : views) {
			if (view != null) {
				view.setFrameTime(time);
			}
		}
	}

	/**
	 * The page shows its current frames again.
	 */
	public void start() {
		for (GifMtView view : views) {
			if (view != null) {
				view.render();
			}
		}
	}

	/**
	 * The page holds still on its current frames.
	 */
	public void pause() {
		start();
	}

	/**
	 * The clock stopped: the views let go of their frames until the next clock time.
	 */
	public void stop() {
		for (GifMtView view : views) {
			if (view != null) {
				view.release();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A tap for which isRapidClick holds is ignored and does not update the recorded click
		// time.
		if (isRapidClick()) {
			return;
		}
		recordClickTime();
		// onCreateView stored the slot index as the tag and gave listeners only to slots with a
		// path, so paths.get(slot) is in range.
		int slot = (Integer) v.getTag();
		int type = getLockType(slot);
		// The clock is stopped before either dialog is shown.
		host.stopGifClockOnEvent();
		if (isLocked(type)) {
			UnlockDialog.newInstance(type).show(getFragmentManager(), "lockDialog");
		} else {
			ShareDialogFragment.newInstance((String) paths.get(slot), isFromAd()).show(getFragmentManager(),
					"gifDialog");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so later uses of host need no null check.
		if (activity instanceof ChooseFaceCallback) {
			host = (ChooseFaceCallback) activity;
		} else {
			throw new RuntimeException("the activity must implements ChooseFaceCallback");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageIndex = getArguments().getInt("page");
		themeIndex = getArguments().getInt("theme");
		lockTypes = getArguments().getIntArray("lockTypes");
		// The fragment manager is handed over before any view exists because the controller
		// attaches its session through it when the first sticker arrives.
		controller.init(getFragmentManager(), isFromAd());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_theme_page, container, false);
		paths = loadPaths();
		for (int i = 0; i < SLOT_IDS.length; i++) {
			View slot = root.findViewById(SLOT_IDS[i]);
			// Slots without a sticker are hidden but keep their space, and they get no tag or
			// click listener.
			if (i >= paths.size()) {
				slot.setVisibility(View.INVISIBLE);
				continue;
			}
			views[i] = (GifMtView) slot.findViewById(R.id.gif_view);
			lockViews[i] = (ImageView) slot.findViewById(R.id.sticker_lock);
			slot.setTag(i);
			slot.setOnClickListener(this);
			GifViewBundle bundle = new GifViewBundle();
			bundle.view = views[i];
			bundle.progressBar = (ProgressBar) slot.findViewById(R.id.progress);
			// Composing starts at once, and the progress bar stays visible until the sticker is
			// ready.
			controller.onGifSaved(bundle, (String) paths.get(i));
		}
		// Runs after the loop, so only the lock views of filled slots are touched.
		showLocks();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release drops any sticker still waiting to be shown.
		controller.release();
	}
}
