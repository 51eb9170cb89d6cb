/*
 * Sends an account registration request built from the form fields, a source code, a timestamp and
 * a signature, and reports the outcome to an IRegisterView. When offline the request is not sent
 * and a network failure is reported instead, and when the response arrives the callbacks read the
 * view field again before using it.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.presenter.view.IRegisterView;

import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.open.sdk.utils.ZalnolixOpenSignUtil;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * Description : 注册业务操作
 */
public class RegisterPresenter extends BasePresenter
{

	private IRegisterView	registerView;
	
	public RegisterPresenter(IRegisterView registerView)
	{
		this.registerView = registerView;
	}
	
	/**
	 * 用户注册
	 * @param context
	 * @param account 帐号
	 * @param password 密码
	 * @param cipher 二次密码
	 * @param smsCode 短信验证码
	 */
	public void register(final Context context, String account, String password, String cipher, String smsCode)
	{
		if(registerView == null || context == null)
			return;
		
		boolean connected = isConnected(context);
		if(!connected)
		{
			registerView.registerFailure(NETWORK_FAILURE);
			
			return;
		}
		
		// "visitor" is always sent empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("password", password);
		params.put("source", BuildConfig.DEVICE_CODE);
		params.put("visitor", "");
		params.put("cipher", cipher);
		params.put("smsVCode", smsCode);
		
		long currentTime = System.currentTimeMillis();
		// The signature is computed before time and sign are put into the map, so those two keys
		// are not part of the signed map; the timestamp enters only as the separate argument, and
		// putting them in first would change the signing input.
		String sign = ZalnolixOpenSignUtil.generateCommonSign(currentTime, params);
		
		params.put("time", String.valueOf(currentTime));
		params.put("sign", sign);
		
		ZalnolixHttpClient.post(context, "https://passport.accounts.example/api/v3/account/register", params, new BaseResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if(registerView != null)
				{
					if (statusCode == 200)
					{
						// Parsed as the raw BaseProtocol because only success and msg are read.
						BaseProtocol result = null;
						try
						{
							result = GsonUtils.getGson().fromJson(responseString, BaseProtocol.class);
						}
						catch (Exception e)
						{
							uploadTestin(context, responseString, e);
						}
						
						if(result != null)
						{
							if (result.success)
							{
								// The server's message is passed on for success as well as for
								// failure.
								registerView.registerSuccess(result.msg);
							}
							else
							{
								registerView.registerFailure(result.msg);
							}	
						}
						else
						{
							registerView.registerFailure(RESPONSE_GSON_FAILURE);
						}
					}
					else
					{
						registerView.registerFailure(RESPONSE_FAILURE);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				if(registerView != null)
				{
					// The failure text comes from getRequestFailure, built from the response and
					// throwable.
					registerView.registerFailure(getRequestFailure(responseString, throwable));
				}
			}
		});
	}
		
}
