/*
 * Collects a mobile number, password and SMS code and registers the account with a POST. The
 * register button stays disabled until all three fields are non-blank. Tapping it checks the
 * number and password locally, then posts them with the SMS code and app credentials. The SMS link
 * posts the number, and on success locks itself behind a 60-second countdown that re-enables it at
 * the end. A successful registration returns the number as the "mobile" extra with RESULT_OK and
 * finishes.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.listener.TextChangeListener;
import com.zalnolix.open.sdk.utils.CheckUtil;
import com.zalnolix.open.sdk.utils.HttpUtil;
import com.zalnolix.open.sdk.widget.LoadingProgress;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity {

    private TextView getSmsView;

    private Button registerButton;

    private EditText passwordView, smsView, accountView;

    private ProgressDialog loadingDialog;

    private CountDownTimer countDownTimer;

    /**
     * Countdown length in seconds; the timer runs waitCount × 1000 ms, i.e. 60,000 ms, ticking
     * each second.
     */
    private int waitCount = 60;

    public static void start (Context context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingProgress(this);
        // One listener shared by all three fields re-evaluates the button on every edit.
        TextChangeListener textChangeListener = new TextChangeListener() {

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                changeButtonState();
            }

        };
        accountView = getView(R.id.account_editText);
        smsView = getView(R.id.sms_editText);
        passwordView = getView(R.id.password_editText);
        registerButton = getView(R.id.register_button);
        getSmsView = getView(R.id.get_sms_textView);
        final ImageView eyeView = getView(R.id.eye_imageView);
        TextView agreementView = getView(R.id.agreement_textView);
        accountView.addTextChangedListener(textChangeListener);
        passwordView.addTextChangedListener(textChangeListener);
        smsView.addTextChangedListener(textChangeListener);
        // The password starts visible (HideReturnsTransformationMethod, set below) with the
        // open-eye icon to match; showOrHidePassword flips both together.
        eyeView.setImageResource(R.mipmap.icon_eye_open);
        eyeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                showOrHidePassword(passwordView, eyeView);
            }

        });
        passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        getSmsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                getSms();
            }

        });
        agreementView.setText(Html.fromHtml(getString(R.string.zalnolix_agreement)));
        agreementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                AgreementActivity.start(RegisterActivity.this);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                register();
            }
        });
        // Created once but only started after a successful SMS request. onTick divides by 1000
        // with truncation, so 59,400 ms left shows 59.
        countDownTimer = new CountDownTimer(waitCount * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (getSmsView != null) {
                    getSmsView.setText(getString(R.string.countdown_time, (millisUntilFinished / 1000)));
                }
            }

            // getSms removes the click listener when the countdown starts, so it is put back here
            // along with the retry text and color.
            public void onFinish() {
                if (getSmsView != null) {
                    getSmsView.setText(R.string.hint_verify_sms_retry);
                    getSmsView.setTextColor(getResources().getColor(R.color.pink_bright));
                    getSmsView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick (View v) {
                            getSms();
                        }
                    });
                }
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_register;
    }

    /**
     * Blank includes whitespace-only text, so "  " in any field keeps the button disabled.
     */
    private void changeButtonState(){
        boolean isAccountBlank = TextUtils.isBlank(accountView.getText());
        boolean isPasswordBlank = TextUtils.isBlank(passwordView.getText());
        boolean isSmsBlank = TextUtils.isBlank(smsView.getText());
        if (! isAccountBlank && ! isPasswordBlank && ! isSmsBlank) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_register);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they don't update the SMS view after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The SMS code gets no local check beyond the button's non-blank rule.
     */
    private void register() {
        final String account = accountView.getText().toString();
        boolean mobileVerify = CheckUtil.checkMobile(account);
        if (! mobileVerify) {
            Toast.makeText(this, R.string.hint_mobile_validate, Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordView.getText().toString();
        boolean passwordVerify = CheckUtil.checkPass(password);
        if (! passwordVerify) {
            Toast.makeText(this, R.string.hint_new_password_validate, Toast.LENGTH_SHORT).show();
            return;
        }
        String inputSms = smsView.getText().toString();
        RequestParams params = new RequestParams();
        params.put("username", account);
        params.put("password", password);
        params.put("sms_code", inputSms);
        params.put("client_id", appId);
        // appId and appKey are sent as client_id and client_secret with both the register and SMS
        // requests.
        params.put("client_secret", appKey);
        HttpUtil.post(this, HttpConstant.httpApi.REGISTER_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure (int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(RegisterActivity.this, R.string.failure_request, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess (int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    boolean success = resultJson.getBoolean("success");
                    // msg is read before success is acted on, so a response without "msg" throws,
                    // shows the JSON-format error and does not finish even when success is true.
                    String msg = resultJson.getString("msg");
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Intent resultData = new Intent();
                        // The number is returned under "mobile" so a caller that used
                        // startForResult receives it.
                        resultData.putExtra("mobile", account);
                        setResult(Activity.RESULT_OK, resultData);
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, R.string.failure_format_json, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getSms() {
        String account = accountView.getText().toString();
        // An empty number gets its own prompt before the format check.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.hint_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean mobileVerify = CheckUtil.checkMobile(account);
        if (! mobileVerify) {
            Toast.makeText(this, R.string.hint_mobile_validate, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        params.put("username", account);
        HttpUtil.post(this, HttpConstant.httpApi.SEND_SMS_URL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure (int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(RegisterActivity.this, R.string.failure_get_sms, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess (int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    boolean success = resultJson.getBoolean("success");
                    // Here success is acted on before msg is read, so the countdown starts even if
                    // a missing "msg" then throws.
                    if (success) {
                        // Clearing the listener and graying the text block repeat requests until
                        // onFinish restores them.
                        getSmsView.setOnClickListener(null);
                        getSmsView.setTextColor(Color.parseColor("#CCCCCC"));
                        countDownTimer.start();
                    }
                    String msg = resultJson.getString("msg");
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, R.string.failure_format_json, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showOrHidePassword(EditText passwordEditText, ImageView eyeImageView) {
        if (passwordEditText == null || eyeImageView == null) {
            return;
        }
        // Setting a new transformation method can move the cursor, so the selection end is saved
        // and restored. A method of neither type leaves the field and icon unchanged.
        int index = passwordEditText.getSelectionEnd();
        TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
        if (transformationMethod instanceof PasswordTransformationMethod) {
            eyeImageView.setImageResource(R.mipmap.icon_eye_open);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else if (transformationMethod instanceof HideReturnsTransformationMethod) {
            eyeImageView.setImageResource(R.mipmap.icon_eye_close);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEditText.setSelection(index);
    }

}
