/*
 * A single-method callback that receives an int result state on click.
 */
package com.renvozo.facemytest1.utils.share;

public interface ShareProcessCallback {
    void onClick(int resultState);
}
