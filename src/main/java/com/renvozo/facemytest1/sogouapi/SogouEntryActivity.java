/*
 * Entry activity that starts MainActivity for a result under request code 101, marked with
 * EXTRA_FROM_SOGOU and FLAG_ACTIVITY_SINGLE_TOP. When that result is RESULT_OK, the
 * APP_RESULT_CONTENT extra goes to sogouApi. Every path through onActivityResult finishes this
 * activity, and so does a failure to start MainActivity.
 */
package com.renvozo.facemytest1.sogouapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a;
import com.renvozo.facemytest1.MainActivity;
import com.renvozo.util.log.LogUtil;

public class SogouEntryActivity extends Activity {
    private static final String TAG = SogouEntryActivity.class.getSimpleName();
    /**
     * Created in onCreate before MainActivity is started, so it exists by the time the result
     * arrives.
     */
    private a sogouApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                switch (resultCode) {
                    // Only RESULT_OK passes APP_RESULT_CONTENT on, and a missing extra is skipped.
                    case RESULT_OK:
                        String result = data.getStringExtra("APP_RESULT_CONTENT");
                        if (result != null) {
                            this.sogouApi.a(result);
                        }
                        finish();
                        return;
                    default:
                        finish();
                        return;
                }
        }
        // Results for any request code other than 101 also just close this activity.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sogouApi = new a(this);
        LogUtil.debug(TAG, "onCreate");
        try {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("EXTRA_FROM_SOGOU", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            finish();
        }
    }
}
