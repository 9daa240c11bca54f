package com.renvozo.facemytest1.utils.share;

/**
 * 点击回调：取消表情上传
 */
final class ShareMenuClickListener implements ShareProcessCallback {
    @Override
    public void onClick(int flag) {
        // Only flag 1 cancels, and the cancel runs on a separate thread.
        if (flag == 1) {
            new ExpressionUploadThread(this).start();
        }
    }
}
