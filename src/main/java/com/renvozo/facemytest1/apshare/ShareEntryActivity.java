/*
 * Has no screen of its own: onCreate pulls a transaction string out of the starting intent,
 * launches the app's screen of type 17 with it, and finishes at once.
 */
package com.renvozo.facemytest1.apshare;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.android.api.c;
import com.renvozo.facemytest1.app.FaceAppHelper;

/**
 * Alipay starts this activity when it asks for a sticker. The request's transaction goes to the
 * camera, which hands it on to the share dialog's answer; then it closes.
 */
public class ShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String transaction = c.a(this, 123L).a(getIntent());
        FaceAppHelper.launchActivity(this, 17, transaction);
        // Finishing right after the launch means this activity is never shown and Back does not
        // return to it.
        finish();
    }
}
