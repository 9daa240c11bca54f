/*
 * Built with the no-argument Handler constructor, so it handles messages on the thread that
 * created it and acts directly on AlbumListFragment's dialog, list and adapter.
 */
package com.renvozo.album;

import android.os.Handler;
import android.os.Message;

/**
 * The list's twin of ImageGridHandler. Message 0 closes the progress dialog after a null query. 1
 * shows it and restarts loading. 2 refreshes the list and closes the dialog.
 */
class AlbumListHandler extends Handler {
  final AlbumListFragment fragment;

  AlbumListHandler(AlbumListFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 0:
        fragment.progressDialog.dismiss();

        break;

      case 1:
        fragment.progressDialog.show();
        // Holds the fragment's lock while albums is cleared and a fresh loader thread is started.
        synchronized (fragment.lock) {
          // When albums is null, nothing is cleared and no load starts, yet the dialog shown above
          // stays open.
          if (fragment.albums != null) {
            fragment.albums.clear();
            // ListView checks that its adapter was told about the change before its next layout.
            fragment.adapter.notifyDataSetChanged();
            // Each message 1 starts a new thread running loadTask, which calls loadAlbums off the
            // handler's thread.
            new Thread(fragment.loadTask).start();
          }
        }

        break;

      case 2:
        fragment.adapter.notifyDataSetChanged();
        fragment.progressDialog.cancel();

        break;
    }
  }
}
