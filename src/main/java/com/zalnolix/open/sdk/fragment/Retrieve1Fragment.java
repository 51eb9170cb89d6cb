/*
 * Runs the first step of password retrieval: a mobile number is entered, an SMS code is requested,
 * and the number and code are submitted for checking. getSms posts to SEND_SMS_URL and, on a
 * successful reply, locks the code button behind a countdown. checkSms posts to CHECK_SMS_URL and
 * hands the mobile number and the returned forget_id to the host activity through
 * OnFragmentInteractionListener. The app id and key come in through the arguments from newInstance
 * and are sent as client_id and client_secret with both requests, which share one loading dialog.
 */
package com.zalnolix.open.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Retrieve1Fragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String PARAMS_APPID = "appid";
    public static final String PARAMS_APPKEY = "appkey";

    private EditText accountView, smsView;
    private Button nextButton;
    private TextView getSmsView;

    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; the timer built in onActivityCreated runs for waitCount * 1000
     * ms.
     */
    private static int waitCount = 60;

    private String appId;
    private String appKey;

    /**
     * The host activity, set in onAttach only when it implements OnFragmentInteractionListener and
     * cleared in onDetach. While it is null, a successful check is dropped and the page stays.
     */
    private OnFragmentInteractionListener mListener;

    public Retrieve1Fragment() {
        // Required empty public constructor
    }

    private ProgressDialog loadingDialog;

    /**
     * Putting the ids in the arguments lets onCreate read them again when the framework recreates
     * the fragment.
     */
    public static Retrieve1Fragment newInstance(String appId, String appKey) {
        Retrieve1Fragment fragment = new Retrieve1Fragment();
        Bundle args = new Bundle();
        args.putString(PARAMS_APPID, appId);
        args.putString(PARAMS_APPKEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appId = getArguments().getString(PARAMS_APPID);
            appKey = getArguments().getString(PARAMS_APPKEY);
        }
        // One dialog serves both requests. Each handler shows it in onStart if it is hidden and
        // dismisses it in onFinish if it is showing.
        loadingDialog = new LoadingProgress(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_retrieve1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountView = getView(view, R.id.account_editText);
        smsView = getView(view, R.id.sms_editText);
        nextButton = getView(view, R.id.next_button);
        getSmsView = getView(view, R.id.get_sms_textView);

        // This listener is removed while the countdown runs and replaced by a new one in the
        // timer's onFinish.
        getSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSms();
            }
        });

        // One watcher serves both fields, so editing either field re-evaluates the next button.
        TextChangeListener textChangeListener = new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                changeButtonState();
            }
        };
        accountView.addTextChangedListener(textChangeListener);
        smsView.addTextChangedListener(textChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSms();
            }
        });

    }

    /**
     * The button is enabled only while both fields hold text other than whitespace, so a code made
     * only of spaces keeps it disabled.
     */
    private void changeButtonState() {
        boolean isAccountBlank = TextUtils.isBlank(accountView.getText());
        boolean isSmsBlank = TextUtils.isBlank(smsView.getText());

        if (!isAccountBlank && !isSmsBlank) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * The code is not validated here. The button is enabled only when the code is non-blank, and
     * the server decides whether it is right.
     */
    private void checkSms() {
        final String mobile = accountView.getText().toString();

        // An invalid number shows a hint and no request is sent.
        if (!CheckUtil.checkMobile(mobile)) {
            Toast.makeText(getActivity(), R.string.hint_mobile_validate, Toast.LENGTH_SHORT).show();
            return;
        }

        String code = smsView.getText().toString();

        RequestParams params = new RequestParams();
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        params.put("username", mobile);
        params.put("sms_code", code);

        HttpUtil.post(getActivity(), HttpConstant.httpApi.CHECK_SMS_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                    JSONObject responseJson = new JSONObject(responseString);
                    boolean success = responseJson.getBoolean("success");
                    if (success) {
                        // A successful check must carry data.forget_id. If either is missing,
                        // getJSONObject or getString throws and the JSON-format toast appears
                        // instead of the next step.
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        String forgetId = dataJson.getString("forget_id");
                        if (mListener != null) {
                            mListener.doNextPage1(mobile, forgetId);
                        }
                    } else {
                        // On success false the server's msg is shown; a missing msg also ends in
                        // the JSONException branch.
                        Toast.makeText(getActivity(), responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.failure_format_json, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unlike checkSms, an empty number gets its own hint before the format check.
     */
    private void getSms() {
        String mobile = accountView.getText().toString();
        if (android.text.TextUtils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), R.string.hint_mobile, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CheckUtil.checkMobile(mobile)) {
            Toast.makeText(getActivity(), R.string.hint_mobile_validate, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        params.put("username", mobile);

        HttpUtil.post(getActivity(), HttpConstant.httpApi.SEND_SMS_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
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
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.failure_get_sms, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    boolean success = responseJson.getBoolean("success");
                    if (success) {
                        // Removing the click listener and greying the text blocks new requests
                        // until the timer's onFinish restores them.
                        getSmsView.setOnClickListener(null);
                        getSmsView.setTextColor(Color.parseColor("#CCCCCC"));
                        // countDownTimer is created in onActivityCreated, which runs before the
                        // view can be clicked.
                        countDownTimer.start();
                    }
                    // msg is shown in both outcomes. It is read after the timer has started, so a
                    // reply with success true but no msg keeps the countdown running and shows the
                    // JSON-format toast.
                    String msg = responseJson.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.failure_format_json, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs 60 000 ms with a tick every 1000 ms. The seconds shown are truncated, so 59 999 ms
        // left shows 59.
        countDownTimer = new CountDownTimer(waitCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getSmsView != null) {
                    getSmsView.setText(getString(R.string.countdown_time, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // At the end of the countdown, the retry text, the pink colour and a click
                // listener that calls getSms again are restored.
                if (getSmsView != null) {
                    getSmsView.setText(R.string.hint_verify_sms_retry);
                    getSmsView.setTextColor(getResources().getColor(R.color.pink_bright));
                    getSmsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSms();
                        }
                    });
                }
            }
        };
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks and onFinish from touching the view once the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Implemented by the host to open the next step with the checked mobile number and the
     * server's forget_id.
     */
    public interface OnFragmentInteractionListener {
        void doNextPage1(String userName, String forgetId);
    }
}
