/*
 * A plain Switch under its own name, adding nothing but the two constructors used from code and
 * from layout inflation.
 */
package com.renvozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** The settings screen's on/off control; its listener is a CompoundButton.OnCheckedChangeListener. */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
