/*
 * Loads a paged stock list, refreshes chosen entries by id, and fetches a time config, passing
 * each result to an IPlatformView through its success or failure callbacks. For the list, an
 * unfiltered page is cached by page number: when offline only the cached page can be shown, and
 * when online with loadCache a cached page is shown first and the network result then follows and
 * overwrites the cache. Every response callback reads the view field when it runs, not when the
 * request was sent, so the currently set view receives the result.
 */
package cn.miravo.presenter;

import android.content.Context;

import cn.miravo.BuildConfig;
import cn.miravo.constants.CacheType;
import cn.miravo.presenter.view.IPlatformView;
import cn.miravo.protocol.CollectionResultProtocol;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.miravo.database.bean.PageCacheBean;
import com.miravo.database.helper.PageCacheHelper;
import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.protocol.BaseProtocol;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * Description : 获取平台数据的业务
 */
public class PlatformPresenter extends BasePresenter
{

	/**
	 * Shared by all pending callbacks; replacing it through setPlatformView sends later results to
	 * the new view, and setting it to null makes those callbacks do nothing.
	 */
	private IPlatformView	platformView;

	public PlatformPresenter(IPlatformView platformView)
	{
		this.platformView = platformView;
	}

	public void setPlatformView(IPlatformView platformView)
	{
		this.platformView = platformView;
	}

	/**
	 * 获取列表
	 * 
	 * @param context
	 * @param page
	 *            页数
	 * @param limit
	 *            单页数据量
	 * @param stock
	 *            渠道订单号
	 * @param loadCache 是否加载缓存
	 */
	public void getStocks(final Context context, int page, int limit, String stock, boolean loadCache)
	{
		// Returns without telling the view anything when either is missing.
		if (platformView == null || context == null)
			return;

		boolean connected = isConnected(context);
		if (!connected)
		{
			// Only the unfiltered list is looked up, because cache rows are keyed by page number
			// with an empty login name and filtered results are never written.
			if (StringUtils.isBlank(stock))
			{
				PageCacheBean pageCacheBean = PageCacheHelper.getInstance().select(CacheType.STOCK_LIST, String.valueOf(page), "");
				if (pageCacheBean != null)
				{
					try
					{
						platformView.stocksSuccess(GsonUtils.getGson().fromJson(pageCacheBean.getContent(), CollectionResultProtocol.class));
						platformView.showSuccessView();
					}
					catch (Exception e)
					{
						uploadTestin(context, "查询糖卡列表缓存数据失败...", e);
						platformView.stocksFailure(NETWORK_FAILURE);
						platformView.showNotNetworkView();
					}
				}
				else
				{
					platformView.stocksFailure(NETWORK_FAILURE);
					platformView.showNotNetworkView();
				}
				
			}
			else
			{
				platformView.stocksFailure(NETWORK_FAILURE);
				platformView.showNotNetworkView();
			}
			
			// No request is sent while offline, whatever loadCache says.
			return;
		}

		//优先加载历史数据
		if(loadCache && StringUtils.isBlank(stock))
		{
			PageCacheBean pageCacheBean = PageCacheHelper.getInstance().select(CacheType.STOCK_LIST, String.valueOf(page), "");
			if(pageCacheBean != null)
			{
				try
				{
					platformView.stocksSuccess(GsonUtils.getGson().fromJson(pageCacheBean.getContent(), CollectionResultProtocol.class));
					platformView.showSuccessView();
				}
				catch (Exception e)
				{
					uploadTestin(context, "查询糖卡列表缓存数据失败...", e);
				}
			}
		}

		// Shown even if a cached page was just displayed, so the view moves from success back to
		// loading until the response arrives.
		platformView.showLoadingView();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageno", String.valueOf(page));
		map.put("pagesize", String.valueOf(limit));
		map.put("stock", stock);

		String url = "http://api.cardplatform.example/m/rank/listpage";

		ZalnolixHttpClient.post(context, url, map, new BaseResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if (platformView != null)
				{
					// A 200 response with a body Gson cannot parse leaves result null and reports
					// RESPONSE_GSON_FAILURE, while any other status reports RESPONSE_FAILURE.
					if (statusCode == 200)
					{
						BaseProtocol<CollectionResultProtocol> result = null;
						try
						{
							result = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<CollectionResultProtocol>>()
							{
							}.getType());
						}
						catch (Exception e)
						{
							uploadTestin(context, responseString, e);
						}

						if (result != null)
						{
							if (result.success && result.data != null)
							{
								platformView.stocksSuccess(result.data);
								platformView.showSuccessView();
								
								//写入缓存
								if(StringUtils.isBlank(stock))
								{
									PageCacheBean pageCacheBean = new PageCacheBean();
									pageCacheBean.setLoginName("");
									pageCacheBean.setDataType(CacheType.STOCK_LIST);
									pageCacheBean.setVersion(BuildConfig.VERSION_NAME);
									pageCacheBean.setLastTime(System.currentTimeMillis());
									pageCacheBean.setPageIndex(String.valueOf(page));
									pageCacheBean.setContent(GsonUtils.getGson().toJson(result.data));
									
									//入库
									PageCacheHelper.getInstance().insertOrReplace(pageCacheBean);
								}
							}
							else
							{
								platformView.stocksFailure(result.msg);
								platformView.showFailureView();
							}
						}
						else
						{
							platformView.stocksFailure(RESPONSE_GSON_FAILURE);
							platformView.showFailureView();
						}
					}
					else
					{
						platformView.stocksFailure(RESPONSE_FAILURE);
						platformView.showFailureView();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				if (platformView != null)
				{
					// The message comes from getRequestFailure, built from the response text and
					// the throwable.
					platformView.stocksFailure(getRequestFailure(responseString, throwable));
					platformView.showFailureView();
				}
			}
		});
	}

	/**
	 * 糖卡列表 刷新
	 * 
	 * @param context
	 * @param ids
	 */
	public void refreshStocks(final Context context, String ids)
	{
		// Refresh results go only to the refresh callbacks; no loading, success or failure view is
		// switched, and nothing is cached.
		if(platformView == null)
			return;
		
		boolean connected = isConnected(context);
		if(!connected)
		{
			platformView.refreshStockListFailure(NETWORK_FAILURE);
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		// All ids are sent together as a single string value.
		map.put("ids", ids);
		
		ZalnolixHttpClient.post(context, "http://api.cardplatform.example/m/unit/split-list", map, new BaseResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if(platformView != null)
				{
					if (statusCode == 200)
					{
						BaseProtocol<CollectionResultProtocol> result = null;
						try
						{
							result = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<CollectionResultProtocol>>()
							{
							}.getType());
						}
						catch (Exception e)
						{
							uploadTestin(context, responseString, e);
						}

						if(result != null)
						{
							if(result.success && result.data != null)
							{
								platformView.refreshStocksSuccess(result.data);
							}
							else
							{
								platformView.refreshStockListFailure(result.msg);
							}
						}
						else
						{
							platformView.refreshStockListFailure(RESPONSE_GSON_FAILURE);
						}
					}
					else
					{
						platformView.refreshStockListFailure(RESPONSE_FAILURE);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				if(platformView != null)
					platformView.refreshStockListFailure(getRequestFailure(responseString, throwable));
			}
		});
	}
	
	/**
	 * 获取时间配置接口
	 * @param context
	 */
	public void getTimeConfig(final Context context)
	{
		// There is no connectivity check here, and the view only ever hears about success.
		if(platformView == null)
			return;
		
		ZalnolixHttpClient.post(context, "http://api.cardplatform.example/getConfigDate", null, new BaseResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if(platformView != null && statusCode == 200)
				{
					BaseProtocol<JsonElement> result = null;
					try
					{
						result = GsonUtils.getGson().fromJson(responseString, new TypeToken<BaseProtocol<JsonElement>>(){}.getType());
					}
					catch (Exception e)
					{
						uploadTestin(context, responseString, e);
					}
					
					// The data stays a raw JsonElement, so reading it is left to the view; a parse
					// error, an unsuccessful reply or a non-200 status is not reported to the
					// view.
					if(result != null && result.success && result.data != null)
					{
						platformView.timeConfigSuccess(result.data);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// Transport failures are only logged, never passed to the view.
				uploadTestin(context, responseString, throwable);
			}
		});
	}

}
