/*
 * Runs on a Timer thread and only posts message 4128, so ShareHandler shows faceGrid on the
 * handler's thread.
 */
package com.renvozo.facemytest1.utils.share;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {
    final EmojiToggleClickListener owner;

    DelayedShowTask(EmojiToggleClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.uiHandler.sendEmptyMessage(4128);
    }
}
