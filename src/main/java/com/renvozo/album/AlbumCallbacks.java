/*
 * SelectorFragment casts its activity to this type in onAttach, so the activity must implement
 * both calls.
 */
package com.renvozo.album;

/**
 * The host of SelectorFragment: refreshGrid re-binds the grid's check marks after a
 * removal, confirmSelection confirms the multi-selection.
 */
public interface AlbumCallbacks {
    void refreshGrid();

    void confirmSelection();
}
