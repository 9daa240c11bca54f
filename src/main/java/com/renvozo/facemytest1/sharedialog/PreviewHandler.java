/*
 * Turns message codes posted to SharePreviewDialog into UI work. Code 1 refreshes the
 * previous/next buttons, codes 2, 3 and 5 show fixed toasts, code 4 shows msg.obj as the toast
 * text, and any other code is ignored before the base handler runs.
 */
package com.renvozo.facemytest1.sharedialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PreviewHandler extends Handler {

	final SharePreviewDialog dialog;
	
	PreviewHandler(SharePreviewDialog dialog){
		super();
		this.dialog = dialog;
	}
	
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            	dialog.refreshButtons();
            	break;  
            case 2:
                Toast.makeText(dialog.getActivity(), "图片加载错误", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(dialog.getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // Code 4 requires msg.obj to be a String, because any other type fails this cast.
                Toast.makeText(dialog.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(dialog.getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

}
