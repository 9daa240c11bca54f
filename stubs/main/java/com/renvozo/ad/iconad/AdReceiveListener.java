package com.renvozo.ad.iconad;

/**
 * Stand-in for the iconad ad network client (not rebuilt): the callbacks AdClient makes.
 */
public abstract class AdReceiveListener {

    public abstract void onException(Exception e);

    public abstract void onFailed();

    public abstract String onGetAdJsonUrl();

    public abstract String onGetAppChannelId();

    public abstract void onHasntNewAd();

    public abstract void onSuccess(Ad ad);

    public abstract void onOpenWithWebview(Ad ad);

    public abstract void onClickAd(Ad ad);

    public abstract void onSlideAd(int position);

    public abstract void onAtMaxNum(int max);

    public abstract String onGetAreaAdJsonUrl();
}
