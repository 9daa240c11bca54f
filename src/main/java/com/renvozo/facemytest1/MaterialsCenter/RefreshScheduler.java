/*
 * Receives refresh requests from MaterialsFragment as a delay plus a tickWhenExpired flag.
 */
package com.renvozo.facemytest1.MaterialsCenter;

public interface RefreshScheduler {
    public void scheduleRefresh(long delay, boolean tickWhenExpired);
}
