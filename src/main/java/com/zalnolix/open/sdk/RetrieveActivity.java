/*
 * Walks through password recovery in two fragment steps and returns the account to the caller. A
 * fresh start shows Retrieve1Fragment; when it calls doNextPage1, the account is kept and
 * Retrieve2Fragment replaces it with the forgetId. success hands the account back as the "mobile"
 * extra with RESULT_OK.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolix.open.sdk.fragment.Retrieve1Fragment;
import com.zalnolix.open.sdk.fragment.Retrieve2Fragment;
import com.zalnolix.open.sdk.utils.HttpUtil;

/**
 * 找回密码
 *
 */
public class RetrieveActivity extends BaseActivity implements Retrieve1Fragment.OnFragmentInteractionListener,
        Retrieve2Fragment.OnFragmentInteractionListener {

    private String account;

    public static void start(Context context) {
        Intent starter = new Intent(context, RetrieveActivity.class);
        context.startActivity(starter);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, RetrieveActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew (e.g. turned), the screen keeps the step the fragment manager restored.
        if (savedInstanceState != null) {
            account = savedInstanceState.getString("account");
            return;
        }
        // Runs only on a fresh start; appId and appKey are passed to the first step.
        Retrieve1Fragment showFragment = Retrieve1Fragment.newInstance(appId, appKey);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, showFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account lives only in this field, so it is saved here and read back in onCreate;
        // without it a recreated screen would return a null mobile.
        outState.putString("account", account);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_forget;
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_retrieve);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks HttpUtil to cancel requests made with this activity as context.
        HttpUtil.cancelRequests(this);
    }

    @Override
    public void doNextPage1(String account, String forgetId) {
        // Stored before the swap because the second step only receives forgetId, while success
        // needs the account.
        this.account = account;
        Retrieve2Fragment showFragment = Retrieve2Fragment.newInstance(forgetId);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, showFragment).commit();
    }

    @Override
    public void success() {
        Intent resultData = new Intent();
        resultData.putExtra("mobile", account);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

}
