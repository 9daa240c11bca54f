package com.renvozo.album;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Message 0 closes the progress dialog after a null query. 1 shows it and restarts loading. 2
 * refreshes the grid and closes the dialog.
 */
class ImageGridHandler extends Handler {
  final ImageGridFragment owner;

  ImageGridHandler(ImageGridFragment owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 0:
        owner.progressDialog.dismiss();

        break;

      case 1:
        owner.progressDialog.show();
        // images is cleared under the lock so that loadImages sees an empty list and queries
        // again. A null list from an earlier query is replaced by an empty one.
        synchronized (owner.lock) {
          if (owner.images != null) {
            owner.images.clear();
          } else {
            owner.images = new ArrayList();
          }
          new Thread(owner.loadTask).start();
        }

        break;

      case 2:
        owner.adapter.notifyDataSetChanged();
        owner.progressDialog.cancel();

        break;
    }
  }
}
