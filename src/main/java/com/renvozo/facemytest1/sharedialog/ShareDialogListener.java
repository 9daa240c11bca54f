package com.renvozo.facemytest1.sharedialog;

import com.renvozo.facemytest1.faceselect.GifViewBundle;

/**
 * Host callbacks: fill the GIF view, handle dismissal, and supply the transaction id and the flag
 * that picks the layout.
 */
public interface ShareDialogListener {
	public void onGifSaved(GifViewBundle viewBundle, String path);

	public void onShareDismissed();

	public String getTransactionId();

	public boolean hasTransaction();
}
