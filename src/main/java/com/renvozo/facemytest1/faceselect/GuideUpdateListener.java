package com.renvozo.facemytest1.faceselect;

public interface GuideUpdateListener {
    void onUpdate();
}
