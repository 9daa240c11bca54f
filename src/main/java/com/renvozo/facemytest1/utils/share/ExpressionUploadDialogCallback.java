/*
 * A stateless click handler; each qualifying click starts a new ExpressionUploadCancelThread
 * holding this callback.
 */
package com.renvozo.facemytest1.utils.share;

/**
 * 点击回调：取消表情上传
 */
final class ExpressionUploadDialogCallback implements ShareProcessCallback {
    @Override
    public void onClick(int flag) {
        // Only flag 1 cancels, and the cancel runs on a separate thread.
        if (flag == 1) {
            new ExpressionUploadCancelThread(this).start();
        }
    }
}
