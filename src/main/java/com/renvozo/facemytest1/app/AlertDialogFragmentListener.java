/*
 * Callbacks the hosting activity implements to learn which AlertDialogFragment button was pressed.
 */
package com.renvozo.facemytest1.app;

public interface AlertDialogFragmentListener {

	void onOkClicked(AlertDialogFragment dialogFragment);

	void onCancelClicked(AlertDialogFragment dialogFragment);

	void onSingleButtonClicked(AlertDialogFragment dialogFragment);
}
