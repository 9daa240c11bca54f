/*
 * Builds a dialog from the alter_dialog layout and reports its button presses to the activity it
 * is attached to. A static factory stores the message, button titles and style in the arguments
 * bundle. onCreateDialog reads them back, picks one-button or two-button mode and wires each
 * titled button to a click listener class. Those listener classes call the activity through the
 * listener field set in onAttach, so the fragment must be attached before any button can respond.
 */
package com.renvozo.facemytest1.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.facemytest1.R;

public class AlertDialogFragment extends DialogFragment {

	private Button okButton;
	private Button cancelButton;
	private Button singleButton;
	/**
	 * Any object a caller attaches so that listener callbacks can read it back through getData;
	 * the fragment itself does nothing else with it.
	 */
	private Object data;

	/**
	 * Single-button form: mode_twobutton_type is stored as false, so the cancel title labels the
	 * lone button. Passing -1 as styleResid selects the default frameless style.
	 */
	public static AlertDialogFragment newInstance(String message, String cancelButtonTitle, int styleResid) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("info_type", 1);
		arguments.putString("message_key", message);
		arguments.putString("cancel_button_title_key", cancelButtonTitle);
		arguments.putInt("style_resid_key", styleResid);
		arguments.putBoolean("mode_twobutton_type", false);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	/**
	 * Two-button form: no mode flag is stored, so onCreateDialog falls back to its default of
	 * true.
	 */
	public static AlertDialogFragment newInstance(String message, String okButtonTitle, String cancelButtonTitle, int styleResid) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("info_type", 1);
		arguments.putString("message_key", message);
		arguments.putString("cancel_button_title_key", cancelButtonTitle);
		arguments.putString("ok_button_title_key", okButtonTitle);
		arguments.putInt("style_resid_key", styleResid);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * Set from the host activity in onAttach and read directly by the OK, cancel and single-button
	 * click listener classes.
	 */
	AlertDialogFragmentListener listener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AlertDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getName() + 
					"Activity must implement AlertDialogFragmentListener.");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arg = getArguments();
		// Both factories store 1, so the resource-id branch below runs only for arguments that
		// lack info_type.
		int infoType = arg.getInt("info_type", 2);
		String title = null;
		String message = null;
		String okButtonTitle = null;
		String cancelButtonTitle = null;
		int styleResid = -1;
		if (infoType == 2) {
			// texts are given as string resource ids
			int titleID = arg.getInt("title_key");
			if(titleID != 0) {
				title = getResources().getString(titleID);
			}
			
			int messageID = arg.getInt("message_key");
			if (messageID != 0) {
				message = getResources().getString(messageID);
			}
			
			int cancelID = arg.getInt("cancel_button_title_key");
			if(cancelID != 0) {
				cancelButtonTitle = getResources().getString(cancelID);
			}
		} else {
			message = arg.getString("message_key");
			okButtonTitle = arg.getString("ok_button_title_key");
			cancelButtonTitle = arg.getString("cancel_button_title_key");
			styleResid = arg.getInt("style_resid_key", -1);
		}
		
		// For example, newInstance(msg, "Close", -1) leaves styleResid at -1, and the dialog uses
		// FF_Dialog_NO_Frame.
		int style = styleResid == -1 ? R.style.FF_Dialog_NO_Frame : styleResid;
		Dialog dialog = new Dialog(getActivity(), style);
		dialog.setContentView(R.layout.alter_dialog);
		boolean twoButtons = arg.getBoolean("mode_twobutton_type", true);
		
		dialog.setCanceledOnTouchOutside(false);
		okButton = (Button) dialog.findViewById(R.id.button1);
		cancelButton = (Button) dialog.findViewById(R.id.button2);
		singleButton =  (Button) dialog.findViewById(R.id.btn_single);
		
		// In single mode the two-button row is hidden and only the lone button shows; without a
		// cancel title it keeps the layout's text and gets no click listener.
		if (!twoButtons) {
            dialog.findViewById(R.id.ll_two_btn).setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
            if(cancelButtonTitle != null) {
                singleButton.setText(cancelButtonTitle);
                singleButton.setOnClickListener(new SingleButtonClickListener(this));
            }
        }
		if (message != null) {
			TextView textView = (TextView) dialog.findViewById(R.id.message);
			if (textView != null) {
				textView.setText(message);
			}			
		}
		
		// Each of the two buttons is labeled and made clickable only when its title was given, so
		// a missing title leaves that button inert.
		if(cancelButtonTitle != null && twoButtons) {
			cancelButton.setText(cancelButtonTitle);
			cancelButton.setOnClickListener(new CancelClickListener(this));
		}
		
		if(okButtonTitle != null && twoButtons) {
			okButton.setText(okButtonTitle);
			okButton.setOnClickListener(new OkClickListener(this));
		}
		return dialog;
	}
}
