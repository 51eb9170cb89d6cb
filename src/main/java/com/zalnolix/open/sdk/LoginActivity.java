/*
 * Runs an OAuth-style login screen and reports its outcome to an AuthListener handed to start().
 * On creation it posts for the app's auth info, which fills the app name, the permission list,
 * oauth20State and the sureLogin gate. A login click posts the account and password and gets an
 * authorization code. That code is exchanged for an access token, and the token is exchanged for
 * an openid, each step adding entries to dataMap. The token and openid steps end in success() or
 * failure(); if neither ran, onDestroy's cancel() reports onCancel.
 */
package com.zalnolix.open.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.listener.AuthListener;
import com.zalnolix.open.sdk.listener.TextChangeListener;
import com.zalnolix.open.sdk.utils.CheckUtil;
import com.zalnolix.open.sdk.utils.HttpUtil;
import com.zalnolix.open.sdk.widget.LoadingProgress;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    /**
     * Both request codes are handled the same way in onActivityResult: a returned "mobile" extra
     * prefills the account.
     */
    public static final int REQUEST_CODE_REGISTER = 1;
    public static final int REQUEST_CODE_RETRIEVE = 2;

    private EditText accountView;
    private ImageView closeView;
    private EditText passwordView;
    private ImageView eyeView;
    private TextView authAppView;
    private LinearLayout authorityView;

    private Button loginButton;

    /**
     * authCode and authList are filled side by side from the "auths" array, so index i of each
     * describes the same permission. authCode is sent with the login request and authList is shown
     * on screen.
     */
    private List<Integer> authCode = new ArrayList<>();
    private List<String> authList = new ArrayList<>();

    private ProgressDialog loadingDialog;

    /**
     * Becomes true only after the auth info response parses completely; until then requestLogin
     * refuses to submit.
     */
    private boolean sureLogin = false;

    /**
     * Taken from the auth info response and sent back unchanged with the login request.
     */
    private String oauth20State;

    /**
     * Filled across two chained requests (access_token and expires_in, then openid) and passed
     * whole to onSuccess.
     */
    private Map<String, String> dataMap = new HashMap<>();
    /**
     * Set by start() just before the activity launches; cleared in onDestroy only by the instance
     * whose snapshot still matches it.
     */
    private static AuthListener mAuthListener;
    /**
     * Each instance copies the static listener at construction, so a later start() call does not
     * redirect the callbacks of a screen already open.
     */
    private final AuthListener authListener = mAuthListener;

    public static void start(Context context, AuthListener authListener) {
        LoginActivity.mAuthListener = authListener;

        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_login;
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_auth_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingProgress(LoginActivity.this);

        // 保存 appId 和 appKey
        SharedPreferences sharedPreferences = getSharedPreferences("utouusdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appid", appId);
        editor.putString("appkey", appKey);
        editor.commit();



        accountView = getView(R.id.account_editText);
        closeView = getView(R.id.close_imageView);
        passwordView = getView(R.id.password_editText);
        eyeView = getView(R.id.eye_imageView);
        authAppView = getView(R.id.authApp_textView);
        authorityView = getView(R.id.authority_linearLayout);
        TextView toRegisterView = getView(R.id.to_register_textView);
        TextView toRetrieveView = getView(R.id.to_retrieve_textView);
        loginButton = getView(R.id.login_button);

        // Typing shows the clear icon only while the account has text and re-evaluates whether
        // login can be pressed.
        accountView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                closeView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                changeButtonState();
            }
        });

        // Losing focus hides the clear icon even if the field has text; gaining focus shows it
        // only when the text is non-empty.
        accountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Editable accountEditable = accountView.getText();
                if (hasFocus && !TextUtils.isEmpty(accountEditable)) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                changeButtonState();
            }
        });


        // Hidden until the text or focus listeners decide otherwise.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text listener above, which hides this icon again
                // and disables the login button.
                accountView.setText("");
                accountView.requestFocus();
            }
        });

        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHidePassword(passwordView, eyeView);
            }
        });

        // Shows the hint with an empty app name until requestAuthInfo substitutes the real one.
        authAppView.setText(Html.fromHtml(getString(R.string.authApp_hint, "")));

        toRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.startForResult(LoginActivity.this, REQUEST_CODE_REGISTER);
            }
        });

        toRetrieveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrieveActivity.startForResult(LoginActivity.this, REQUEST_CODE_RETRIEVE);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });

        // Starts immediately; a login click before this succeeds only shows a toast.
        requestAuthInfo();
    }

    /**
     * Uses isBlank, so whitespace-only input such as "  " counts as empty and keeps the button
     * disabled.
     */
    private void changeButtonState() {
        boolean isAccountBlank = TextUtils.isBlank(accountView.getText());
        boolean isPasswordBlank = TextUtils.isBlank(passwordView.getText());

        if (isAccountBlank || isPasswordBlank) {
            loginButton.setEnabled(Boolean.FALSE);
        } else {
            loginButton.setEnabled(Boolean.TRUE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LoginActivity.REQUEST_CODE_REGISTER:
            case LoginActivity.REQUEST_CODE_RETRIEVE:
                // A cancelled or dataless return leaves both fields untouched; a successful one
                // puts the returned number in the account field and clears the password.
                if (resultCode == RESULT_OK && data != null) {
                    String mobile = data.getStringExtra("mobile");
                    accountView.setText(mobile);
                    passwordView.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog shown here is dismissed either after the permission views are built or by
     * showMsg on any error path. Every error path leaves sureLogin false.
     */
    private void requestAuthInfo() {
        dialogShow();
        RequestParams params = new RequestParams();
        params.put("response_type", "code");
        params.put("client_id", appId);
        params.put("state", "login");
        params.put("redirect_uri", "http://www.open-sdk.example/");
        HttpUtil.post(this, HttpConstant.httpApi.AUTH_INFO_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMsg(R.string.failure_get_authinfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    // A false "success" flag surfaces the server's "msg" as a toast instead of
                    // filling the screen.
                    boolean success = resultJson.getBoolean("success");
                    if (success) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        oauth20State = dataJson.getString("oauth20_state");

                        String appName = dataJson.getString("appName");
                        authAppView.setText(Html.fromHtml(getString(R.string.authApp_hint, appName)));
                        JSONArray authArray = dataJson.getJSONArray("auths");
                        // For auths [{des:"A",code:1},{des:"B",code:3}], authList becomes
                        // ["A","B"] and authCode becomes [1,3].
                        for (int i = 0; i < authArray.length(); i++) {
                            JSONObject jsonObject = authArray.getJSONObject(i);
                            String des = jsonObject.getString("des");
                            authList.add(des);

                            int code = jsonObject.getInt("code");
                            authCode.add(code);
                        }
                        // Clears any placeholder children before adding one dotted TextView per
                        // description.
                        authorityView.removeAllViews();
                        for (String s : authList) {
                            TextView itemView = new TextView(LoginActivity.this);
                            // The single-argument setTextAppearance exists only from API 23, so
                            // older devices use the Context overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                itemView.setTextAppearance(R.style.text_content_small_auth);
                            } else {
                                itemView.setTextAppearance(LoginActivity.this, R.style.text_content_small_auth);
                            }
                            itemView.setText(s);
                            itemView.setCompoundDrawablePadding(12);
                            Drawable leftDrawable;
                            // Context.getDrawable exists only from API 21; older devices go
                            // through Resources.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                leftDrawable = getDrawable(R.drawable.dot_gray);
                            } else {
                                leftDrawable = getResources().getDrawable(R.drawable.dot_gray);
                            }
                            itemView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                            authorityView.addView(itemView);
                        }
                        dialogDismiss();
                        sureLogin = true;
                    } else {
                        String msg = resultJson.getString("msg");
                        showMsg(msg);
                    }
                } catch (JSONException e) {
                    showMsg(R.string.failure_response_authinfo);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests posted with this context so their handlers do not touch a
        // destroyed screen.
        HttpUtil.cancelRequests(this);

        // Reports onCancel when neither success() nor failure() has run.
        cancel();
        // The static reference is dropped only when the activity is really finishing and no newer
        // start() has replaced it.
        if (isFinishing() && mAuthListener == authListener) {
            mAuthListener = null;
        }
    }

    /**
     * 显示或隐藏密码
     *
     * @param passwordEditText
     * @param eyeImageView
     */
    private void showOrHidePassword(EditText passwordEditText, ImageView eyeImageView) {
        if (passwordEditText == null || eyeImageView == null) {
            return;
        }
        // Changing the transformation method can move the cursor, so the position is saved here
        // and restored at the end.
        int index = passwordEditText.getSelectionEnd();
        TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
        // Masked text becomes visible and shows the open-eye icon; visible text becomes masked and
        // shows the closed-eye icon. Any other method changes nothing.
        if (transformationMethod instanceof PasswordTransformationMethod) {
            eyeImageView.setImageResource(R.mipmap.icon_eye_open);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else if (transformationMethod instanceof HideReturnsTransformationMethod) {
            eyeImageView.setImageResource(R.mipmap.icon_eye_close);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEditText.setSelection(index);
    }

    private void showMsg(int resId) {
        showMsg(getString(resId));
    }

    /**
     * Dismisses the loading dialog first so the toast is never hidden behind it.
     */
    private void showMsg(String errorMsg) {
        dialogDismiss();
        Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    private void dialogShow() {
        // The isShowing checks make repeated show and dismiss calls harmless.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dialogDismiss() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交登录信息
     */
    private void requestLogin() {

        // Without auth info there is no oauth20State or authCode to send, so the click only shows
        // a toast.
        if (!sureLogin) {
            Toast.makeText(LoginActivity.this, R.string.failure_get_authinfo, Toast.LENGTH_SHORT).show();
        } else {
            String account = accountView.getText().toString();
            // An account that fails the mobile check is not sent; focus returns to the field for
            // correction.
            if (!CheckUtil.checkMobile(account)) {
                Toast.makeText(LoginActivity.this, R.string.hint_account_validate, Toast.LENGTH_SHORT).show();
                accountView.requestFocus();
            } else {
                CharSequence password = passwordView.getText();
                dialogShow();
                RequestParams params = new RequestParams();
                params.put("username", account);
                params.put("password", password);
                // Sends the permission codes as one comma-separated string, for example [1,3]
                // becomes "1,3".
                params.put("authCode", android.text.TextUtils.join(",", authCode));
                params.put("oauth20_state", oauth20State);
                // The loading dialog stays up through the token and openid requests and is
                // dismissed by success() or failure().
                HttpUtil.post(this, HttpConstant.httpApi.LOGIN_URL, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showMsg(R.string.failure_login);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject resultJson = new JSONObject(responseString);
                            boolean success = resultJson.getBoolean("success");
                            if (success) {
                                // code 为授权码，通过该码获取accessToken和openId
                                String code = resultJson.getString("code");
                                // The authorization code is used at once in the token exchange and
                                // is not stored.
                                getAccessToken(code);
                            } else {
                                showMsg(resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            showMsg(R.string.failure_format_json);
                        }
                    }
                });
            }
        }
    }


    /**
     * Exchanges the authorization code for an access token using the app's id and key. It repeats
     * the redirect_uri sent with the auth info request, as the OAuth 2.0 authorization-code grant
     * does.
     */
    private void getAccessToken(String code) {
        RequestParams params = new RequestParams();
        params.put("grant_type", "authorization_code");
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        params.put("code", code);
        params.put("redirect_uri", "http://www.open-sdk.example/");
        HttpUtil.post(this, HttpConstant.httpApi.GET_TOKEN_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // From this step on, every error goes to the listener and closes the screen,
                // unlike the toast-only errors earlier.
                failure(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    boolean success = resultJson.getBoolean("success");
                    if (success) {
                        String accessToken = resultJson.getString("access_token");
                        dataMap.put("access_token", accessToken);

                        // expires_in is read as a string and stored as given.
                        String expiresIn = resultJson.getString("expires_in");
                        dataMap.put("expires_in", expiresIn);
                        // 获取openId
                        getOpenId(accessToken);

                    } else {
                        failure(resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    failure(R.string.failure_auth);
                }
            }
        });
    }

    /**
     * Final step of the chain: only a successful openid response calls success(), so dataMap holds
     * all three entries by then.
     */
    private void getOpenId(String accessToken) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        HttpUtil.post(this, HttpConstant.httpApi.GET_OPENID_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failure(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    boolean success = resultJson.getBoolean("success");
                    if (success) {
                        String openId = resultJson.getString("openid");
                        dataMap.put("openid", openId);
                        success();

                    } else {
                        failure(resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    failure(R.string.failure_auth);
                }
            }
        });
    }

    /**
     * Starts true; success() and failure() clear it so that cancel() in onDestroy reports onCancel
     * only when no outcome was delivered.
     */
    boolean isCancel = true;

    /**
     * The activity finishes here only when a listener exists; with none, the screen stays open.
     */
    private void success() {
        isCancel = false;
        dialogDismiss();
        if (authListener != null) {
            authListener.onSuccess(dataMap);
            finish();
        }
    }

    private void failure(int resId) {
        failure(getString(resId));
    }

    /**
     * Like success(), this finishes only when a listener exists, and it clears isCancel so the
     * listener gets no extra onCancel.
     */
    private void failure(String errorMsg) {
        isCancel = false;
        dialogDismiss();
        if (authListener != null) {
            authListener.onFailure(errorMsg);
            finish();
        }
    }

    /**
     * Called from onDestroy; it always dismisses the loading dialog so it is not left attached to
     * the destroyed window.
     */
    private void cancel() {
        dialogDismiss();
        if (authListener != null && isCancel) {
            authListener.onCancel();
        }
    }
}
