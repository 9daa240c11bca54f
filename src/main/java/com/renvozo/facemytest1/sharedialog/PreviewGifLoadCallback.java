/*
 * Hands a finished GIF load back to one pager page. When the loader reports completion for a
 * GifView, the view gets the dialog loader's cache and starts showing the path at the captured
 * position, using the loader's decoder.
 */
package com.renvozo.facemytest1.sharedialog;

import android.widget.ImageView;

import com.renvozo.facemytest1.gif.GifLoadCallback;
import com.renvozo.facemytest1.gif.GifView;
import com.renvozo.util.log.LogUtil;

class PreviewGifLoadCallback implements GifLoadCallback {

	final PreviewPagerAdapter adapter;
	final int position;

	PreviewGifLoadCallback(PreviewPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onLoadCompleted(ImageView imageView) {
		if (imageView instanceof GifView) {
			LogUtil.debug(SharePreviewDialog.TAG, "instantiateItem: loadGifCompleted");
			((GifView) imageView).setGifCache(adapter.dialog.gifLoader.getGifCache());
			((GifView) imageView).showGif((String) adapter.dialog.allPaths.get(position), adapter.dialog.gifLoader.getDecoder());
		}
	}
}
