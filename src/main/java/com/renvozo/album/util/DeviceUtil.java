/*
 * Compares the VM's heap ceiling from Runtime.maxMemory with a fixed byte count; 64 * 1024 * 1024
 * is 67108864 bytes.
 */
package com.renvozo.album.util;

public class DeviceUtil {
    private static final long PRELOAD_HEAP_BYTES = 64L * 1024 * 1024;

    /**
     * The guide's frame animations keep several full-screen frames decoded at once, which only a
     * heap of 64 MB or more affords.
     */
    public static boolean shouldPreloadFrames() {
        return Runtime.getRuntime().maxMemory() >= PRELOAD_HEAP_BYTES;
    }
}
