package com.smk.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the third-party payment gate (com.smk.door). It answers unpaid: checkIsPayed is
 * false unless a test sets it with setPaidForTest; nothing in the app calls that. Its page is a
 * plain stand-in page.
 */
public class DoorMainActivity extends Activity {

    private static boolean paid = false;

    public static boolean checkIsPayed(Context context) {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static void callDoorMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DoorMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Payment page (stand-in): not paid");
        setContentView(text);
    }
}
