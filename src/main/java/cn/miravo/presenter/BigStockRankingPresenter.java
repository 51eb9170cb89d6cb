/*
 * Fetches the big-stock ranking for a unit and hands the raw JSON string to an
 * IBigStockRankingView without parsing it. getData first shows any cached copy stored under the
 * unit id and the account, then posts the unit id to the ranking endpoint. Each reply that arrives
 * through onSuccess overwrites that cache entry and is then passed to the view. Unlike the other
 * presenters here, it checks neither for a null view nor for a 200 status.
 */
package cn.miravo.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.miravo.BuildConfig;
import cn.miravo.constants.AppConstant;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IBigStockRankingView;
import cn.miravo.utils.PreferenceUtils;

import com.miravo.database.bean.CacheBean;
import com.miravo.database.helper.CacheHelper;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class BigStockRankingPresenter extends BasePresenter {
    private IBigStockRankingView bigStockRankingView ;

    public BigStockRankingPresenter(IBigStockRankingView bigStockRankingView) {
        this.bigStockRankingView = bigStockRankingView;
    }

    public void getData(Context context,final String unitId){
        // A null context returns before any callback, so the view hears nothing.
        if(context == null)
            return;
        //缓存
        final String account = PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
        // The cache is read only when there is a non-empty account and a non-null unit id, because
        // both are part of the lookup key.
        if(account != null && !TextUtils.isEmpty(account)){
            if(unitId != null) {
                CacheBean cacheBean = CacheHelper.getInstance().select(unitId, CacheType.BIG_STOCK_RANKING, account);
                if (cacheBean != null) {
                    bigStockRankingView.onSuccess(cacheBean.getContent());
                }
            }
        }
        // When offline, the call returns with no failure callback; the view only has whatever
        // cached data was shown above.
        if(!isConnected(context))
            return;
        //请求
        HashMap<String,String> mapParams = new HashMap<>();
        // A null unit id sends the request with an empty parameter map.
        if(unitId != null)
            mapParams.put("unitId",unitId);
        ZalnolixHttpClient.post(context, "http://api.app-service.example/m/rank/stronger-rank", mapParams, new BaseResponseListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                //缓存
                CacheBean cacheBean = new CacheBean(System.currentTimeMillis());
                cacheBean.setLoginName(account);
                cacheBean.setContent(responseString);
                cacheBean.setDataType(CacheType.BIG_STOCK_RANKING);
                cacheBean.setDataId(unitId);
                cacheBean.setVersion(BuildConfig.VERSION_NAME);
                cacheBean.setLastTime(System.currentTimeMillis());
                CacheHelper.getInstance().insertOrReplace(cacheBean);
                bigStockRankingView.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // The view gets the raw failure body, not one of the base class's fixed messages.
                bigStockRankingView.onFailure(responseString);
            }
        });
    }
}
