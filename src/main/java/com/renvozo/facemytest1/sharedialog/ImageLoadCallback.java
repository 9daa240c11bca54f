/*
 * Per-page load listener that PreviewAdapter passes to the image fetcher together with that page's
 * progress bar. The failed and loading callbacks leave the bar as it is, so a failed load keeps
 * the bar visible.
 */
package com.renvozo.facemytest1.sharedialog;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.util.bitmapfun.loader.ImageLoadListener;

class ImageLoadCallback implements ImageLoadListener
{
	final ProgressBar progressBar;
	final PreviewAdapter adapter;

	ImageLoadCallback(PreviewAdapter adapter, ProgressBar progressbar)
	{
		super();
		this.adapter = adapter;
		progressBar = progressbar;
	}

	@Override
	public void onLoadFailed()
	{
	}

	@Override
	public void onLoadCompleted(ImageView image, Drawable drawable)
	{
		// Invisible, not gone, so the bar keeps its layout space. Only onLoadCompleted hides it.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoading(boolean flag)
	{
	}
}
