/*
 * Shows a short centered toast with a custom layout after a save; posted via the fragment's
 * handler from showSavedToast.
 */
package com.renvozo.facemytest1.sharedialog;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renvozo.facemytest1.R;

class ShowToastRunnable implements Runnable {
	final ShareDialogFragment fragment;
	
	ShowToastRunnable(ShareDialogFragment shareFragment) {
		this.fragment = shareFragment;
	}
	
	@Override
	public void run() {
		// Needs the fragment attached, since getActivity() supplies the inflater and context.
		View layout = fragment.getActivity().getLayoutInflater().inflate(R.layout.toast_save_gif_show, null);
		Toast toast = new Toast(fragment.getActivity());
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
