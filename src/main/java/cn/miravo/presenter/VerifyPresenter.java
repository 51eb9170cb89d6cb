/*
 * Downloads an image verification code as raw bytes and decodes it into a Bitmap for an
 * IVerifyView. The request sends the caller's key with fixed size, length, source and time fields
 * and no session token. Every failure shows the same fixed message.
 */
package cn.miravo.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.miravo.BuildConfig;
import cn.miravo.presenter.view.IVerifyView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.NetWorkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class VerifyPresenter extends BasePresenter {
    private IVerifyView verifyView;

    public VerifyPresenter(IVerifyView verifyView) {
        this.verifyView = verifyView;
    }

    public void getImageVerify(final Context context, String key) {
        // Unlike the other presenters, a null context also makes this a no-op, since it is needed
        // for the connectivity check and the request.
        if (verifyView != null && context != null) {
            if (!NetWorkUtils.isConnected(context)) {
                verifyView.verifyFailure(NETWORK_FAILURE);
                return;
            }

            // All fields other than key are constants or the build's DEVICE_CODE, so every call
            // asks for the same kind of image.
            HashMap<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("width", "100");
            params.put("height", "44");
            params.put("len", "4");
            params.put("source", BuildConfig.DEVICE_CODE);
            params.put("time", "3600");
            ZalnolixHttpClient.post(context, "http://msg.appportal.example/v1/img/vcode", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (verifyView != null) {
                        if (statusCode == 200) {
                            try {
                                // decodeByteArray returns null rather than throwing when it cannot
                                // decode the bytes, so verifySuccess can be passed a null bitmap;
                                // a null responseBody throws here and lands in the catch below.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                verifyView.verifySuccess(bitmap);
                            } catch (Exception e) {
                                uploadTestin(context, "获取验证码失败.", e);
                                verifyView.verifyFailure("获取验证码失败, 请稍候再试...");
                            } catch (OutOfMemoryError e) {
                                verifyView.verifyFailure("获取验证码失败, 请稍候再试...");
                            }
                        } else {
                            verifyView.verifyFailure("获取验证码失败, 请稍候再试...");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (verifyView != null) {
                        verifyView.verifyFailure("获取验证码失败, 请稍候再试...");
                    }
                }
            });
        }
    }

}
