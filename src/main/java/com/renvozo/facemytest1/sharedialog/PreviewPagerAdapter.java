/*
 * Supplies one pager page per entry of the dialog's allPaths. Each page inflates a GifView with a
 * progress bar and registers the GifView in dialog.gifViews under its position, so the ticker can
 * drive the visible page. It then starts an asynchronous load whose callback begins playback.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.gif.GifView;
import com.renvozo.util.log.LogUtil;

class PreviewPagerAdapter extends PagerAdapter {

	private Context context;
	final SharePreviewDialog dialog;

	public PreviewPagerAdapter(SharePreviewDialog dialog,
			Context context) {
		
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public int getCount() {
		return dialog.allPaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LogUtil.debug(SharePreviewDialog.TAG, "instantiateItem:" + position);

		View view = LayoutInflater.from(this.context)
				.inflate(R.layout.content_gifview_progress, null);
		
		GifView gifView = (GifView) view.findViewById(R.id.gif_view);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

		// The view is registered before the load starts so the ticker can find it by position.
		// destroyItem removes the same key, so gifViews holds only pages the pager keeps alive.
		dialog.gifViews.put(position, gifView);
		
		dialog.gifLoader.loadGif(dialog.allPaths.get(position), gifView, progress, new PreviewGifLoadCallback(this, position));
		
		container.addView(view);
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated root view returned by instantiateItem is itself the page key.
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtil.debug(SharePreviewDialog.TAG, "destroyItem:" + position);
		
		dialog.gifViews.remove(position);
		container.removeView((View) object);
	}

}
