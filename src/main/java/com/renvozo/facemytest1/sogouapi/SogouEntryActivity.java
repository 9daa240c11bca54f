package com.renvozo.facemytest1.sogouapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a;
import com.renvozo.facemytest1.MainActivity;
import com.renvozo.util.log.LogUtil;

/**
 * Opens MainActivity for a result and finishes itself once that result returns or the launch
 * fails.
 */
public class SogouEntryActivity extends Activity {
    private static final String TAG = SogouEntryActivity.class.getSimpleName();
    private a sogouApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK. Only then is APP_RESULT_CONTENT passed on, and a
                    // missing extra is skipped.
                    case -1:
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
        // Any other request code also just finishes.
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
            // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP (0x20000000).
            intent.setFlags(536870912);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            finish();
        }
    }
}
