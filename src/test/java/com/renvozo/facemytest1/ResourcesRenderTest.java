package com.renvozo.facemytest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ResourcesRenderTest {

    @Test
    public void alertDialogLayoutInflatesAndRenders() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.alter_dialog);
        ((TextView) activity.findViewById(R.id.message)).setText("是否返回首页？");

        Button ok = (Button) activity.findViewById(R.id.button1);
        Button cancel = (Button) activity.findViewById(R.id.button2);
        assertEquals("确定", ok.getText().toString());
        assertEquals("取消", cancel.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_two_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_single).getVisibility());

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 200);
        assertTrue(ok.getWidth() > 0 && ok.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The ok button's blue background shows behind its label.
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        assertEquals(0xFF1E88E5, bitmap.getPixel(at[0] + 4, at[1] + ok.getHeight() / 2));
        try (FileOutputStream out = new FileOutputStream(new File("target", "alter_dialog.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
