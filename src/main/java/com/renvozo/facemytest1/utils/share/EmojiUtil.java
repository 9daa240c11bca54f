/*
 * Keeps two parallel tables, the Weibo emoji codes and their drawables, and uses them in two ways.
 * As a grid adapter, each item is a code and each view shows its picture; parseEmoji lays the
 * pictures over the codes in a text. Both read the tables by the same index.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvozo.facemytest1.R;

/**
 * The Weibo emoji of the compose screen: the code Weibo reads in a post ("[哈哈]") and the picture
 * shown for it, at the same index. As an adapter it fills the emoji grid; parseEmoji shows the codes
 * in a text as their pictures.
 */
public class EmojiUtil extends BaseAdapter {
    /**
     * The two arrays must keep the same length and order: getCount counts codes while getView
     * indexes drawables, so a shorter drawable array would throw for the last items.
     */
    public static String[] emojiTexts = { "[微笑]", "[哈哈]", "[爱你]", "[泪]", "[怒]", "[晕]", "[心]", "[赞]" };
    public static int[] emojiDrawables = { R.drawable.share_emoji_smile, R.drawable.share_emoji_laugh,
            R.drawable.share_emoji_love, R.drawable.share_emoji_tears, R.drawable.share_emoji_angry,
            R.drawable.share_emoji_dizzy, R.drawable.share_emoji_heart, R.drawable.share_emoji_good };

    private final Context context;

    public EmojiUtil(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return emojiTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return emojiTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, and only its picture changes.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageResource(emojiDrawables[position]);
        return view;
    }

    /**
     * The text with each emoji code covered by an ImageSpan of its picture; the codes stay in the
     * text, so the text Weibo gets and its length are unchanged.
     */
    public static CharSequence parseEmoji(Context context, String text) {
        SpannableString result = new SpannableString(text);
        for (int i = 0; i < emojiTexts.length; i++) {
            String code = emojiTexts[i];
            // Each search resumes after the end of the previous match, so "[哈哈][哈哈]" gets spans
            // from 0 to 4 and from 4 to 8, and matches never overlap.
            for (int start = text.indexOf(code); start >= 0; start = text.indexOf(code, start + code.length())) {
                Drawable drawable = context.getResources().getDrawable(emojiDrawables[i]);
                // A span needs bounds before it can draw; here the picture keeps its intrinsic
                // size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
