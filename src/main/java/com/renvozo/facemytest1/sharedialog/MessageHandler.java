/*
 * Turns messages sent to the handler that CommicShareDialog passes to its Weibo share call into
 * short toasts on the dialog's activity. msg.what picks the text: codes 2, 3 and 5 show fixed
 * strings, 4 shows the text carried in the message, and any other code shows nothing.
 */
package com.renvozo.facemytest1.sharedialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MessageHandler extends Handler 
{
	final CommicShareDialog dialog;

	MessageHandler(CommicShareDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 2:
			Toast.makeText(dialog.getActivity(), "\u56FE\u7247\u52A0\u8F7D\u9519\u8BEF", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(dialog.getActivity(), "\u5206\u4EAB\u6210\u529F", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			// msg.obj must be a String here, or the cast throws ClassCastException.
			Toast.makeText(dialog.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(dialog.getActivity(), "\u53D6\u6D88\u5206\u4EAB", Toast.LENGTH_SHORT).show();
			break;
		}
		super.handleMessage(msg);
	
	}
}
