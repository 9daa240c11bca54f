/*
 * Shows the user's saved stickers in one of two pagers, GIFs or comic pictures, and is the host
 * that the pagers' pages and share dialogs call back into. A tab click builds a fresh fragment of
 * that kind, records which kind is shown in showingCommic, resets to browse mode and swaps the
 * fragment in. Every host callback then goes to whichever fragment showingCommic selects. The edit
 * button flips mode between 1 and 2, and deletions and drags past the last page come back as
 * listener calls.
 */
package com.renvozo.facemytest1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvozo.facemytest1.app.AppConfig;
import com.renvozo.facemytest1.faceselect.FacePhotoPopupInterface;
import com.renvozo.facemytest1.faceselect.GifOperateListener;
import com.renvozo.facemytest1.faceselect.PhotoFragmentInfoListener;
import com.renvozo.facemytest1.faceselect.PageEndListener;
import com.renvozo.facemytest1.faceselect.PhotoFragment;
import com.renvozo.facemytest1.faceselect.PhotoPageEndListener;
import com.renvozo.facemytest1.faceselect.PhotoPagerFragment;
import com.renvozo.facemytest1.utils.share.ShareUtil;
import com.renvozo.util.bitmapfun.loader.ImageLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * "My stickers": the saved GIFs (PhotoFragment) or the saved comics (PhotoPagerFragment), page by
 * page, with an edit mode that deletes. The pages and the share dialogs reach the pager shown
 * through this host.
 */
public class FacePhotoActivity extends AppBaseFragmentActivity implements View.OnClickListener, PhotoFragmentInfoListener,
		GifOperateListener, FacePhotoPopupInterface, PhotoPageEndListener, PageEndListener {

	/** Where the comic pictures are kept. */
	static final String COMMIC_DIR = AppConfig.rootDir + "/漫画";

	/**
	 * Each tab click replaces these with new instances, and only the one matching showingCommic
	 * sits in the container.
	 */
	private PhotoFragment gifFragment;
	private PhotoPagerFragment commicFragment;
	/**
	 * Picks the fragment for every routed callback; it is set before showContent, which reads it
	 * for the tab states and the mode reset.
	 */
	private boolean showingCommic = false;
	/** 1 browse, 2 edit (a tap deletes), as CommicPageFragment reads it. */
	private int mode = 1;
	private Button gifTab;
	private Button commicTab;
	private Button editButton;
	private View emptyView;
	/** WeChat's request when it started the app to ask for a sticker (see wxapi.WXEntryActivity). */
	private String wxTransaction;

	/**
	 * Image files of the comic folder, newest first.
	 */
	static ArrayList listCommics(String dir) {
		// The files are sorted before filtering, so the kept paths stay newest first. A missing or
		// unreadable folder makes listFiles return null, which yields an empty list.
		ArrayList paths = new ArrayList();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// The arguments are compared as b before a, so larger modification times come
					// first.
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File f : files) {
				String name = f.getName().toLowerCase();
				// Case is ignored and empty files are skipped: a.PNG (modified at 200), c.txt
				// (300), d.jpg (0 bytes, 250) and b.jpg (100) give [a.PNG, b.jpg].
				if (f.length() > 0 && (name.endsWith(".jpg") || name.endsWith(".png"))) {
					paths.add(f.getPath());
				}
			}
		}
		return paths;
	}

	private void showGifs() {
		showingCommic = false;
		gifFragment = PhotoFragment.newInstance(0, wxTransaction, null);
		gifFragment.setPageEndListener(this);
		// Here the fragment reports its own emptiness, while showCommics judges emptiness from the
		// list it builds.
		showContent(gifFragment, gifFragment.isEmpty());
	}

	private void showCommics() {
		showingCommic = true;
		// The folder is read again on each tab click, so pictures added since the last click show
		// up.
		ArrayList paths = listCommics(COMMIC_DIR);
		commicFragment = PhotoPagerFragment.newInstance(0, wxTransaction, paths);
		commicFragment.setPageEndListener(this);
		showContent(commicFragment, paths.isEmpty());
	}

	private void showContent(Fragment content, boolean empty) {
		// Every switch starts in browse mode.
		setMode(1);
		// The tab of the kind now shown is disabled, so only the other tab can be pressed.
		gifTab.setEnabled(showingCommic);
		commicTab.setEnabled(!showingCommic);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		// replace drops the previous fragment from the container. commitAllowingStateLoss lets the
		// switch run even after the state has been saved, but then the transaction is not
		// restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_face_photo_content, content)
				.commitAllowingStateLoss();
	}

	private void setMode(int mode) {
		// The field is set before the pages are resumed, so anything that reads getInitialMode
		// during resumeAllPages sees the new mode.
		this.mode = mode;
		editButton.setText(mode == 2 ? "完成" : "编辑");
		// Only the fragment of the kind on screen is told; the null checks guard a fragment that
		// has not been built yet.
		if (showingCommic && commicFragment != null) {
			commicFragment.resumeAllPages();
		} else if (!showingCommic && gifFragment != null) {
			gifFragment.resumeAllPages();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_photo);
		findViewById(R.id.btn_face_photo_back).setOnClickListener(this);
		gifTab = (Button) findViewById(R.id.btn_face_photo_gif);
		commicTab = (Button) findViewById(R.id.btn_face_photo_commic);
		editButton = (Button) findViewById(R.id.btn_face_photo_edit);
		emptyView = findViewById(R.id.tv_face_photo_empty);
		// This is read once here and handed to every fragment that showGifs or showCommics
		// creates.
		wxTransaction = ShareUtil.getTransactionFromBundle(getIntent().getExtras());
		gifTab.setOnClickListener(this);
		commicTab.setOnClickListener(this);
		editButton.setOnClickListener(this);
		// The GIF tab is the start page. The views and listeners must be set first because
		// showContent uses them.
		showGifs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_face_photo_back:
				finish();
				break;
			case R.id.btn_face_photo_gif:
				showGifs();
				break;
			case R.id.btn_face_photo_commic:
				showCommics();
				break;
			case R.id.btn_face_photo_edit:
				// Toggles between 2 (edit) and 1 (browse).
				setMode(mode == 2 ? 1 : 2);
				break;
		}
	}

	@Override
	public void onUpdate() {
		// The last picture was deleted.
		emptyView.setVisibility(View.VISIBLE);
		// Goes back to browse mode, since nothing is left to delete.
		setMode(1);
	}

	@Override
	public void loadImage(String path, ImageView target, ImageLoadListener loadListener) {
		if (showingCommic) {
			// Comics load the picture itself, while GIFs load a thumbnail.
			commicFragment.loadImage(path, target, loadListener);
		} else {
			gifFragment.loadThumbnail(path, target, loadListener);
		}
	}

	@Override
	public ArrayList getImagePaths(int page) {
		return showingCommic ? commicFragment.getPagePhotos(page) : gifFragment.getPagePaths(page);
	}

	@Override
	public ArrayList deleteImage(int page, int index) {
		// Removes the picture and returns the list of the page it was on, as the shown fragment
		// builds that list.
		return showingCommic ? commicFragment.removeAndGetPage(page, index) : gifFragment.removeGifAndGetPage(page,
				index);
	}

	@Override
	public int getInitialMode() {
		// Pages call this so they start in the current mode.
		return mode;
	}

	@Override
	public void removePage(int page) {
		if (showingCommic) {
			commicFragment.deletePage(page);
		} else {
			gifFragment.removePage(page);
		}
	}

	@Override
	public ArrayList getAllImagePaths() {
		return showingCommic ? commicFragment.getPhotoPaths() : gifFragment.getGifPaths();
	}

	/**
	 * The share dialog shows a picture of another page: the pager follows.
	 */
	@Override
	public void loadPage(int pageIndex) {
		if (showingCommic) {
			commicFragment.setCurrentPage(pageIndex);
		} else {
			gifFragment.setCurrentPage(pageIndex);
		}
	}

	@Override
	public void onReachEnd() {
		// Both end-of-pages listener interfaces share one handler.
		onEndReached();
	}

	@Override
	public void onEndReached() {
		// Told on every drag past the last page: one toast until the dragging pauses.
		if (!isRapidAction()) {
			showToast("已经是最后一页了", Toast.LENGTH_SHORT);
		}
		markActionTime();
	}

	@Override
	public void onHomeKey() {
	}

	@Override
	public boolean shouldRegisterDialogReceiver() {
		return false;
	}

	@Override
	public boolean needsStorage() {
		return true;
	}
}
