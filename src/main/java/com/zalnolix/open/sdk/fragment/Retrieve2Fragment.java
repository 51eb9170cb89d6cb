/*
 * Second step of password retrieval: takes a forget id handed in through the fragment arguments,
 * collects a new password twice, and posts it with that id to the retrieve-password endpoint. Text
 * changes in either field enable the submit button only when both are non-blank. A click checks
 * the password rule and equality locally before any request is sent. The server's msg is toasted,
 * and a true success flag is passed on to the hosting activity when it implements
 * OnFragmentInteractionListener.
 */
package com.zalnolix.open.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnolix.open.sdk.R;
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
 * 找回密码:第二步
 * 输入新密码，重复输入新密码
 */
public class Retrieve2Fragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the forget id and onCreate reads it back.
     */
    public static final String PARAMS_FORGETID = "forgetid";

    private EditText newPassView, confirmPassView;

    private Button retrieveButton;

    private String forgetId;
    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach; while it is null a successful reset is not reported to anyone.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created once in onCreate, then shown and dismissed by the request callbacks in retrieve.
     */
    private ProgressDialog loadingDialog;

    public Retrieve2Fragment() {
    }

    /**
     * Passes the id through the arguments bundle rather than a field, so the framework keeps it
     * when it recreates the fragment and onCreate can read it again.
     */
    public static Retrieve2Fragment newInstance(String forgetId) {
        Retrieve2Fragment fragment = new Retrieve2Fragment();
        Bundle args = new Bundle();
        args.putString(PARAMS_FORGETID, forgetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments forgetId stays null.
        if (getArguments() != null) {
            forgetId = getArguments().getString(PARAMS_FORGETID);
        }
        loadingDialog = new LoadingProgress(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_open_retrieve2, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newPassView = getView(view, R.id.password_new_editText);
        confirmPassView = getView(view, R.id.password_confim_editText);
        retrieveButton = getView(view, R.id.retrieve_button);
        // Only the new-password field gets an eye toggle; it starts in plain text, matching the
        // open-eye icon set here and the transformation set below.
        final ImageView eyeView = getView(view, R.id.eye_imageView);
        eyeView.setImageResource(R.mipmap.icon_eye_open);

        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHidePassword(newPassView, eyeView);
            }
        });
        // One listener is shared by both fields, so editing either one re-evaluates the button.
        TextChangeListener textChangeListener = new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                changeButtonState();
            }
        };
        // Plain-text display here is the state that the first click in showOrHidePassword switches
        // to masked.
        newPassView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPassView.addTextChangedListener(textChangeListener);
        confirmPassView.addTextChangedListener(textChangeListener);
        retrieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieve();
            }
        });
    }

    /**
     * Blank also covers whitespace-only text, so a field holding only spaces keeps the button
     * disabled.
     */
    private void changeButtonState() {
        boolean isNewPassBlank = TextUtils.isBlank(newPassView.getText());
        boolean isConfirmPassBlank = TextUtils.isBlank(confirmPassView.getText());
        if (isNewPassBlank || isConfirmPassBlank) {
            retrieveButton.setEnabled(Boolean.FALSE);
        } else {
            retrieveButton.setEnabled(Boolean.TRUE);
        }
    }

    /**
     * Checks run in order: the password rule on the new password first, then equality with the
     * confirmation; the first failure shows its hint and returns without sending anything.
     */
    private void retrieve() {
        String newPass = newPassView.getText().toString();
        if (!CheckUtil.checkPass(newPass)) {
            Toast.makeText(getActivity(), R.string.hint_new_password_validate, Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmPass = confirmPassView.getText().toString();
        if (!newPass.equals(confirmPass)) {
            Toast.makeText(getActivity(), R.string.hint_password_compare_validate, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("password", newPass);
        params.put("forget_id", this.forgetId);
        HttpUtil.post(getActivity(), HttpConstant.httpApi.RETRIEVE_PASS_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish bracket the request, so the dialog is dismissed whether the
                // call succeeds or fails.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The user has left the screen: there is nothing to show the answer on.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.failure_request, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    // The msg toast appears before success is read, so a body like {"msg":"ok"}
                    // without success shows "ok" and then the JSON-format hint, while a body
                    // without msg goes straight to the format hint.
                    Toast.makeText(getActivity(), resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    boolean success = resultJson.getBoolean("success");
                    // A false success flag leaves the user on this step with only the server
                    // message.
                    if (success && mListener != null) {
                        mListener.success();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.failure_format_json, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Flips the field between masked and plain text and swaps the icon to match: masked becomes
     * plain with the open eye, plain becomes masked with the closed eye; any other transformation
     * is left as it is.
     */
    private void showOrHidePassword(EditText passwordEditText, ImageView eyeImageView) {
        if (passwordEditText == null || eyeImageView == null) {
            return;
        }
        // Saved so the caret can be put back where it was once the transformation method has been
        // switched.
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

    /**
     * Implemented by the host activity to learn that the new password was accepted.
     */
    public interface OnFragmentInteractionListener {
        void success();
    }
}
