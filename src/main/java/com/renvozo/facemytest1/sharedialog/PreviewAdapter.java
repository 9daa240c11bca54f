/*
 * Pager adapter with one page per entry in the dialog's paths list, reading paths and imageFetcher
 * straight from CommicShareDialog. instantiateItem inflates a page holding an image and a progress
 * bar, starts loading the path into the image through the shared fetcher, and returns the page
 * view itself as the key object. isViewFromObject matches that key by identity, and destroyItem
 * removes it from the container.
 */
package com.renvozo.facemytest1.sharedialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.facemytest1.R;
import com.renvozo.util.log.LogUtil;

class PreviewAdapter extends PagerAdapter {
	final CommicShareDialog dialog;
	private Context context;

	public PreviewAdapter(CommicShareDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtil.debug(CommicShareDialog.TAG, "destroyItem:" + position);
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return dialog.paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		LogUtil.debug(CommicShareDialog.TAG, "instantiateItem:" + position);
		// Inflated without a parent; the page joins the pager only through the addView call below.
		View v = LayoutInflater.from(context).inflate(R.layout.content_view_progress, null);
		ImageView image = (ImageView) v.findViewById(R.id.imageView);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
		// The bar stays shown until ImageLoadCallback hides it.
		progressBar.setVisibility(View.VISIBLE);
		dialog.imageFetcher.loadImage(dialog.paths.get(position), image, new ImageLoadCallback(this, progressBar));
		container.addView(v);
		return v;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
