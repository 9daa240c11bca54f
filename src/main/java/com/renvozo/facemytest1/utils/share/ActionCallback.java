/*
 * Single-method callback whose implementers run an action when perform() is called.
 */
package com.renvozo.facemytest1.utils.share;

public interface ActionCallback {
    void perform();
}
