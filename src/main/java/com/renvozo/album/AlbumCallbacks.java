package com.renvozo.album;

/**
 * The host of SelectorFragment: unregisterReceivers re-binds the grid's check marks after a
 * removal, registerSystemDialogReceiver confirms the multi-selection.
 */
public interface AlbumCallbacks {
    void unregisterReceivers();

    void registerSystemDialogReceiver();
}
