/*
 * Lists the image sources; each constant's lowercased name names a disk cache.
 */
package com.renvozo.util.ui.fetcher;

/** Where a FetcherListFragment's images come from; it also names the fetcher's disk cache. */
public enum FetcherType {
    NET_FETCHER
}
