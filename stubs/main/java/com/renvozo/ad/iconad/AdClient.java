package com.renvozo.ad.iconad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the iconad ad network client (not rebuilt): it fetches no ad feed; execute() shows
 * the ad it was given in the container, and a tap on it goes to the listener.
 */
public class AdClient {
    private final ViewGroup container;
    private final boolean showAd;
    private final Ad ad;
    private final AdReceiveListener listener;

    public AdClient(ViewGroup container, boolean showAd, Ad ad, AdReceiveListener listener) {
        this.container = container;
        this.showAd = showAd;
        this.ad = ad;
        this.listener = listener;
    }

    public void execute(boolean showDefault) {
        if (!showAd) {
            return;
        }
        ImageView view = new ImageView(container.getContext());
        view.setImageResource(ad.iconRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAd(ad);
                listener.onOpenWithWebview(ad);
            }
        });
        container.removeAllViews();
        container.addView(view);
        listener.onSuccess(ad);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
