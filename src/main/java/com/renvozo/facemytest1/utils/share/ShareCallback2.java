package com.renvozo.facemytest1.utils.share;

public interface ShareCallback2 {
    void onClick(int resultState);
}
