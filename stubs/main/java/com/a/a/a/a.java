package com.a.a.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Sogou keyboard's app-integration SDK (obfuscated class com.a.a.a.a): the real
 * SDK hands the result text back to the Sogou keyboard; with no keyboard here it logs the text.
 */
public class a {

    public a(Activity activity) {
    }

    /** Takes the text the entry activity returns to the keyboard. */
    public void a(String result) {
        Log.i("SogouSdk", "result for the keyboard: " + result);
    }
}
