/*
 * Inserts the tapped emoji at textEdit's cursor. The text from emojiTexts[position] is wrapped in
 * a SpannableString whose whole length draws emojiDrawables[position], so the field shows the
 * picture while the text keeps the code. Both arrays are indexed by the same grid position.
 */
package com.renvozo.facemytest1.utils.share;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

public class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final SinaOrQzoneShareActivity activity;

    public EmojiItemClickListener(SinaOrQzoneShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        SpannableString spannableString = new SpannableString(EmojiUtil.emojiTexts[position]);
        Drawable drawable = activity.getResources().getDrawable(
                EmojiUtil.emojiDrawables[position]);
        // An ImageSpan drawable needs bounds to draw; intrinsic size keeps its native dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, EmojiUtil.emojiTexts[position].length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.textEdit.getEditableText().insert(activity.textEdit.getSelectionStart(), spannableString);
    }

}
