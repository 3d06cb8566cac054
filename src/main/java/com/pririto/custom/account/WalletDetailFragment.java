/*
 * A wallet detail screen that lists either reward income records or withdraw expense records,
 * depending on showType, in a RecyclerView inside a pull-to-refresh layout. A refresh requests the
 * first page with key 0 and replaces the rows. Load-more passes the sort key of the last held row
 * and appends the result. Each load builds a CallbackDispatcher whose callback drives the refresh
 * layout, the backing list and the adapter, after network and login checks have passed. A shared
 * loading flag allows one request at a time across both modes. The service charge rate fetched in
 * onCreate feeds the tip text, and user changes received through the EventBus subscriber clear the
 * lists or trigger a reload.
 */
package com.pririto.custom.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.feed.MessageCountManager;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 钱包详情页
 */
public class WalletDetailFragment extends BaseFragment  {

	/**
	 * The view fields stay null until bindViews runs in onCreateView, which is why refreshHeader,
	 * updateEmptyTip, updateServiceChargeTip and the load callbacks check them for null before
	 * use.
	 */
	TextView titleText;

	RefreshLayout refreshLayout;
	TextView serviceChargeTip;
	RecyclerView dataList;
	TextView emptyTip;

	private static final String SHOW_TYPE_ARG = "ARG_SHOW_TYPE";

	/**
	 * Sent as "count" with every request. A page of this size or larger means more may follow, for
	 * example 20 rows keep load-more enabled. A shorter page, for example 7 rows, marks the list
	 * as having no more data.
	 */
	private static final int PAGE_SIZE = 20;
	public static final int TYPE_INCOME = 0;
	public static final int TYPE_EXPENSE = 1;
	private int showType = TYPE_INCOME;
	/**
	 * The percentage shown in the tip. It stays 0 until loadServiceChargeRate succeeds, and while
	 * it is 0 the tip shows the text without a number.
	 */
	private int serviceChargeRate;
	/**
	 * Shared by loadRewards and loadExpenses, so a second request of either kind is dropped while
	 * one is in flight. It is reset in both Retrofit callbacks and in the catch block.
	 */
	private boolean loading = false;

	/**
	 * These lists are the fragment's own copy of the rows shown. They supply the next load-more
	 * key and drive the empty tip, so they must be updated in step with the adapters.
	 */
	private final ArrayList<RewardRecord> rewardItems = new ArrayList<>();
	private final ArrayList<WithdrawRecord> expenseItems = new ArrayList<>();

	private final ItemClickListener itemListener = new ItemClickListener() {
		@Override
		public void onRewardClick(RewardRecord bean) {
			handleRewardClick(bean);
		}

		@Override
		public void onExpenseClick(WithdrawRecord bean) {

		}

		@Override
		public void onAuthorClick(AuthorBean authorBean) {
			handleAuthorClick(authorBean);
		}
	};
	private final WalletAdapter rewardAdapter = new WalletAdapter(itemListener);
	private final WithdrawRecordAdapter expenseAdapter = new WithdrawRecordAdapter();

	/**
	 * Starts true so the first onResume triggers an automatic refresh. onUserChanged sets it again
	 * when a login change arrives while the fragment is not resumed.
	 */
	private boolean needsReload = true;

	private NormalActivity activity;
	/**
	 * A snapshot of the current user id. updateEmptyTip uses it so the empty tip appears only for
	 * a logged-in user.
	 */
	private String accountToken;

	/**
	 * The mode is stored in the arguments and read back in onCreate, with income as the default
	 * when the argument is absent.
	 */
	public static WalletDetailFragment newInstance(int showType) {
		Bundle args = new Bundle();
		args.putInt(SHOW_TYPE_ARG, showType);
		WalletDetailFragment fragment = new WalletDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing if the mode is unchanged. Otherwise it swaps the header and adapter, then
	 * requests the first page of the new mode. Because the loading flag is shared, this load
	 * returns early if any request is still running.
	 */
	public void setShowType(int showType) {
		if(this.showType == showType){
			return;
		}
		this.showType = showType;
		refreshHeader();
		if(isExpenseMode()){
			loadExpenses(0);
		}else{
			loadRewards(0);
		}
	}

	public WalletDetailFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof NormalActivity) {
			this.activity = (NormalActivity) context;
		}
	}

	/**
	 * The host is notified through handleWalletBack before the reference is dropped, and only when
	 * the host was a NormalActivity in onAttach.
	 */
	@Override
	public void onDetach() {
		if(activity != null) {
			activity.handleWalletBack();
			activity = null;
		}
		super.onDetach();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateServiceChargeTip();
		rewardAdapter.setItems(rewardItems);
		expenseAdapter.replaceItems(expenseItems);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadServiceChargeRate();

		Bundle bundle = getArguments();
		if(bundle != null){
			showType = bundle.getInt(SHOW_TYPE_ARG, TYPE_INCOME);
		}
		this.accountToken = Account.getCurrentUserId();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet_detail, container, false);
		bindViews(view);
		refreshLayout.setOnRefreshListener(this::onRefreshRequested);
		refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
		dataList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		dataList.setHasFixedSize(true);
		refreshHeader();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public void onResume() {
    	super.onResume();
		if(needsReload){
			needsReload = false;
			if(refreshLayout != null){
				refreshLayout.autoRefresh();
			}
		}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user){
		this.accountToken = Account.getCurrentUserId();
		if(TextUtils.isEmpty(accountToken)){
			rewardItems.clear();
			rewardAdapter.setItems(rewardItems);
			expenseItems.clear();
			expenseAdapter.replaceItems(expenseItems);
			updateEmptyTip();
		}else {
			if (isResumed()) {
				if (refreshLayout != null) {
					refreshLayout.autoRefresh();
				}
			} else {
				this.needsReload = true;
			}
		}
    }

	/**
	 * Picks the title, empty text and adapter for the current mode. The service charge tip is
	 * visible only in income mode.
	 */
	private void refreshHeader(){
		if(dataList == null){
			return;
		}
		if(isExpenseMode()){
			titleText.setText("支出");
			emptyTip.setText("暂无支出记录");
			dataList.setAdapter(expenseAdapter);
			serviceChargeTip.setVisibility(View.GONE);
		}else{
			titleText.setText("收入");
			emptyTip.setText("暂无收入记录");
			dataList.setAdapter(rewardAdapter);
			serviceChargeTip.setVisibility(View.VISIBLE);
		}
	}

	private void bindViews(View view){
		titleText = view.findViewById(R.id.titleView);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
		serviceChargeTip = view.findViewById(R.id.serviceChargeTipView);
		dataList = view.findViewById(R.id.data_list_layout);
		emptyTip = view.findViewById(R.id.noIncomeTipView);

		view.findViewById(R.id.backView).setOnClickListener(this::onBackClicked);
	}

	private void onBackClicked(View view) {
    	// Rapid repeat taps, as judged by isFastClick, are ignored.
    	if(isFastClick()) return;
		closeSelf();
	}

	private boolean isExpenseMode(){
		return TYPE_EXPENSE == showType;
	}

	private void onRefreshRequested(RefreshLayout refreshLayout) {
		if (isExpenseMode()) {
			loadExpenses(0);
		} else {
			loadRewards(0);
		}
	}

	/**
	 * The key is the sort key of the last held row. For example, a last row with key 1500 requests
	 * key 1500 and the result is appended. An empty list gives 0, which the loaders treat as a
	 * first-page refresh that replaces the rows.
	 */
	private void onLoadMoreRequested(RefreshLayout refreshLayout) {
		if (isExpenseMode()) {
			long sort = 0;
			if(!expenseItems.isEmpty()){
				sort = expenseItems.get(expenseItems.size() - 1).getSortKey();
			}
			loadExpenses(sort);
		} else {
			long sort = 0;
			if(!rewardItems.isEmpty()){
				sort = rewardItems.get(rewardItems.size() - 1).getSortKey();
			}
			loadRewards(sort);
		}
	}

	private void closeSelf(){
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
	}

	/**
	 * Only a success with a non-null result updates the rate. Errors leave the rate at 0 and the
	 * generic tip text in place.
	 */
	private void loadServiceChargeRate() {
		AccountManager.requestUserInfo(new LoadCallback<AccountConfig>() {
			@Override
			public void onSuccess(AccountConfig result) {
				if (result != null) {
					serviceChargeRate = result.rewardService;
					refreshServiceChargeTip();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onListSuccess(List<AccountConfig> data) {

			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	private void refreshServiceChargeTip(){
		updateServiceChargeTip();
	}

	/**
	 * A key of 0 loads the first page and replaces the rows; a positive key appends a page. The
	 * checks run in this order: network, then login, then the loading flag. So a missing token
	 * finishes the spinner and opens login even while another request is running.
	 */
	private void loadRewards(long key) {
		CallbackDispatcher dispatcher = new CallbackDispatcher<RewardRecord>(new LoadCallback<RewardRecord>() {
			@Override
			public void onStart() {
				if(emptyTip != null) {
					emptyTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (refreshLayout != null) {
					if (key > 0) {
						refreshLayout.finishLoadMore(false);
					} else {
						refreshLayout.finishRefresh(false);
					}
				}
				WalletDetailFragment.this.showToast(message);
			}

			@Override
			public void onSuccess(RewardRecord result) {

			}

			@Override
			public void onListSuccess(List<RewardRecord> items) {
				// Each list response, whether refresh or load-more, first posts the reward count
				// update action and refreshes the message count.
				MessageEvent.postAction("RewardCountUpdated");
				MessageCountManager.getInstance().refreshCount();

				// An empty or null page on load-more ends paging without changing the rows.
				if (key > 0) {
					if (items != null && !items.isEmpty()) {
						if (refreshLayout != null) {
							if (items.size() >= PAGE_SIZE) {
								refreshLayout.finishLoadMore();
							} else {
								refreshLayout.finishLoadMoreWithNoMoreData();
							}
						}
						rewardItems.addAll(items);
						rewardAdapter.appendItems(items);
					} else {
						if (refreshLayout != null) {
							refreshLayout.finishLoadMoreWithNoMoreData();
						}
					}
				} else {
					// On refresh the held rows are cleared first. A null response finishes the
					// spinners without changing the no-more-data state, and the adapter is then
					// given that null list.
					rewardItems.clear();
					if (items == null) {
						if (refreshLayout != null) {
							refreshLayout.finishRefresh();
							refreshLayout.finishLoadMore();
						}
					} else {
						if (refreshLayout != null) {
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore();
							if (items.size() >= PAGE_SIZE) {
								refreshLayout.setNoMoreData(false);
							} else {
								refreshLayout.setNoMoreData(true);
							}
						}
						rewardItems.addAll(items);
					}
					// The adapter receives the response list itself, while rewardItems holds its
					// own copy of the rows.
					rewardAdapter.setItems(items);
					refreshEmptyTip();
				}
			}
		});
		// No network is reported through the dispatcher's fail with code -1, before any request is
		// made.
		if (!BApp.isNetworkAvailable()) {
			dispatcher.fail(-1, "无法访问到网络!");
			return;
		}
		String token = Account.getCurrentUserId();
		if(TextUtils.isEmpty(token)){
			if (refreshLayout != null) {
				if (key > 0) {
					refreshLayout.finishLoadMore(false);
				} else {
					refreshLayout.finishRefresh(false);
				}
			}
			openLogin();
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		try {
			dispatcher.start();

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://backend.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getDefaultClient())
					.build();
			AccountApi api = retrofit.create(AccountApi.class);
			Map<String, Object> params = DataHelper.createParams(token);
			// The params start from DataHelper.createParams with the user id, then key and count
			// are added for paging.
			params.put("key", key);
			params.put("count", PAGE_SIZE);
			Call<ResultList<RewardRecord>> fetchCall = api.getWalletIncome(params);
			fetchCall.enqueue(new Callback<ResultList<RewardRecord>>() {
				@Override
				public void onResponse(@NonNull Call<ResultList<RewardRecord>> call,
									   @NonNull Response<ResultList<RewardRecord>> response) {
					// The flag is cleared before the body is handed to the dispatcher.
					loading = false;
					dispatcher.handleList(response.body());
				}

				@Override
				public void onFailure(@NonNull Call<ResultList<RewardRecord>> call,
									  @NonNull Throwable t) {
					t.printStackTrace();
					loading = false;
					dispatcher.fail(-1, "出错了!");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions thrown while building or enqueuing the request also clear the flag, so
			// later refreshes are not blocked.
			loading = false;
			dispatcher.fail(-1, "出错了!");
		}
	}

	/**
	 * Works like loadRewards against walletWithdraw, filling expenseItems and expenseAdapter.
	 * Unlike loadRewards, a list response posts no count update.
	 */
	private void loadExpenses(long key) {
		CallbackDispatcher dispatcher = new CallbackDispatcher<WithdrawRecord>(new LoadCallback<WithdrawRecord>() {
			@Override
			public void onStart() {
				if (emptyTip != null) {
					emptyTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(WithdrawRecord result) {

			}

			@Override
			public void onListSuccess(List<WithdrawRecord> data) {
				if (key > 0) {
					if (data != null && !data.isEmpty()) {
						if (refreshLayout != null) {
							if (data.size() >= PAGE_SIZE) {
								refreshLayout.finishLoadMore();
							} else {
								refreshLayout.finishLoadMoreWithNoMoreData();
							}
						}
						expenseItems.addAll(data);
						expenseAdapter.appendItems(data);
					} else {
						if (refreshLayout != null) {
							refreshLayout.finishLoadMoreWithNoMoreData();
						}
					}
				} else {
					expenseItems.clear();
					if (data == null) {
						if (refreshLayout != null) {
							refreshLayout.finishRefresh();
							refreshLayout.finishLoadMore();
						}
					} else {
						if (refreshLayout != null) {
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore();
							if (data.size() >= PAGE_SIZE) {
								refreshLayout.setNoMoreData(false);
							} else {
								refreshLayout.setNoMoreData(true);
							}
						}
						expenseItems.addAll(data);
					}
					expenseAdapter.replaceItems(data);
					refreshEmptyTip();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (refreshLayout != null) {
					if (key > 0) {
						refreshLayout.finishLoadMore(false);
					} else {
						refreshLayout.finishRefresh(false);
					}
				}
				WalletDetailFragment.this.showToast(message);
			}
		});
		if (!BApp.isNetworkAvailable()) {
			dispatcher.fail(-1, "无法访问到网络!");
			return;
		}
		String token = Account.getCurrentUserId();
		if(TextUtils.isEmpty(token)){
			if (refreshLayout != null) {
				if (key > 0) {
					refreshLayout.finishLoadMore(false);
				} else {
					refreshLayout.finishRefresh(false);
				}
			}
			openLogin();
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		try {
			dispatcher.start();
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://backend.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getDefaultClient())
					.build();
			AccountApi api = retrofit.create(AccountApi.class);
			Map<String, Object> params = DataHelper.createParams(token);
			params.put("key", key);
			params.put("count", PAGE_SIZE);
			Call<ResultList<WithdrawRecord>> fetchCall = api.walletWithdraw(params);
			fetchCall.enqueue(new Callback<ResultList<WithdrawRecord>>() {
				@Override
				public void onResponse(@NonNull Call<ResultList<WithdrawRecord>> call,
									   @NonNull Response<ResultList<WithdrawRecord>> response) {
					loading = false;
					dispatcher.handleList(response.body());
				}

				@Override
				public void onFailure(@NonNull Call<ResultList<WithdrawRecord>> call,
									  @NonNull Throwable t) {
					t.printStackTrace();
					loading = false;
					dispatcher.fail(-1, "出错了!");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			loading = false;
			dispatcher.fail(-1, "出错了!");
		}
	}

	private void handleRewardClick(RewardRecord record){
    	showRewardDetail(record);
	}

	/**
	 * A null record is ignored. Otherwise the reward, service and real amounts are each formatted
	 * by MoneyFormatter and shown in a dialog from the child fragment manager.
	 */
	private void showRewardDetail(RewardRecord record){
		if(record == null){
			return;
		}
		String msg = String.format(Locale.getDefault(),"打赏金额：%s元\n服务费：%s元\n实时到账：%s元",
				MoneyFormatter.format(record.getRewardMoney()), MoneyFormatter.format(record.getServiceMoney()),
				MoneyFormatter.format(record.getRealMoney()));
		MessageDialogFragment.showHideCancelDialog(getChildFragmentManager(), "收入详情",
				msg, true);
	}

	private void handleAuthorClick(AuthorBean authorBean) {
    	openAuthorProfile(authorBean);
	}

	private void openAuthorProfile(AuthorBean authorBean){
		UserActivity.start(getContext(), authorBean);
	}

	private void refreshEmptyTip(){
		updateEmptyTip();
	}

	/**
	 * The tip is visible only when the current mode's list is empty and a user id is held.
	 * Logged-out users therefore see no empty message.
	 */
	private void updateEmptyTip(){
    	if(emptyTip == null){
    		return;
		}
    	if(isExpenseMode()){
    		if(expenseItems.isEmpty() && !TextUtils.isEmpty(accountToken)){
    			emptyTip.setVisibility(View.VISIBLE);
			}else{
				emptyTip.setVisibility(View.GONE);
			}
		}else{
			if(rewardItems.isEmpty() && !TextUtils.isEmpty(accountToken)){
				emptyTip.setVisibility(View.VISIBLE);
			}else{
				emptyTip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a rate of 5 the text reads "重要提示:打赏收入将提前扣除5%服务费". The %% in the format string produces
	 * the literal percent sign.
	 */
	private void updateServiceChargeTip(){
		if(serviceChargeTip == null){
			return;
		}
		if(serviceChargeRate == 0){
			serviceChargeTip.setText("重要提示:打赏收入将提前扣除服务费");
		}else{
			serviceChargeTip.setText(String.format(Locale.getDefault(),
					"重要提示:打赏收入将提前扣除%d%%服务费", serviceChargeRate));
		}
	}

	/**
	 * The adapter reports clicks on a reward row, an expense row or an author through this
	 * listener.
	 */
	public interface ItemClickListener{
		void onRewardClick(RewardRecord bean);
		void onExpenseClick(WithdrawRecord bean);
		void onAuthorClick(AuthorBean authorBean);
	}
}
