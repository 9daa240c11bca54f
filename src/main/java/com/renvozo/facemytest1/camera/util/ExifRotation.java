/*
 * Reads the saved picture-orientation correction for the back or front camera and turns its
 * quarter turns into degrees.
 */
package com.renvozo.facemytest1.camera.util;

import com.renvozo.facemytest1.utils.SettingStore;

/**
 * The turn, in degrees clockwise, that makes a captured frame upright: the picture orientation
 * (quarter turns) chosen in the correction for that camera.
 */
public class ExifRotation {

    public static int computeRotation(boolean isBack) {
        SettingStore store = SettingStore.getInstance();
        int quarters = isBack ? store.getRearImageOrientation() : store.getFrontImageOrientation();
        // Example: 3 quarters gives 270, and 5 wraps to 90.
        return (quarters % 4) * 90;
    }
}
