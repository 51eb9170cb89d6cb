/*
 * Receives an Android Bitmap image on success, or a failure message.
 */
package cn.miravo.presenter.view;

import android.graphics.Bitmap;

public interface IVerifyView extends IBaseView {
    void verifySuccess(Bitmap response);
    void verifyFailure(String errorMsg);
}
