/*
 * Checks that AlertDialogFragment shows either a single button or an OK/Cancel pair, and that each
 * click reaches the hosting activity through AlertDialogFragmentListener. A Robolectric-built Host
 * activity records every callback in order. The show helper commits the fragment and flushes the
 * transaction so the dialog exists. Each test then finds views by id, taps them and asserts on the
 * recorded clicks.
 */
package com.renvozo.facemytest1.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.facemytest1.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogFragmentTest {

    /**
     * Host activity the fragment calls back into; each callback appends a fixed tag, so the list
     * order is the order in which the buttons fired.
     */
    public static class Host extends FragmentActivity implements AlertDialogFragmentListener {
        final List<String> clicks = new ArrayList<>();
        public void onOkClicked(AlertDialogFragment d) { clicks.add("ok"); }
        public void onCancelClicked(AlertDialogFragment d) { clicks.add("cancel"); }
        public void onSingleButtonClicked(AlertDialogFragment d) { clicks.add("single"); }
    }

    /**
     * A new Host is built for each test instance, so clicks starts empty in every test; setup()
     * drives the activity to resumed so fragments can be shown on it.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    private Dialog show(AlertDialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "alert");
        // show() only schedules the transaction, and getDialog() on the next line would still be
        // null without running it here.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment.getDialog();
    }

    @Test
    public void oneButtonModeShowsOnlyTheSingleButton() {
        // The three-argument newInstance gives the one-button mode that the assertions below
        // expect.
        Dialog dialog = show(AlertDialogFragment.newInstance("存储卡不可用", "知道了", -1));

        assertEquals("存储卡不可用", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_two_btn).getVisibility());
        Button single = (Button) dialog.findViewById(R.id.btn_single);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals("知道了", single.getText().toString());
        single.performClick();
        // Only "single" is recorded, so the tap reached the host and no other callback fired.
        assertEquals(List.of("single"), host.clicks);
    }

    @Test
    public void twoButtonModeSendsOkAndCancelToTheHost() {
        // The four-argument form, with a dialog style, gives the two-button mode.
        Dialog dialog = show(AlertDialogFragment.newInstance("是否返回首页？", "返回", "留下", R.style.FF_Dialog_NO_Frame));

        assertEquals(View.GONE, dialog.findViewById(R.id.btn_single).getVisibility());
        Button ok = (Button) dialog.findViewById(R.id.button1);
        Button cancel = (Button) dialog.findViewById(R.id.button2);
        assertEquals("返回", ok.getText().toString());
        assertEquals("留下", cancel.getText().toString());
        ok.performClick();
        cancel.performClick();
        // OK is button1 and Cancel is button2; the list order shows each tap reached the host
        // once, in the order tapped.
        assertEquals(List.of("ok", "cancel"), host.clicks);
    }
}
