/*
 * Checks that EmojiUtil.parseEmoji keeps the text as it was and lays ImageSpans only over the
 * bracket codes it knows.
 */
package com.renvozo.facemytest1.utils.share;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiUtilTest {
    @Test
    public void coversEachKnownCodeWithAPictureAndKeepsTheText() {
        String text = "a[哈哈]b[心][心][不是表情]";
        Spanned parsed = (Spanned) EmojiUtil.parseEmoji(RuntimeEnvironment.getApplication(), text);

        assertEquals(text, parsed.toString());
        ImageSpan[] spans = parsed.getSpans(0, parsed.length(), ImageSpan.class);
        // getSpans gives no order, so spans are sorted by start before their ranges are joined.
        Arrays.sort(spans, Comparator.comparingInt(parsed::getSpanStart));
        StringBuilder ranges = new StringBuilder();
        for (ImageSpan span : spans) {
            ranges.append(parsed.getSpanStart(span)).append('-').append(parsed.getSpanEnd(span)).append(' ');
        }
        // a takes index 0 and the first code 1-5; b sits at 5, the repeated code fills 6-9 and
        // 9-12 with a span each, and the last code, 12-18, gets none.
        assertEquals("1-5 6-9 9-12 ", ranges.toString());
    }
}
