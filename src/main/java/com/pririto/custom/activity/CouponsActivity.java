/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and, in pick mode, hands the chosen
 * coupon back to the caller as an activity result. onCreate reads price, products and mode from
 * the intent extras, wires the views, and calls requestCoupons. requestCoupons runs a Retrofit
 * request and sends the outcome through handler as MSG_* codes, which onMessage applies to one of
 * two lists: coupons for the current mode and usedCoupons for the used view. CouponAdapter renders
 * whichever list it currently points to. Tapping emptyText swaps the adapter to the used list, and
 * handleBack swaps it back.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pririto.custom.account.Account;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.CouponModel;
import com.pririto.custom.model.RequestCoupons;
import com.pririto.custom.order.RequestPostage;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的红包列表
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only used to judge whether an appended page was the last: a page of fewer than 100 items
	 * shows the completion toast.
	 */
	private final static int PAGE_SIZE = 100;

	private static final int MSG_SHOW_LOADING = 1;

	private static final int MSG_HIDE_LOADING = 2;
	private static final int MSG_REFRESH_LIST = 4;
	private static final int MSG_APPEND_LIST = 5;
	private static final int MSG_LOAD_FAILED = 6;
	private static final int MSG_REPLACE_USED = 11;
	private static final int MSG_APPEND_USED = 12;

	private static final String TAG = "CouponsActivity";

	private static final String KEY_PRODUCT_ID_LIST = "KEY_PRODUCT_ID_LIST";
	/**
	 * These values are stored in useType and sent as the request's use type; only MODE_PICK lets a
	 * list tap return a coupon, and MODE_USED routes responses into usedCoupons.
	 */
	public static final int MODE_BROWSE = 0;
	public static final int MODE_PICK = 1;
	public static final int MODE_USED = 2;
	private static final String KEY_USE_TYPE = "KEY_USE_TYPE";

	private ListView couponList;

	private CouponAdapter couponAdapter;

	/**
	 * Both lists are changed in place by onMessage; the adapter holds a reference to one of them,
	 * so every change is followed by notifyDataSetChanged.
	 */
	private final ArrayList<CouponModel> coupons = new ArrayList<>();
	private final ArrayList<CouponModel> usedCoupons = new ArrayList<>();

	/**
	 * Products from the intent extras; they are sent with each request, and picking is refused
	 * while this list is empty.
	 */
	private final List<RequestPostage.Product> products = new ArrayList<>();

	private ActivityPresenter handler = new ActivityPresenter(this);

	private SharedPreferences preferences;
	private String userId = "";

	private static final String KEY_PRICE = "KEY_PRICE";
	/**
	 * Order amount supplied by the caller and compared with each coupon's minimum spend; it stays
	 * 0.0 when the extra is missing.
	 */
	private double price;
	private int useType;
	/**
	 * Mode to return to when leaving the used view; it starts as MODE_PICK and is overwritten only
	 * from a mode other than MODE_USED.
	 */
	private int previousUseType = MODE_PICK;

	private TextView emptyText;
	/**
	 * True while a request is in flight; requestCoupons returns early while it is set, and both
	 * Retrofit callbacks clear it.
	 */
	private boolean loading;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			if (refreshLayout != null && !refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(true);
			}
			break;
		case MSG_HIDE_LOADING:
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			break;
		case MSG_REFRESH_LIST:
			// Clearing first makes each successful response a full replacement; a null payload
			// leaves the list empty and shows the failure toast.
			coupons.clear();
			@SuppressWarnings("unchecked")
			List<CouponModel> list = (List<CouponModel>) msg.obj;
			if (list != null) {
				coupons.addAll(list);
			} else {
				showShortToast("获取数据失败!");
			}
			couponAdapter.notifyDataSetChanged();
			break;
		case MSG_APPEND_LIST:
			@SuppressWarnings("unchecked")
			List<CouponModel> appendItem = (List<CouponModel>) msg.obj;
			if (appendItem != null) {
				coupons.addAll(appendItem);
				// A short page marks the end: 37 items is below PAGE_SIZE 100 and shows the done
				// toast, while a full page of 100 shows nothing.
				if (appendItem.size() < PAGE_SIZE) {
					showShortToast("加载完毕!");
				}
			}
			couponAdapter.notifyDataSetChanged();
			break;
		case MSG_REPLACE_USED:
			// Same replace rule as MSG_REFRESH_LIST, applied to the used list.
			usedCoupons.clear();
			@SuppressWarnings("unchecked")
			List<CouponModel> list3 = (List<CouponModel>) msg.obj;
			if (list3 != null) {
				usedCoupons.addAll(list3);
			} else {
				showShortToast("获取数据失败!");
			}
			couponAdapter.notifyDataSetChanged();
			break;
		case MSG_APPEND_USED:
			@SuppressWarnings("unchecked")
			List<CouponModel> appendItem3 = (List<CouponModel>) msg.obj;
			if (appendItem3 != null) {
				usedCoupons.addAll(appendItem3);
				if (appendItem3.size() < PAGE_SIZE) {
					showShortToast("加载完毕!");
				}
			}
			couponAdapter.notifyDataSetChanged();
			break;

		// MSG_LOAD_FAILED has no case of its own, so it lands here: the list is redrawn and the
		// failure toast is shown.
		default:
			couponAdapter.notifyDataSetChanged();
			showShortToast("获取数据失败!");
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// isRapidRepeat comes from the base class; when it reports true, the click is dropped.
		if (isRapidRepeat()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_titlebar_back:
			handleBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		userId = Account.getCurrentUserId();
		// Without a signed-in user the activity finishes before any layout is set or request is
		// made, so none of the later setup runs.
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_coupons);

		// Extras must be read before the list and request are set up, because useType, products
		// and price drive the first request and the item-click rules.
		readIntentExtras();

		initTitleBar();
		// initViews must run before initList, which attaches to couponList and emptyText as found
		// here.
		initViews();
		initList();
		requestCoupons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 物理按键处理
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// backPressed is read and reset on every key-up, so the back key acts only when the flag
		// was already set; the back key is consumed either way, so the default back handling never
		// runs.
		boolean doubleTapped = backPressed;
		backPressed = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (doubleTapped) {
				handleBack();
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initList() {
		// The adapter starts on coupons and keeps that reference, so later in-place changes appear
		// after notifyDataSetChanged.
		couponAdapter = new CouponAdapter(this, coupons);
		couponList.setAdapter(couponAdapter);

		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing outside pick mode.
				if (MODE_PICK == useType) { // 挑选模式
					if (products.isEmpty())
						return;
					CouponModel couponModel = (CouponModel) ((ListView) parent).getItemAtPosition(position);
					if (couponModel == null)
						return;
					// Only state-1 coupons can be picked, and only when price reaches the minimum
					// spend: price 120 with amountLower 100 returns the coupon, while price 80
					// shows the minimum-spend toast.
					if (couponModel.getState() == 1) {
						if (price >= couponModel.getAmountLower()) {
							// The caller receives sn, money and amountlower in the result extras,
							// and then this activity closes.
							Intent intent = new Intent();
							Bundle bundle = new Bundle(4);
							bundle.putString("sn", couponModel.getCyqId());
							bundle.putDouble("money", couponModel.getMoney()); // 红包金额
							bundle.putDouble("amountlower", couponModel.getAmountLower()); // 使用条件
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							CouponsActivity.this.finish();
						} else {
							showShortToast("商品满" + String.valueOf(couponModel.getAmountLower()) + "元才能使用此红包(不含邮费)");
						}
					} else {
						showShortToast("未达到使用条件");
					}
					return;
				}
			}
		});

		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUsedCoupons();

			}
		});
	}

	private void requestCoupons() {
		// Prevents overlapping requests; a pull-to-refresh during a running load is ignored.
		if (loading) {
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			// Early exits still post MSG_HIDE_LOADING, so a pull-to-refresh spinner does not stay
			// on.
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
			return;
		}

		// 判断网络是否可用
		if (!BApp.isNetworkAvailable()) {
			// When BApp reports no network, only a toast is shown and the spinner is cleared; no
			// request is sent.
			showNoNetworkToast();
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
			return;
		}

		loading = true;
		if (refreshLayout != null && !refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(true);
		}
		// The mode is captured now so the response is routed by the mode it was requested in: a
		// used-list request that finishes after handleBack still lands in usedCoupons.
		final int type = useType;

		RequestCoupons requestCoupons = new RequestCoupons(userId);
		requestCoupons.setUseType(type);
		requestCoupons.getProducts().addAll(products);
		// A new Retrofit instance is built for every request, on the client returned by
		// OkHttpUtil.getDefaultClient.
		new Retrofit.Builder().baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build()
				.create(MainApiService.class).getCouponList(requestCoupons)
				.enqueue(new retrofit2.Callback<ResultList<CouponModel>>() {
					@Override
					public void onFailure(@NonNull Call<ResultList<CouponModel>> call, @NonNull Throwable t) {
						t.printStackTrace();
						loading = false;
						handler.sendEmptyMessage(MSG_HIDE_LOADING);
						handler.sendEmptyMessage(MSG_LOAD_FAILED);
					}

					@Override
					public void onResponse(@NonNull Call<ResultList<CouponModel>> call, @NonNull Response<ResultList<CouponModel>> response) {
						// loading is cleared before the body is parsed, so a failed or malformed
						// response still allows the next request.
						loading = false;
						handler.sendEmptyMessage(MSG_HIDE_LOADING);
						try {
							ResultList<CouponModel> result = response.body();

							// 请求失败
							if (result == null || !result.isSuccess()
									|| result.list == null) {
								handler.sendEmptyMessage(MSG_LOAD_FAILED);
								return;
							}

							Message message = handler.obtainMessage();
							message.obj = result.list;
							// Responses here always replace rather than append: MSG_REPLACE_USED
							// in the used view, MSG_REFRESH_LIST otherwise.
							if(MODE_USED == type)
								message.what = MSG_REPLACE_USED;
							else
								message.what = MSG_REFRESH_LIST;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_LOAD_FAILED);
						}
					}
				});
	}

	/**
	 * Renders whichever list it was last given; it keeps the activity so each row can read the
	 * current price and the resources.
	 */
	private static class CouponAdapter extends BaseAdapter {

		private CouponsActivity activity;
		private List<CouponModel> coupons;
		private LayoutInflater inflater;

		public CouponAdapter(CouponsActivity activity,
				List<CouponModel> coupons) {
			this.activity = activity;
			this.coupons = coupons;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public CouponModel getItem(int position) {
			// Positions past the end yield null instead of throwing.
			if (coupons != null && coupons.size() > position) {
				return coupons.get(position);
			}
			return null;
		}

		/**
		 * Swaps the backing list without notifying; callers follow it with notifyDataSetChanged.
		 */
		public void setCoupons(List<CouponModel> coupons) {
			this.coupons = coupons;
		}

		@Override
		public int getCount() {
			return coupons == null ? 0 : coupons.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's child views on the row through setTag, so recycled rows skip the
		 * findViewById lookups.
		 */
		private static class ViewHolder {
			TextView amountText, symbolText;
			TextView nameText, timeText, remarkText, stateText;
			View root;

			public ViewHolder(View view) {
				root = view.findViewById(R.id.main_item);
				amountText = (TextView) view.findViewById(R.id.num);
				symbolText = (TextView) view.findViewById(R.id.fuhao);
				nameText = (TextView) view.findViewById(R.id.itemtype);
				timeText = (TextView) view.findViewById(R.id.itemtime);
				remarkText = (TextView) view.findViewById(R.id.txt_remark);
				stateText = (TextView) view.findViewById(R.id.txt_state);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponModel couponModel = getItem(position);

			String amount = MoneyFormatter.format(couponModel.getMoney());
			String name = couponModel.getName();
			String time = couponModel.getLTime();
			
			ViewHolder holder = null;
			// A recycled row already carries its holder as a tag; a new row is inflated and tagged
			// once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_coupon, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.amountText.setText(amount);
			holder.nameText.setText(name);
			holder.timeText.setText(time == null ? "" : time);
			// A positive minimum spend shows the spend-to-use label; zero or less shows the
			// free-use label.
			String remark = couponModel.getAmountLower() > 0 ? "满" + couponModel.getAmountLower() + "元可用"
					: "免费使用";
			holder.remarkText.setText(remark);
			String state;
			if (couponModel.getState() == 1) {
				// A price of 0 means no price was supplied, so every state-1 coupon is drawn as
				// valid; otherwise price must exceed the minimum strictly, so price 100 with
				// amountLower 100 is drawn invalid.
				if (activity.getPrice() == 0
						|| activity.getPrice() > couponModel.getAmountLower()) {
					holder.root.setBackgroundResource(R.drawable.bg_coupon_valid);
					holder.remarkText.setTextColor(activity.getResources().getColor(R.color.TextAccentPrimary));
				} else {
					holder.root.setBackgroundResource(R.drawable.bg_coupon_invalid);
					holder.remarkText.setTextColor(activity.getResources().getColor(R.color.coupon_text_invalid_state));
				}
				// When the coupon has its own remark, it replaces the default action label.
				if (TextUtils.isEmpty(couponModel.getRemark())) {
					state = "立即使用";
				} else {
					state = couponModel.getRemark();
				}
			} else {
				// States 2 and 3 have their own labels, any other state gets the generic
				// unavailable label, and all of them are drawn invalid.
				state = (couponModel.getState() == 2 ? "已使用" : (couponModel.getState() == 3 ? "已过期" : "不可用"));
				holder.root.setBackgroundResource(R.drawable.bg_coupon_invalid);
				holder.remarkText.setTextColor(activity.getResources().getColor(R.color.coupon_text_invalid_state));
			}
			holder.stateText.setText(state);
			return convertView;
		}
	}

	private double getPrice() {
		return price;
	}

	private void showUsedCoupons() {
		// Saving only from a non-used mode keeps a second call from overwriting previousUseType
		// with MODE_USED.
		if (useType != MODE_USED)
			previousUseType = useType;
		useType = MODE_USED;
		couponAdapter.setCoupons(usedCoupons);
		couponAdapter.notifyDataSetChanged();
		// The used list is fetched only while it is empty; once filled, later visits reuse it
		// until a pull-to-refresh replaces it.
		if(usedCoupons.isEmpty())
			requestCoupons();
		// emptyText is the entry to this view, so it is hidden while the used list shows and made
		// visible again by handleBack.
		emptyText.setVisibility(View.GONE);
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// Without extras, price stays 0.0 and useType stays 0 (MODE_BROWSE); keys missing from the
		// bundle read as the same zero defaults.
		if (extras != null) {
			price = extras.getDouble(KEY_PRICE);
			ArrayList<RequestPostage.Product> products = extras.getParcelableArrayList(KEY_PRODUCT_ID_LIST);
			if (products != null) {
				this.products.addAll(products);
			}
			useType = extras.getInt(KEY_USE_TYPE);
		}
	}

	private void initTitleBar() {
		View backButton = findViewById(R.id.btn_titlebar_back);
		TextView titleText = (TextView) findViewById(R.id.tv_titlebar_title);
		TextView nextButton = (TextView) findViewById(R.id.btn_titlebar_next);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		titleText.setText("我的红包");
	}

	private void initViews() {
		couponList = (ListView) this.findViewById(R.id.list_addr);
		emptyText = (TextView) findViewById(R.id.guoqi);
		// 获得刷新进度条
		refreshLayout = findViewById(R.id.swipe_refresh_layout);
		// 设置刷新动画的颜色
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
		// 添加下拉刷新监听
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestCoupons();
			}
		});
	}

	private void handleBack() {
		// Leaving the used view restores the mode that was active before it was shown.
		if(useType == MODE_USED){
			useType = previousUseType;
			// The coupons list stayed intact while the used view showed, so switching back needs
			// no new request.
			couponAdapter.setCoupons(coupons);
			couponAdapter.notifyDataSetChanged();
			emptyText.setVisibility(View.VISIBLE);
		} else {
			// From any other mode, back closes the activity.
			finish();
		}
	}

	/**
	 * Starts the activity without asking for a result; a null context does nothing, and a null
	 * product list is left out of the extras.
	 */
	public static void startCoupons(Context context, ArrayList<RequestPostage.Product> products, int useType, double price) {
		if(context == null)
			return;
		Intent intent = new Intent(context, CouponsActivity.class);
		Bundle bundle = new Bundle(4);
		if (products != null) {
			bundle.putParcelableArrayList(KEY_PRODUCT_ID_LIST, products);
		}
		bundle.putInt(KEY_USE_TYPE, useType);
		bundle.putDouble(KEY_PRICE,price);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Returns the configured intent instead of starting it, so a caller can launch it for a result
	 * and read the picked coupon; returns null for a null context.
	 */
	public static Intent createIntent(Context context, ArrayList<RequestPostage.Product> products, int useType, double price) {
		if(context == null)
			return null;
		Intent intent = new Intent(context, CouponsActivity.class);
		Bundle bundle = new Bundle(4);
		if (products != null) {
			bundle.putParcelableArrayList(KEY_PRODUCT_ID_LIST, products);
		}
		bundle.putInt(KEY_USE_TYPE, useType);
		bundle.putDouble(KEY_PRICE,price);
		intent.putExtras(bundle);
		return intent;
	}
	
}
