/*
 * Shows the user's pending orders and lets them be revoked. Each onResume fetches user info
 * through AccountPresenter using the stored session ticket, and userInfoSuccess copies its revokes
 * list into the list that backs StockRevokeAdapter. When the adapter reports a revoke tap through
 * RevokeOperation, StockRevokePresenter submits it. A successful revoke triggers the same fetch
 * again, so the list follows the server state. Failures appear as toasts, and an invalid login is
 * handed to showTgtInvalid.
 */
package cn.miravo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.adapter.StockRevokeAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.AccountPresenter;
import cn.miravo.presenter.StockRevokePresenter;
import cn.miravo.presenter.view.IAccountView;
import cn.miravo.presenter.view.IStockRevokeView;
import cn.miravo.protocol.RevokeItemProtocol;
import cn.miravo.protocol.UserInfoResultProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class StockRevokeActivity extends BaseActivity implements IAccountView,
											StockRevokeAdapter.RevokeOperation,IStockRevokeView{
	
	private XListView revokeXListView;
	private StockRevokeAdapter stockRevokeAdapter;
	/**
	 * The adapter holds this exact list instance, so it must be refilled in place with clear and
	 * addAll rather than reassigned, or the list view would keep showing the old data.
	 */
	private ArrayList<RevokeItemProtocol> showRevokeItemProtocols = new ArrayList<RevokeItemProtocol>();
	/**
	 * Copy of the last server result; showRevokeItemProtocols is currently refilled from it
	 * unchanged.
	 */
	private ArrayList<RevokeItemProtocol> resultRevokeItemProtocols = new ArrayList<RevokeItemProtocol>();
	private AccountPresenter accountPresenter;
	private StockRevokePresenter stockRevokePresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_revoke);
		accountPresenter = new AccountPresenter(this);
		stockRevokePresenter = new StockRevokePresenter(this);
		
		// 返回
		ImageView backImageView = (ImageView)this.findViewById(R.id.top_left_imageView);
		if(backImageView!=null){
			backImageView.setVisibility(View.VISIBLE);
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		TextView showTitle = (TextView) this.findViewById(R.id.title_textView);
		if(showTitle!=null){
			showTitle.setText("挂单列表");
		}
		
		revokeXListView = (XListView)this.findViewById(R.id.revoke_xListView);
		// Paging and pull-to-refresh are off, so reloads happen only in onResume and after a
		// successful revoke.
		revokeXListView.setPullLoadEnable(false);
		revokeXListView.setPullRefreshEnable(false);
		stockRevokeAdapter = new StockRevokeAdapter(StockRevokeActivity.this,showRevokeItemProtocols);
		stockRevokeAdapter.setRevokeOperation(this);
		revokeXListView.setAdapter(stockRevokeAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getRevokes();
	}
	
	/**
	 * Reads the stored ticket (an empty string when none is saved) and requests user info; the
	 * reply arrives in userInfoSuccess, userInfoFailure or loginInvalid.
	 */
	private void getRevokes(){
		String resultSt = PreferenceUtils.getPrefString(
				StockRevokeActivity.this, AppConstant.KEY_BASIC_ST,
				"");
		accountPresenter.getUserInfo(StockRevokeActivity.this, resultSt);
	}

	@Override
	public void userInfoSuccess(UserInfoResultProtocol userInfoResultProtocol) {
		List<RevokeItemProtocol> revokes = userInfoResultProtocol.revokes;
		resultRevokeItemProtocols.clear();
		// A null revokes field is treated as an empty list.
		if(revokes!=null){
			resultRevokeItemProtocols.addAll(revokes);
		}
		showRevokeItemProtocols.clear();
		showRevokeItemProtocols.addAll(resultRevokeItemProtocols);
		stockRevokeAdapter.notifyDataSetChanged();
		// The empty-hint view is attached only when the result has no items.
		if(showRevokeItemProtocols.size() == 0){
			revokeXListView.setEmptyView(this.findViewById(R.id.revoke_xListView_hint_textView));
		}
	}

	@Override
	public void userInfoFailure(String message) {
		ToastUtils.showLongToast(StockRevokeActivity.this, message);
	}

	@Override
	public void loginInvalid(String message) {
		showTgtInvalid(message);
	}

	@Override
	public void revoke(String unitId,String delegateType,String delegateId) {
		if(stockRevokePresenter!=null){
			// The progress shown here is dismissed in revokeSuccess or revokeFailure.
			showProgress();
			String resultST = PreferenceUtils.getPrefString(
					StockRevokeActivity.this, AppConstant.KEY_BASIC_ST,
					"");
			stockRevokePresenter.stockRevoke(StockRevokeActivity.this, resultST, delegateId, delegateType, unitId);
		}
	}

	@Override
	public void revokeSuccess(String message) {
		this.dismissProgress();
		ToastUtils.showLongToast(StockRevokeActivity.this, message);
		// Refetch so the revoked order drops out of the list.
		getRevokes();
	}

	@Override
	public void revokeFailure(String message) {
		this.dismissProgress();
		ToastUtils.showLongToast(this, message);
	}

}
