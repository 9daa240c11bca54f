/*
 * Host-activity callbacks for the front or back camera choice.
 */
package com.renvozo.facemytest1.faceselect;

public interface CorrectChooseListener {

    void onFrontSelected(CorrectChooseDialog dialog);

    void onBackSelected(CorrectChooseDialog dialog);
}
