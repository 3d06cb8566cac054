/*
 * Shows an order preview for a single product and lets the user either create an order or add the
 * product to the cart. A product snapshot (OrderProductInfo) arrives through Intent extras or
 * saved state and is shown in two view holders. It also feeds a RequestSubmitOrder, which is built
 * once in onCreate and refreshed by fillSubmitRequest before each submit. Price, postage, coupon
 * and notice data are fetched with Retrofit, and the callbacks and a background save thread report
 * through message codes that onMessage handles by updating the shared price fields and views. When
 * the product carries print images, a successful order or cart add saves BApp.appConfig to the
 * local database and queues it on the bound UploadService before the uploading page opens;
 * otherwise the order detail or cart page opens.
 */
package com.pririto.custom.order;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.cart.CartActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.CouponModel;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.model.RequestCoupons;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.OrderApi;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.AddAndSubView;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 预览订单
 */
public class PreviewOrderActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PreviewOrderActivity";
	/**
	 * 加入购物车
	 */
	public final static int SUBMIT_TYPE_CART = 0;
	/**
	 * 购买
	 */
	public final static int SUBMIT_TYPE_ORDER = 1;
	private static final int DEFAULT_MAX_COUNT = 3;
	private static final String SUBMIT_TYPE_KEY = "KEY_SUBMIT_TYPE";
	private static final String WORK_IMAGE_URL_KEY = "KEY_WORK_IMAGE_URL";
	private static final String SALE_INFO_EXTRA = "EXTRA_SALE_INFO";
	private static final String SKU_INFO_EXTRA = "EXTRA_SKU_INFO";
	/**
	 * Key for the OrderProductInfo parcelable in both the launch Intent extras and the saved
	 * instance state, so restoreProductInfo can read it from either bundle without caring which
	 * one it got.
	 */
	private static final String PRODUCT_SKU_INFO_EXTRA = "EXTRA_PRODUCT_SKU_INFO";// OrderProductInfo

	/**
	 * Request code for the login screen that ensureLoggedIn starts when no user id can be found.
	 */
	private static final int REQUEST_CODE_LOGIN = 3241;

	private static final int RESULT_OK_MAIN = 1;
	private static final int RESULT_CANCEL_MAIN = 2;

	/**
	 * Message codes handled in onMessage; network callbacks and the background save thread in
	 * saveAndQueueUpload report through these codes rather than updating views themselves.
	 */
	private static final int MSG_REFRESH_START = 1;
	private static final int MSG_REFRESH_STOP = 2;
	private static final int MSG_COVER_SHOW = 3;
	private static final int MSG_COVER_HIDE = 4;
	private static final int MSG_QUEUE_FAILED = 5;
	private static final int MSG_QUEUE_SUCCESS = 6;
	private static final int MSG_SAVE_FAILED = 7;
	/**
	 * 测算价格
	 */
	private static final int MSG_RELOAD = 8;
	private static final int MSG_ERROR = 9;
	/**
	 * 获取邮费成功
	 */
	private static final int MSG_POSTAGE_OK = 10;
	/**
	 * 获取邮费失败
	 */
	private static final int MSG_POSTAGE_FAILED = 11;

	private static final int MSG_FINISH_DETAIL = 17;
	private static final int MSG_REQUEST_DATA = 18;
	private static final int MSG_QUIT = 19;
	private static final int MSG_CART_FAILED = 20;

	private static final int MSG_COUPON_COUNT = 41;// 红包数量
	private static final int MSG_COUPON_NONE = 42;// 无红包
	private static final int MSG_NOTICE = 51;
	private static final int MSG_NOTICE_FAILED = 52;

	private static final int MSG_REFRESH = 60;

	/**
	 * Parcelable snapshot of the product being ordered, built by one of the static start methods
	 * and carried to this activity in a Bundle. Every field except quantity is final; quantity
	 * changes as the user edits the amount and is saved again in onSaveInstanceState.
	 */
	private static class OrderProductInfo implements Parcelable {
		/**
		 * sku属性(pvMap)
		 */
		public final String pvMap;
		/**
		 * sku名称
		 */
		public final String skuNames;
		/**
		 * 单价(元)
		 */
		public final double unitPrice;
		public final String productType;
		public final long productId;
		/**
		 * sku描述
		 */
		public final String skuDesc;
		/**
		 * 子标题
		 */
		public final String subtitle;
		public final String workId;
		/**
		 * 单次份数（照片书页数）
		 */
		public final int imageCount;
		/**
		 * 购买数量
		 */
		public int quantity;
		/**
		 * 产品库存
		 */
		public final int minQuantity;
		public final String imageUrl;
		public final boolean isPhotoBook;

		/**
		 * 提交方式
		 */
		public final int submitType;

		/**
		 * Builds the snapshot from a SaleInfo listing and a work; the sale supplies price, SKU
		 * text, product id and label, while the work supplies its id and cover image.
		 */
		public OrderProductInfo(SaleInfo sale, String workId, String imageUrl,
				int quantity, int submitType) {
			// A negative product quantity becomes Integer.MAX_VALUE, which later serves as the
			// upper bound of the amount selector; for example -1 leaves the amount effectively
			// unlimited, while 5 caps it at 5.
			this.minQuantity = sale.getProductQuantity() >= 0 ? sale
					.getProductQuantity() : Integer.MAX_VALUE;
			this.unitPrice = sale.getWorksEachPrice();
			this.skuNames = sale.getWorksPvStr();
			this.pvMap = sale.getWorksPvMap();
			this.productId = sale.getProductId();
			this.productType = sale.getProductLabel();
			this.skuDesc = sale.getProductTitle();
			this.subtitle = sale.getSellerNickname();
			this.workId = workId;
			// An empty work cover falls back to the sale's product image.
			this.imageUrl = TextUtils.isEmpty(imageUrl) ? sale
					.getProductImageUrl() : imageUrl;
			// isPhotoBook is taken from sale.isAvailable() here; it later decides whether uploads
			// are queued and whether the cart button is shown.
			this.isPhotoBook = sale.isAvailable();
			// Sale-based snapshots carry zero images, so copyCount and any image-count-based
			// pricing multiply out to zero for them.
			this.imageCount = 0;// 单次份数
			this.quantity = quantity;
			this.submitType = submitType;
		}

		/**
		 * Builds the snapshot from a product-detail SKU; unit price, stock, product id and title
		 * come from the SKU item, and the remaining values are supplied by the caller.
		 */
		public OrderProductInfo(ProductDetail.PvMapSku sku, String skuNames,
				String productType, String subtitle, String workId,
				String imageUrl, boolean isPhotoBook, int quantity,
				int submitType) {
			ProductDetail.PvMapSku.SkuItemProp skuItem = sku.getSkuItem();
			// Same stock rule as the sale constructor: a negative SKU quantity means no upper
			// limit.
			this.minQuantity = skuItem.getQuantity() >= 0 ? skuItem
					.getQuantity() : Integer.MAX_VALUE;
			this.unitPrice = skuItem.getPrice();
			this.skuNames = skuNames;
			this.pvMap = sku.getPv();
			this.productId = skuItem.getSpuId();
			this.productType = productType;
			this.skuDesc = skuItem.getSpuTitle();
			this.subtitle = subtitle;
			this.workId = workId;

			String itemImage = null;
			// 冲印、拼图使用第一页
			if (AppConstants2.isChongyin(productType)
					|| AppConstants2.isPailide(productType)
					|| AppConstants2.isPintu(productType)) {
				// For the three print-style types the preview image is the first locally picked
				// image, wrapped with the FILE scheme; this applies only when the shared app
				// config has images and the first one has a file path.
				App appConfig = BApp.appConfig;
				if (null != appConfig && !appConfig.appImages.isEmpty()) {
					final String file = appConfig.appImages.get(0).file();
					if (!TextUtils.isEmpty(file)) {
						itemImage = ImageLoader.ImageDownloader.Scheme.FILE.wrap(file);
					}
				}
			}

			// When no local image was found, the caller's image URL is used, and the SPU picture
			// is used when that is empty too.
			if (TextUtils.isEmpty(itemImage)) {
				this.imageUrl = TextUtils.isEmpty(imageUrl) ? skuItem
						.getSpuPic() : imageUrl;
			} else {
				this.imageUrl = itemImage;
			}

			this.isPhotoBook = isPhotoBook;
			// For photo books the image count is the number of assets in the shared app config,
			// for example 20 pages; otherwise it stays 0.
			if (isPhotoBook && null != BApp.appConfig) {
				// 照片书
				this.imageCount = BApp.appConfig.appImages.size();
			} else {
				this.imageCount = 0;
			}
			this.quantity = quantity;
			this.submitType = submitType;
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a
		 * field in one method without the other corrupts every value read after it.
		 */
		protected OrderProductInfo(Parcel in) {
			pvMap = in.readString();
			skuNames = in.readString();
			unitPrice = in.readDouble();
			productType = in.readString();
			productId = in.readLong();
			skuDesc = in.readString();
			subtitle = in.readString();
			workId = in.readString();
			imageCount = in.readInt();
			quantity = in.readInt();
			minQuantity = in.readInt();
			imageUrl = in.readString();
			isPhotoBook = in.readByte() != 0;
			submitType = in.readInt();
		}

		/**
		 * Writes the boolean as one byte (1 or 0), because the matching read compares the byte
		 * against 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(pvMap);
			dest.writeString(skuNames);
			dest.writeDouble(unitPrice);
			dest.writeString(productType);
			dest.writeLong(productId);
			dest.writeString(skuDesc);
			dest.writeString(subtitle);
			dest.writeString(workId);
			dest.writeInt(imageCount);
			dest.writeInt(quantity);
			dest.writeInt(minQuantity);
			dest.writeString(imageUrl);
			dest.writeByte((byte) (isPhotoBook ? 1 : 0));
			dest.writeInt(submitType);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Creator used by Bundle.getParcelable to rebuild the snapshot in restoreProductInfo.
		 */
		public static final Creator<OrderProductInfo> CREATOR = new Creator<OrderProductInfo>() {
			@Override
			public OrderProductInfo createFromParcel(Parcel in) {
				return new OrderProductInfo(in);
			}

			@Override
			public OrderProductInfo[] newArray(int size) {
				return new OrderProductInfo[size];
			}
		};
	}

	/**
	 * Holds the views of the shop/order block, looked up once from the order item layout passed in
	 * initViews.
	 */
	static class OrderItemHolder {
		ImageView shopImage;
		TextView shopNameText;
		LinearLayout productsLayout;

		/**
		 * 购买数量
		 */
		AddAndSubView numberView;
		/**
		 * 冲印张数
		 */
		LinearLayout copiesLayout;
		TextView postageText;
		EditText remarkEdit;
		TextView productCountText;
		TextView subTotalText;
		LinearLayout itemLayout;

		public OrderItemHolder(View orderItemView) {
			shopImage = (ImageView) orderItemView.findViewById(R.id.img_order_shop);
			shopNameText = (TextView) orderItemView.findViewById(R.id.txt_order_shop_name);
			productsLayout = (LinearLayout) orderItemView.findViewById(R.id.ll_products);
			numberView = (AddAndSubView) orderItemView.findViewById(R.id.btn_product_number);
			copiesLayout = (LinearLayout) orderItemView.findViewById(R.id.ll_product_copies);
			postageText = (TextView) orderItemView.findViewById(R.id.txt_order_postage);
			remarkEdit = (EditText) orderItemView.findViewById(R.id.edit_order_remark);
			productCountText = (TextView) orderItemView.findViewById(R.id.txt_product_count);
			subTotalText = (TextView) orderItemView.findViewById(R.id.txt_sub_order_total_price);
			itemLayout = (LinearLayout) orderItemView.findViewById(R.id.ll_preview_order_item);
		}
	}

	static class ProductItemHolder {
		ImageView productImage;
		TextView productNameText;
		TextView productSkuText;
		TextView productNumberText;
		TextView productTotalText;
		RelativeLayout productLayout;

		/**
		 * Inflates one product row without attaching it, then adds it to the products layout
		 * explicitly, so every construction adds another row; initViews builds exactly one.
		 */
		public ProductItemHolder(ViewGroup productsLayout) {
			View productContainer = LayoutInflater.from(
					productsLayout.getContext()).inflate(
					R.layout.item_preview_order_product, productsLayout, false);
			productsLayout.addView(productContainer);
			productImage = (ImageView) productContainer.findViewById(R.id.img_product);
			productNameText = (TextView) productContainer.findViewById(R.id.txt_product_name);
			productSkuText = (TextView) productContainer.findViewById(R.id.txt_product_sku_name);
			productNumberText = (TextView) productContainer.findViewById(R.id.txt_product_number);
			productTotalText = (TextView) productContainer.findViewById(R.id.txt_product_total_price);
			productLayout = (RelativeLayout) productContainer.findViewById(R.id.rl_preview_order_product);
		}
	}

	/**
	 * Address area; clicking it opens the address list through onClick.
	 */
	private View addrSelectView;
	/** 收货人姓名 */
	private TextView receiverNameText;
	/** 收货人手机 */
	private TextView receiverPhoneText;
	/** 收货人地址 */
	private TextView receiverAddrText;
	/** 未选地址的提示 */
	private TextView noSelectText;

	private OrderItemHolder orderItemHolder;

	private ProductItemHolder productItemHolder;

	/** 可用红包的数量 */
	private TextView couponNumText;

	private ImageView couponArrow;

	/** 蒙板 */
	private View coverView;

	private View submitButton;

	private View cartButton;

	private TextView orderNoticeText;

	private View couponsLayout;// 红包

	private TextView couponPriceText;// 红包已优惠

	private TextView totalPriceText;// 底部总价

	private SwipeRefreshLayout swipeRefresh;

	/**
	 * Handler built by ActivityPresenter for this activity; every code posted to it below has a
	 * matching case in onMessage.
	 */
	private final Handler mHandler = new ActivityPresenter(this);

	/**
	 * Keeps the binder once the upload service connects; binding happens in onStart and unbinding
	 * in onDestroy.
	 */
	private ServiceConnection uploadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploadBinder = (UploadService.LocalBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Stays null until the service connects; saveAndQueueUpload refuses to run while it is null.
	 */
	private UploadService.LocalBinder uploadBinder;
	/**
	 * Request body for order creation and the source of the cart and postage requests. It is
	 * created in onCreate with initial values and kept current by fillSubmitRequest, the number
	 * listener and the price messages.
	 */
	private RequestSubmitOrder submitOrderRequest = null;
	/**
	 * Last successful add-to-cart result; openUploadingPage takes the cart id from it when no
	 * order was created.
	 */
	private ResponseAddToCart addToCartResponse;
	/**
	 * Last created order; its first suborder supplies the order id and cart id for the upload
	 * queue and the detail page.
	 */
	private OrderDetail orderDetail;
	/**
	 * Image options for the product picture, built in onCreate.
	 */
	private ImageOptions options;// 商品图片

	/** 是否在请求加入购物车 或 订单 */
	private boolean isRequesting = false;

	/** 当前用户ID */
	private String userId = "";

	/**
	 * 0 means no address has been chosen yet; postage loading and order submission both require a
	 * positive id.
	 */
	private int addrId;// 收货地址ID
	/**
	 * Coupon actually sent with the order; calculatePrice clears it whenever goods total is below
	 * minAmount.
	 */
	private String couponSn = "";
	/**
	 * Coupon chosen on the coupons page; calculatePrice restores couponSn from it once the total
	 * reaches minAmount again.
	 */
	private String appliedCouponSn = "";
	/**
	 * Order remark read from the remark field in fillSubmitRequest.
	 */
	private String remark = "";
	/** 最低金额 */
	private double minAmount = 0.0;
	/** 实际使用的红包金额 */
	private double couponDiscount = 0.0;
	/** 红包的金额 */
	private double couponMoney = 0.0;
	/** 红包的数量 */
	private int couponCount;

	/** 商品总价 */
	private double productsPrice = 0.0;
	/** 订单总价 */
	private double goodsTotal = 0.0;
	/** 支付金额 */
	private double payAmount = 0.0;
	/** 合计总额 */
	private double totalWithPostage = 0.0;

	/** 邮费是否发生变化，本次生命周期中无运费变化，不显示“包邮...”提示 */
	private boolean postageChanged = true;
	/** 邮费 */
	private double postage = 0.0;

	/** 价格是否已计算 */
	private boolean isPriceLoaded = false;
	/** 邮费是否已获取 */
	private boolean isPostageLoaded = false;

	/** 份数（冲印，拼图才有） */
	private int copyCount = 0;

	/** 是否正在获取邮费 */
	private boolean isLoadingPostage = false;

	/** 是否正在刷新数据 */
	private boolean isRefreshing = false;

	/**
	 * Product snapshot restored in onCreate; its quantity tracks the amount selector.
	 */
	private OrderProductInfo productInfo;

	/**
	 * True while the current submit is an add-to-cart; the detail page receives its negation.
	 */
	private boolean isCartFlow;

	private InputMethodManager inputMethodManager;

	private SharedPreferences prefs;

	/**
	 * 是否是照片或拼图
	 *
	 * @return true 照片或拼图，否则false
	 */
	private boolean isPhotoProduct() {
		// Returns true for product types that AppConstants2.isNameCard accepts; such products skip
		// the upload queue after an order or cart add.
		return AppConstants2.isNameCard(productInfo.productType);
	}

	/**
	 * 是否有冲印图片
	 *
	 * @return true，有 false 无
	 */
	private boolean hasPrintImages() {
		/* 照片书 */
		return productInfo.isPhotoBook;
	}

	/**
	 * Moves focus to the touched view so the remark field loses focus and its keyboard is hidden;
	 * it returns false so the ScrollView still handles the touch and scrolls.
	 */
	private static boolean requestFocusOnTouch(View v, MotionEvent event) {
		v.requestFocusFromTouch();
		return false;
	}

	/**
	 * Hides the soft keyboard when the remark field loses focus; nothing happens before the input
	 * manager is obtained at the end of onCreate.
	 */
	private void hideKeyboardOnFocusLost(View v, boolean hasFocus) {
		if (!hasFocus && null != inputMethodManager) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * White status bar with dark icons, content fitted to system windows, and keyboard handling
	 * enabled so the remark field is not covered.
	 */
	@Override
	public void setupStatusBar() {
		ImmersionBar.with(this)
				.statusBarColor(R.color.white)
				.statusBarDarkFont(true)
				.fitsSystemWindows(true)
				.keyboardEnable(true)
				.init();
	}


	/**
	 * Handles every message code defined above. Prices and views are updated here, on the
	 * handler's thread, from results posted by callbacks and the save thread.
	 */
	@Override
	public void onMessage(Message msg) {
		// Late results that arrive after finish() was called are dropped so they do not touch
		// views or start new pages.
		if (isFinishing()) {
			return;
		}

		switch (msg.what) {
		case MSG_QUIT:
			openMain();
			finish();
			break;
		case MSG_FINISH_DETAIL:
			navigateToOrderDetail();
			break;
		case MSG_REFRESH:
			// 仅刷新运费 及 金额，用于产品数量变化时
			refreshPriceInfo();
			break;
		case MSG_REFRESH_START:
			// Starts the spinner only if it is not already running.
			if (null != swipeRefresh && !swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(true);
			}
			break;
		case MSG_REFRESH_STOP:
			// The spinner stops only when neither a postage load nor a refresh is in progress, so
			// one finished request does not hide progress for another.
			if (!isLoadingPostage && !isRefreshing) {
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
			}
			break;
		case MSG_COVER_SHOW:
			coverView.setVisibility(View.VISIBLE);
			break;
		case MSG_COVER_HIDE:
			coverView.setVisibility(View.GONE);
			break;
		case MSG_QUEUE_SUCCESS:
			coverView.setVisibility(View.GONE);
			showShortToast("加入上传队列成功");
			openUploadingPage();
			break;
		case MSG_QUEUE_FAILED:
			// Hides the cover by posting a message instead of changing visibility here; the hide
			// happens once this message has been handled.
			this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			showShortToast("加入上传队列失败");
			break;
		case MSG_CART_FAILED:
			coverView.setVisibility(View.GONE);
			showShortToast("加入购物车失败");
			break;
		case MSG_COUPON_COUNT:
			// Shows the count of valid coupons. A positive count replaces the text only when no
			// discount is applied, so an applied coupon's "- ¥" text stays visible.
			couponCount = msg.arg1;
			if (couponCount == 0) {
				couponNumText.setText("无可用红包");

				couponArrow.setVisibility(View.VISIBLE);
			} else {
				// 没有使用
				if (couponCount > 0 && couponDiscount <= 0) {
					couponNumText.setText(String.valueOf(couponCount) + "张");

					couponArrow.setVisibility(View.VISIBLE);
				}
			}
			break;
		case MSG_COUPON_NONE:
			// With no coupon data the count text is cleared unless a discount is being shown.
			if (couponDiscount <= 0) {
				couponNumText.setText("");
			}

			couponArrow.setVisibility(View.VISIBLE);
			break;
		case MSG_SAVE_FAILED:
			showShortToast("保存数据失败!");
			break;
		case MSG_POSTAGE_FAILED:
			showShortToast("获取邮费失败!");
			// A failed postage lookup counts as free shipping (postage 0). It also clears
			// isPostageLoaded, so checkAndSubmitOrder refuses to submit until a reload succeeds.
			isPostageLoaded = false;
			// 失败情况下等效于免邮
			if (postage != 0.0) {
				postageChanged = true;
			}
			postage = 0.0;
			break;
		case MSG_POSTAGE_OK:
			// Reads the amount from the selector again before checking the result, so it is
			// compared with what the user sees now.
			productInfo.quantity = orderItemHolder.numberView.getNumber();
			// 校验运费所对应的数量
			int requestHash = buildRequestKey(addrId, productInfo.quantity)
					.hashCode();
			// The result is dropped when its address/amount key no longer matches; for example, a
			// request sent for "addr:12_number:2" is ignored once the amount becomes 3.
			if (msg.arg1 != requestHash) {
				// 已经发生过变化，丢弃本次结果
				return;
			}

			ArrayList<ResponseEditOrder.PostageBean> postages = (ArrayList<ResponseEditOrder.PostageBean>) msg.obj;
			double newPostage = postage;
			// Only the last entry's post price is kept; with a single entry that is simply its
			// price.
			for (ResponseEditOrder.PostageBean postage : postages) {
				newPostage = postage.getPostPrice();
			}

			if (postage != newPostage) {
				postage = newPostage;
				postageChanged = true;
			}

			// For photo books the copy count is amount times page count, for example 2 × 20 = 40;
			// other products send 0.
			if (productInfo.isPhotoBook) {
				copyCount = productInfo.quantity * productInfo.imageCount;
			} else {
				copyCount = 0;
			}

			orderItemHolder.postageText.setText("运费" + String.valueOf(postage)
					+ "元");

			// Prices are recalculated with the new postage and pushed into the submit request
			// before the views are refreshed, so the request and the screen show the same totals.
			calculatePrice();
			if (null != submitOrderRequest) {
				submitOrderRequest.setProdprice(goodsTotal);
				submitOrderRequest.setAmount(payAmount);
			}

			updatePriceViews();

			isPostageLoaded = true;

			// The free-shipping toast shows only when postage is 0 and the value changed, or on
			// the first load since postageChanged starts true.
			if (postage == 0.0 && postageChanged) {
				showShortToast("包邮条件满足，本单免运费");
			}
			break;
		case MSG_RELOAD:
			// Posted by resetLoading; recalculates prices with the current postage, updates the
			// amount labels and marks prices as loaded, which submit and cart add both require.
			isRefreshing = false;
			calculatePrice();
			productItemHolder.productNumberText.setText("×"
					+ String.valueOf(productInfo.quantity));

			orderItemHolder.productCountText.setText("共"
					+ productInfo.quantity + "件商品");

			if (null != submitOrderRequest) {
				submitOrderRequest.setProdprice(goodsTotal);
				submitOrderRequest.setAmount(payAmount);
			}

			updatePriceViews();

			isPriceLoaded = true;
			break;
		case MSG_ERROR:
			// Clears the price-loaded flag so submitting and adding to cart are refused until the
			// preview is reloaded.
			isRefreshing = false;
			showShortToast((String) msg.obj);
			isPriceLoaded = false;
			break;
		case MSG_NOTICE:
			// Shows the order notice text only when the notice is present, non-empty and reports
			// itself as shown.
			OrderNotice notice = (OrderNotice) msg.obj;
			if (null != notice && !TextUtils.isEmpty(notice.desc)
					&& notice.isShown()) {
				orderNoticeText.setText(notice.desc);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads the current user id when none is cached. Without one it shows a toast, starts the
	 * login screen and returns false, so callers must stop.
	 */
	private boolean ensureLoggedIn() {
		if (TextUtils.isEmpty(userId)) {
			// 尝试重新获取
			userId = Account.getCurrentUserId();
		}
		if (TextUtils.isEmpty(userId)) {
			showLongToast("请先登录");
			startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_CODE_LOGIN);
			return false;
		}

		return true;
	}

	/**
	 * 计算合计价格
	 */
	private void calculatePrice() {
		// 商品价格=订单价格 * 数量
		String productType = productInfo.productType;
		// Per-unit price: print-style types multiply by the image count, for example 20 images ×
		// 0.5 = 10.0, and also update copyCount; other types and a null type use the unit price
		// alone.
		if (productType != null) {
			switch (productType) {
			case "pailide":// 拍立得
			case "pintu":// 拼图
			case "chongyin":// 冲印
				copyCount = productInfo.imageCount * productInfo.quantity;
				productsPrice = productInfo.imageCount * productInfo.unitPrice;
				break;
			default:
				productsPrice = productInfo.unitPrice;
				break;
			}
		} else {
			productsPrice = productInfo.unitPrice;
		}

		productsPrice = MoneyFormatter.round(productsPrice);
		// Goods total = rounded per-unit price × amount, for example 10.0 × 2 = 20.0; adding
		// postage 8.0 gives 28.0.
		goodsTotal = MoneyFormatter.round(productsPrice * productInfo.quantity);
		totalWithPostage = MoneyFormatter.round(goodsTotal + postage);

		// Below the coupon's minimum the coupon is dropped and the full total is paid, with a
		// toast each time. Otherwise the stored coupon money is subtracted: with minimum 15 and
		// money 5, 28.0 becomes 23.0.
		if (goodsTotal < minAmount) {
			payAmount = totalWithPostage;

			// 最低金额不够
			couponSn = "";
			couponDiscount = 0.0;
			showShortToast("商品金额不满，红包无法使用");
		} else {
			// 支付价格=商品价格 - 优惠金额
			couponDiscount = couponMoney;

			payAmount = MoneyFormatter.round(totalWithPostage - couponDiscount);
			couponSn = appliedCouponSn;
		}

		// A coupon worth more than the total would give a negative amount, so the pay amount is
		// clamped to 0.
		if (payAmount < 0.0) {
			payAmount = 0.0;
		}
	}

	/**
	 * 刷新价格显示
	 */
	private void updatePriceViews() {
		// Shows the subtotal including postage, the per-unit product price and the bottom pay
		// amount, then switches the coupon row between the applied discount and the coupon count.
		orderItemHolder.subTotalText.setText("¥"
				+ MoneyFormatter.format(totalWithPostage));// 小计
		productItemHolder.productTotalText.setText("¥"
				+ MoneyFormatter.format(productsPrice));// 商品总价
		totalPriceText.setText("¥" + MoneyFormatter.format(payAmount));

		// 优惠
		if (couponDiscount > 0.0) {
			couponPriceText.setVisibility(View.VISIBLE);
			couponPriceText.setText("已优惠 ¥" + MoneyFormatter.format(couponDiscount));

			couponNumText.setText("- ¥" + MoneyFormatter.format(couponDiscount));
			couponArrow.setVisibility(View.GONE);
		} else {
			// With no discount the discount label is hidden, and the coupon row shows the count or
			// "无可用红包" with the arrow visible.
			couponPriceText.setVisibility(View.GONE);
			couponPriceText.setText("");

			if (couponCount > 0) {
				couponNumText.setText(String.valueOf(couponCount) + "张");
			} else {
				couponNumText.setText("无可用红包");
			}

			couponArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 保存作品数据并加入上传队列，入库在子线程中进行
	 */
	private void saveAndQueueUpload(final String appid, final long cartId) {
		// Captures the user id, then requires both the upload binder and the shared app config; if
		// either is missing the cover is hidden and nothing is queued.
		final String uid = userId;
		if (null == uploadBinder) {
			showShortToast("后台服务异常!");
			mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		final App app = BApp.appConfig;
		if (null == app) {
			showShortToast("数据异常!");
			mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		// Reports the percentage of images whose scale exceeds 1 using integer math, for example 3
		// of 8 gives 300 / 8 = 37; nothing is reported when there are no images.
		int totalCount = app.appImages.size();
		int enlargeCount = 0;
		for (Asset asset : app.appImages) {
			if (asset.scale > 1.0f) {
				++enlargeCount;
			}
		}
		if (totalCount > 0) {
			MobclickAgent.onEventValue(this, "print_image_scale_ratio", null,
					enlargeCount * 100 / totalCount);
		}

		// 开启线程入库
		final UploadService service = uploadBinder.getService();
		// The database insert and the queue request run on a new thread. Outcomes come back only
		// as handler messages, so this thread never touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 先保存
				if (!app.appImages.isEmpty()) {
					// The shared app config is tagged with the order id (null for cart adds), the
					// user, the cart id and a status, and each asset is linked to the app's uuid
					// before the insert.
					app.setAppid(appid);
					app.setUserid(uid);
					app.setCartId(cartId);
					app.setStatus("3004");
					for (Asset asset : app.appImages) {
						asset.setAppuuid(app.getUuid());
					}
					// An insert result of 0 or less counts as a failure: a save-failed toast is
					// shown and the cover is hidden.
					long appinserted = AppDatabaseHelper.getInstance(service)
							.insertApp(app);
					if (appinserted <= 0) {
						mHandler.sendEmptyMessage(MSG_SAVE_FAILED);
						mHandler.sendEmptyMessage(MSG_COVER_HIDE);
						return;
					}

					// The upload is queued by cart id; the result picks the success path (toast
					// plus uploading page) or the failure toast.
					boolean isQueued = service.requestUploadCart(cartId);

					if (isQueued) {
						mHandler.sendEmptyMessage(MSG_QUEUE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_QUEUE_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_SAVE_FAILED);
					mHandler.sendEmptyMessage(MSG_COVER_HIDE);
				}
			}
		}).start();
	}

	/**
	 * Asks before submitting on a non-WiFi network; confirming sets BApp.forceWifi and creates the
	 * order, and cancelling does nothing.
	 */
	private void showWifiWarning() {
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				BApp.forceWifi = true;
				createOrder();
			}

			@Override
			public void onCancel() {

			}
		};
		new ConfirmDialog(this,
				"当前不是WiFi网络，上传照片可能会产生较多流量\n是否提交订单?", "取消", "提交",
				listener).show();
	}

	/**
	 * 处理子订单事宜，如有需要将加入上传队列，或跳转状态页
	 */
	private void queuePrintTask() {
		// 照片或拼图
		if (isPhotoProduct() || isPuzzleProduct()) {
			// Products of these two kinds go straight to the order detail page without queueing an
			// upload.
			mHandler.sendEmptyMessage(MSG_FINISH_DETAIL);
			return;
		}

		// The first suborder and its first product must exist and carry a positive cart id;
		// otherwise a toast is shown and the cover is hidden.
		if (null == orderDetail || null == orderDetail.getSuborders()
				|| orderDetail.getSuborders().isEmpty()) {
			showShortToast("创建订单失败");
			this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		// 队列任务
		OrderDetail.Suborder suborder = orderDetail.getSuborders().get(0);
		if (null == suborder.getProducts() || suborder.getProducts().isEmpty()) {
			showShortToast("创建订单失败");
			this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		long cartId = suborder.getProducts().get(0).getCartid();
		if (cartId <= 0) {
			showShortToast("订单异常");
			this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		// The first suborder's order id, as a string, becomes the app id of the saved work.
		saveAndQueueUpload(String.valueOf(suborder.getOrderid()), cartId);
	}

	/**
	 * Handles the cart response. A null or failed response shows a toast (with the server's
	 * description when there is one) and hides the cover.
	 */
	private void handleAddToCartResult(ResultData<ResponseAddToCart> resp) {
		if (null == resp) {
			showShortToast("加入购物车失败!");
			mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			return;
		}

		if (resp.isSuccess() && null != resp.data) {
			try {
			    // Flags the cart list for a refresh through the shared preference
			    // "shopping_need_refresh".
			    prefs.edit().putBoolean("shopping_need_refresh", true).apply();

				addToCartResponse = resp.data;
				// #成功
				// 照片或拼图
				if (isPhotoProduct() || isPuzzleProduct()) {
					// These product kinds close the album flow and open the cart at once; products
					// with print images continue to the upload queue; everything else just opens
					// the cart.
					sendExitAlbumBroadcast();
					CartActivity.start(this);
					finish();
					return;
				} else if (hasPrintImages()) {
					// 等待后续上传操作
				} else {
					CartActivity.start(this);
					finish();
					return;
				}

				// The first returned cart product must have a positive cart id before the upload
				// can be queued.
				if (addToCartResponse.getProducts().isEmpty()) {
					showShortToast("加入购物车失败");
					this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
					return;
				}
				long cartid = addToCartResponse.getProducts().get(0).getCartid();
				if (cartid <= 0) {
					showShortToast("订单异常");
					mHandler.sendEmptyMessage(MSG_COVER_HIDE);
					return;
				}

				// Cart adds have no order yet, so the app id is passed as null.
				saveAndQueueUpload(null, cartid);
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("加入购物车失败");
				this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
			}

			return;
		}

		showShortToast("加入购物车失败!" + resp.getResultdesc());
		this.mHandler.sendEmptyMessage(MSG_COVER_HIDE);
	}

	/**
	 * Requires a submit request and loaded prices. A chosen coupon only triggers a warning,
	 * because the cart request does not carry it.
	 */
	private void addToCartClick() {
		if (null == submitOrderRequest) {
			showShortToast("数据异常");
			finish();
			return;
		}

		if (!isPriceLoaded) {
			showShortToast("价格获取失败，请刷新重试");
			return;
		}

		// 提交前检查优惠代金券
		if (!TextUtils.isEmpty(couponSn)) {
			showShortToast("加入购物车无法使用红包，请在结算页面使用");
		}

		fillSubmitRequest();

		// Marks the flow as a cart add before sending, so the detail page later receives false for
		// it.
		isCartFlow = true;
		sendAddToCart();
	}

	/**
	 * Checks run in a fixed order: request present, address chosen (otherwise the address list
	 * opens after a login check), postage loaded, then prices loaded; failed loads trigger a
	 * reload.
	 */
	private void checkAndSubmitOrder() {
		if (null == submitOrderRequest) {
			showShortToast("数据异常");
			finish();
			return;
		}

		// Without an address no postage can be fetched, so the user is sent to pick one first.
		if (addrId <= 0) {
			showShortToast("请选择收货地址");

			if (!ensureLoggedIn()) {
				return;
			}

			openAddressList();
			return;
		}

		if (!isPostageLoaded) {
			showShortToast("运费刷新中，请稍后重试");
			reloadPreview();
			return;
		}

		if (!isPriceLoaded) {
			showShortToast("价格获取失败，请刷新重试");
			reloadPreview();
			return;
		}

		isCartFlow = false;

		fillSubmitRequest();

		// On WiFi the order is created at once. Off WiFi, only products with print images that are
		// neither of the two excluded kinds are checked: a location-restricted device submits
		// directly, any other shows the data-usage warning.
		if (BApp.isWifiConnected(this)) {
			createOrder();
		} else {
			if (hasPrintImages() && !isPhotoProduct() && !isPuzzleProduct()) {
				if (BApp.isLocationRestricted(this)) {
					createOrder();
				} else {
					showWifiWarning();
				}
			} else {
				createOrder();
			}
		}
	}

	/**
	 * Each guard returns silently or with a toast: a request already running, no valid product id,
	 * not logged in, no network, prices not loaded.
	 */
	private void sendAddToCart() {
		if (isRequesting) {
			return;
		}

		if (null == submitOrderRequest || submitOrderRequest.getProductid() <= 0) {
			return;
		}

		if (!ensureLoggedIn()) {
			return;
		}

		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}

		if (!isPriceLoaded) {
			showShortToast("获取价格中...");
			return;
		}

		// isRequesting and the cover block repeated taps until a callback clears the flag. The
		// cart request copies the amount, photo count, product price, product id, pvmap, random
		// value, copy count, user and work from submitOrderRequest, but no address, coupon or
		// postage.
		isRequesting = true;
		this.mHandler.sendEmptyMessage(MSG_COVER_SHOW);
		// 提交购物车

		RequestAddToCart request = new RequestAddToCart(
                submitOrderRequest.getNumber(),
                submitOrderRequest.getPhotocount(),
                submitOrderRequest.getProdprice(),
                submitOrderRequest.getProductid(),
                submitOrderRequest.getPvmap(),
                submitOrderRequest.getRandom(),
                submitOrderRequest.getRealcount(),
                submitOrderRequest.getUserId(),
                submitOrderRequest.getWorkno()
        );

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient()).build();

		MainApiService maService = retrofit.create(MainApiService.class);

		maService.addToCart(request).enqueue(
				new Callback<ResultData<ResponseAddToCart>>() {
					@Override
					public void onFailure(
							@NonNull Call<ResultData<ResponseAddToCart>> call,
							@NonNull Throwable e) {
						e.printStackTrace();
						showShortToast("加入购物车失败!");
						isRequesting = false;
						mHandler.sendEmptyMessage(MSG_COVER_HIDE);
					}

					@Override
					public void onResponse(
							@NonNull Call<ResultData<ResponseAddToCart>> call,
							@NonNull Response<ResultData<ResponseAddToCart>> response) {
						// The flag is cleared before parsing, so a parsing exception still allows
						// another attempt.
						isRequesting = false;
						try {
							ResultData<ResponseAddToCart> back = response
									.body();
							// The new-cart tip and the "AddCart" event fire only on success;
							// handleAddToCartResult then handles both success and failure.
							if (back != null && back.isSuccess()) {
								// 加入购物车成功
								GuideTipPrefs.getInstance()
										.setTipNewCartMessage(true);

								MessageEvent.postAction("AddCart");
							}
							handleAddToCartResult(back);
						} catch (Exception e) {
							e.printStackTrace();
							showShortToast("加入购物车失败!");
							mHandler.sendEmptyMessage(MSG_COVER_HIDE);
						}
					}
				});
	}

	/**
	 * Copies the current screen state (remark, totals, postage, address, amount, coupon, copy
	 * count) into the submit request; call it right before sending so stale values are not sent.
	 */
	private void fillSubmitRequest() {
		if (null == submitOrderRequest) {
			return;
		}

		remark = orderItemHolder.remarkEdit.getText().toString();

		submitOrderRequest.setProdprice(goodsTotal);
		submitOrderRequest.setPostprice(postage);
		submitOrderRequest.setAddressId(addrId);
		submitOrderRequest.setDesc(remark);
		submitOrderRequest.setNumber(productInfo.quantity);
		submitOrderRequest.setCoupons(couponSn);
		submitOrderRequest.setRealcount(copyCount);
		submitOrderRequest.setAmount(payAmount);
	}

	/**
	 * 创建订单
	 */
	private void createOrder() {
		if (isRequesting) {
			return;
		}

		// A missing request, address or product id stops the order silently; checkAndSubmitOrder
		// has already told the user about a missing address.
		if (null == submitOrderRequest || submitOrderRequest.getAddressId() <= 0
				|| submitOrderRequest.getProductid() <= 0) {
			return;
		}

		if (!ensureLoggedIn()) {
			return;
		}

		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}

		if (!isPriceLoaded) {
			showShortToast("获取价格中...");
			return;
		}

		// The cover stays shown until a callback or a later step hides it or leaves the page.
		isRequesting = true;
		mHandler.sendEmptyMessage(MSG_COVER_SHOW);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(OkHttpUtil.getDefaultClient()).build();
		MainApiService maService = retrofit.create(MainApiService.class);
		maService.makeOrder(submitOrderRequest).enqueue(
				new Callback<ResultData<OrderDetail>>() {
					@Override
					public void onFailure(
							@NonNull Call<ResultData<OrderDetail>> call,
							@NonNull Throwable e) {
						e.printStackTrace();
						showShortToast("创建订单失败");

						isRequesting = false;
						mHandler.sendEmptyMessage(MSG_COVER_HIDE);
					}

					@Override
					public void onResponse(
							@NonNull Call<ResultData<OrderDetail>> call,
							@NonNull Response<ResultData<OrderDetail>> response) {
						// Any non-success result, a null body or a parsing exception shows a
						// failure toast and hides the cover.
						isRequesting = false;
						try {
							ResultData<OrderDetail> back = response.body();
							if (null != back) {
								if (back.isSuccess() && null != back.data) {
									GuideTipPrefs.getInstance()
											.setTipNewOrderMessage(true);

									MessageEvent.postAction("AddOrder");

									orderDetail = back.data;

									// After the order is created, the order lists are flagged for
									// refresh before moving on.
									saveRefreshFlags();

									// #成功
									if (hasPrintImages()) {
										// Orders with print images go through the upload queue;
										// all others open the order detail page through the
										// handler.
										queuePrintTask();
									} else {
										mHandler.sendEmptyMessage(MSG_FINISH_DETAIL);
									}
								} else {
									// #失败
									showShortToast("创建订单失败,"
											+ back.getResultdesc());
									mHandler.sendEmptyMessage(MSG_COVER_HIDE);
								}
							} else {
								// #失败
								showShortToast("创建订单失败");
								mHandler.sendEmptyMessage(MSG_COVER_HIDE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showShortToast("创建订单失败");
							mHandler.sendEmptyMessage(MSG_COVER_HIDE);
						}
					}
				});
	}

	/**
	 * Refuses while a refresh or postage load is running. Otherwise it posts a price recalculation
	 * with the current postage and then asks for new postage.
	 */
	private void reloadPreview() {
		if (isRefreshing || isLoadingPostage) {
			showShortToast("正在刷新，请稍后");
			return;
		}

		// 测算价格、运费
		resetLoading();
		loadPostage();
	}

	/**
	 * 有收货地址时重新获取运费，否则只获取红包数量
	 */
	private void refreshPriceInfo() {
		// Runs after the amount changes (debounced through MSG_REFRESH). Postage needs an address;
		// without one only the coupon count is updated.
		if (addrId > 0) {
			loadPostage();
		} else {
			loadCoupons();
		}
	}

	/**
	 * Key for one postage request; its hashCode goes out with the request and comes back in the
	 * result so stale results can be dropped. For address 12 and amount 3 the key is
	 * "addr:12_number:3".
	 */
	private String buildRequestKey(int addrId, int number) {
		return "addr:" + addrId + "_number:" + number;
	}

	/**
	 * 获取优惠券数量
	 */
	private void loadCoupons() {
		// Counts valid coupons for the current product and posts the count, or posts "no coupons"
		// on any failure; without a user id it does nothing.
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		RequestCoupons request = new RequestCoupons(userId);
		request.setType(1);
		RequestPostage.Product product = buildPostageProduct();
		if (null != product) {
			request.getProducts().add(product);
		}

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient()).build();

		MainApiService service = retrofit.create(MainApiService.class);
		service.getCouponList(request).enqueue(
				new Callback<ResultList<CouponModel>>() {
					@Override
					public void onFailure(
							@NonNull Call<ResultList<CouponModel>> call,
							Throwable e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_COUPON_NONE);
					}

					@Override
					public void onResponse(
							@NonNull Call<ResultList<CouponModel>> call,
							@NonNull Response<ResultList<CouponModel>> response) {
						try {
							final ResultList<CouponModel> back = response
									.body();
							if (null != back && back.isSuccess()
									&& back.list != null) {
								int count = 0;
								for (CouponModel coupon : back.list) {
									if (coupon.isValid()) {
										++count;
									}
								}

								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_COUPON_COUNT, count, 0));

							} else {
								mHandler.sendEmptyMessage(MSG_COUPON_NONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_COUPON_NONE);
						}
					}
				});
	}

	/**
	 * Builds the product entry shared by the postage, notice and coupon requests from the current
	 * submit request, so its amount is whatever that request last recorded; it returns null before
	 * the request exists.
	 */
	private RequestPostage.Product buildPostageProduct() {
		if (null == submitOrderRequest) {
			return null;
		}

		final RequestPostage.Product product = new RequestPostage.Product();
		product.setProductId(submitOrderRequest.getProductid());
		product.setPvmap(submitOrderRequest.getPvmap());
		product.setNumber(submitOrderRequest.getNumber());
		product.setPhotoCount(submitOrderRequest.getPhotocount());

		return product;
	}

	/**
	 * Requests the order notice through OrderApi.getOrderNotice and posts msgOk with the notice,
	 * or msgFailed with the server description (possibly null). With no network it returns without
	 * posting anything. onCreate passes MSG_NOTICE_FAILED, which onMessage ignores.
	 */
	public static void fetchPostage(final Handler handler, final int msgOk,
			final int msgFailed, RequestPostage request) {
		if (!BApp.isNetworkAvailable()) {
			return;
		}

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient()).build();

		OrderApi service = retrofit.create(OrderApi.class);

		service.getOrderNotice(request).enqueue(
				new Callback<ResultData<OrderNotice>>() {
					@Override
					public void onResponse(
							@NonNull Call<ResultData<OrderNotice>> call,
							@NonNull Response<ResultData<OrderNotice>> response) {
						try {
							ResultData<OrderNotice> back = response.body();
							if (null != back && back.isSuccess()
									&& null != back.data) {
								handler.sendMessage(handler.obtainMessage(
										msgOk, back.data));
							} else {
								String error = null;
								if (null != back) {
									error = back.getResultdesc();
								}
								handler.sendMessage(handler.obtainMessage(
										msgFailed, error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(msgFailed);
						}
					}

					@Override
					public void onFailure(
							@NonNull Call<ResultData<OrderNotice>> call,
							@NonNull Throwable e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgFailed);
					}
				});
	}

	/**
	 * 获取邮费
	 */
	private void loadPostage() {
		// Only one postage request runs at a time; a call made while one is running is dropped.
		if (isLoadingPostage) {
			return;
		}

		// The address is copied before the request so that the validation key matches the address
		// the request actually used.
		final int currentAddrid = addrId;
		if (null == submitOrderRequest || currentAddrid <= 0) {
			this.mHandler.sendEmptyMessage(MSG_REFRESH_STOP);
			return;
		}

		if (!BApp.isNetworkAvailable()) {
			this.showNoNetworkToast();
			this.mHandler.sendEmptyMessage(MSG_REFRESH_STOP);
			return;
		}

		// Starts the spinner only if it is not already running; the spinner stops later through
		// MSG_REFRESH_STOP.
		if (null != swipeRefresh && !swipeRefresh.isRefreshing()) {
			this.mHandler.sendEmptyMessage(MSG_REFRESH_START);
		}

		// The key is built from the request's amount at send time, while MSG_POSTAGE_OK rebuilds
		// it from the selector's amount, so the two must match for the result to apply.
		RequestPostage request = new RequestPostage(userId);
		request.setAddressId(currentAddrid);
		request.addProduct(buildPostageProduct());

		// 用于校验返回的运费是否对应当前地址和数量
		final int requestHash = buildRequestKey(currentAddrid,
				submitOrderRequest.getNumber()).hashCode();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient()).build();

		// Set just before enqueueing and cleared in both callbacks, so reloadPreview and
		// loadPostage stay blocked while the request is running.
		isLoadingPostage = true;

		MainApiService service = retrofit.create(MainApiService.class);
		service.editOrder(request).enqueue(
				new Callback<ResultData<ResponseEditOrder>>() {
					@Override
					public void onFailure(
							@NonNull Call<ResultData<ResponseEditOrder>> call,
							Throwable e) {
						e.printStackTrace();
						isLoadingPostage = false;
						mHandler.sendEmptyMessage(MSG_POSTAGE_FAILED);
						mHandler.sendEmptyMessage(MSG_REFRESH_STOP);
					}

					@Override
					public void onResponse(
							@NonNull Call<ResultData<ResponseEditOrder>> call,
							@NonNull Response<ResultData<ResponseEditOrder>> response) {
						// Clears the loading flag and posts the spinner stop before parsing, so
						// the spinner can stop even if parsing fails.
						isLoadingPostage = false;
						mHandler.sendEmptyMessage(MSG_REFRESH_STOP);

						try {
							ResultData<ResponseEditOrder> result = response
									.body();
							if (null != result && result.isSuccess()
									&& null != result.data) {
								ResponseEditOrder data = result.data;
								// 非正常数据
								if (null == data.getPostList()
										|| data.getPostList().isEmpty()) {
									// An empty postage list is treated like a failed lookup, which
									// means free postage and a blocked submit.
									mHandler.sendEmptyMessage(MSG_POSTAGE_FAILED);
								} else {
									Message msg = mHandler.obtainMessage(
											MSG_POSTAGE_OK, requestHash, 0,
											data.getPostList());
									mHandler.sendMessage(msg);
								}

								// The same response also carries coupons, so the valid-coupon
								// count is refreshed from it without a separate request.
								int newCount = 0;
								if (null != data.getCouponList()) {
									for (CouponModel coupon : data
											.getCouponList()) {
										if (coupon.isValid()) {
											++newCount;
										}
									}
									mHandler.sendMessage(mHandler
											.obtainMessage(MSG_COUPON_COUNT,
													newCount, 0));
								} else {
									mHandler.sendEmptyMessage(MSG_COUPON_NONE);
								}

								data.getCouponSel();

							} else {
								mHandler.sendEmptyMessage(MSG_POSTAGE_FAILED);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_POSTAGE_FAILED);
						}
					}
				});
	}

	/**
	 * Posts the spinner stop and a price recalculation; the recalculation runs when the handler
	 * delivers it, after the current call returns.
	 */
	private void resetLoading() {
		isRefreshing = false;

		mHandler.sendEmptyMessage(MSG_REFRESH_STOP);
		mHandler.sendEmptyMessage(MSG_RELOAD);
	}

	/**
	 * 打开收货地址列表
	 */
	private void openAddressList() {
		// Request code 1 marks the address result in onActivityResult; the current address id is
		// passed so the list can preselect it.
		Intent intent = AddrListActivity.createIntent(this, 1, addrId);
		startActivityForResult(intent, 1);
	}

	private void openMain() {
		MainActivity.startWithSecondTab(this);
	}

	/**
	 * 打开红包列表页面
	 */
	private void openCoupons() {
		// Shows a warning when no phone is bound but still continues.
		AccountManager accountManager = AccountManager.getInstance();
		if (TextUtils.isEmpty(accountManager.getPhone())) {
			showLongToast("您未绑定手机，无法继续领取红包，请尽快绑定");
		}

		// A positive goods total shows that prices have been calculated; the coupons page receives
		// the product and that total, and its result returns under request code 2.
		if (goodsTotal > 0) {
			ArrayList<RequestPostage.Product> products = null;
			RequestPostage.Product product = buildPostageProduct();
			if (null != product) {
				products = new ArrayList<>();
				products.add(product);
			}

			Intent intent = CouponsActivity.createIntent(this, products,
					1, goodsTotal);
			startActivityForResult(intent, 2);

		} else {
			showShortToast("请先下拉刷新订单");
		}
	}

	/**
	 * 成功提交订单后跳到订单状态页面
	 */
	private void navigateToOrderDetail() {
		// Hides the cover first so it is gone even when there is no order to show.
		coverView.setVisibility(View.GONE);

		if (null == orderDetail || orderDetail.getSuborders().isEmpty()) {
			return;
		}

		OrderDetail.Suborder suborder = orderDetail.getSuborders().get(0);
		final long orderid = suborder.getOrderid();
		// 跳转
		try {
			// The last argument is true for direct orders and false for cart adds; a launch
			// failure is only logged, and the page is still closed below.
			DetailOrderActivity.start(this, orderid, 0, 0, !isCartFlow);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// The exit broadcasts close the pages that led here, the main screen is set to its fourth
		// tab, and this page finishes.
		sendExitPageBroadcast();
		sendExitLomoBroadcast();
        sendExitAlbumBroadcast();
		MainActivity.currentTab = MainActivity.FOURTH_TAB;
		showShortToast("提交订单成功，请尽快付款");
		finish();
	}

	private void openUploadingPage() {
		// Order id and cart id come from the created order when there is one, otherwise from the
		// cart response; the order id stays null unless it is positive, and the cart id stays 0
		// when no product is found.
		String orderId = null;
		long cartId = 0;
		if (null != orderDetail && !orderDetail.getSuborders().isEmpty()) {
			OrderDetail.Suborder subOrder = orderDetail.getSuborders().get(0);

			// 订单Id
			if (subOrder.getOrderid() > 0) {
				orderId = String.valueOf(subOrder.getOrderid());
			}
			if (!subOrder.getProducts().isEmpty()) {
				cartId = subOrder.getProducts().get(0).getCartid();
			}
		} else if (null != addToCartResponse
				&& !addToCartResponse.getProducts().isEmpty()) {
			cartId = addToCartResponse.getProducts().get(0).getCartid();
		}

		// Opens the uploading page with fixed option flags, then closes the pages that led here
		// and finishes.
		UploadingActivity.startWithOptions(this, productInfo.productType,
				orderId, cartId, true, false, true);

		sendExitPageBroadcast();
		sendExitLomoBroadcast();
		sendExitAlbumBroadcast();

		finish();
	}

	/**
	 * True for the puzzle type as reported by AppConstants2.isPintu.
	 */
	private boolean isPuzzleProduct() {
		return AppConstants2.isPintu(productInfo.productType);
	}

	/**
	 * Enables the splash ad flag and marks the order detail and order list for refresh; any
	 * exception is only logged.
	 */
	private void saveRefreshFlags() {
		try {
			BApp.showSplashAd = true;

			// 表明需要刷新订单列表
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("order_detail_need_refresh", true);
			prefsEditor.putBoolean("orderlist_need_refresh", true);
			// commit writes the flags synchronously, so they are stored before the next page reads
			// them.
			prefsEditor.commit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Starts the activity only for the two known submit types; other types and null arguments do
	 * nothing.
	 */
	public static void startWithProductInfo(Context context,
			OrderProductInfo productInfo) {
		if (context != null && productInfo != null) {
			switch (productInfo.submitType) {
			case SUBMIT_TYPE_CART:
			case SUBMIT_TYPE_ORDER:
				Intent intent = new Intent(context, PreviewOrderActivity.class);
				Bundle bundle = new Bundle(1);
				bundle.putParcelable(PRODUCT_SKU_INFO_EXTRA, productInfo);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Needs a context, a sale and a work; the work's number and cover picture feed the snapshot.
	 */
	public static void startFromSale(Context context, SaleInfo sale,
			WorksItem work, int quantity, int type) {
		if (null == context || null == sale || null == work) {
			return;
		}
		switch (type) {
		case SUBMIT_TYPE_CART:
		case SUBMIT_TYPE_ORDER:
			break;
		default:
			return;
		}

		startWithProductInfo(context, new OrderProductInfo(sale,
				work.getWorkNo(), work.getCoverPic(), quantity, type));
	}

	/**
	 * Rejects a missing product, an amount of 0 or less, an empty type or an unknown submit type.
	 */
	public static void startFromProductDetail(Context context,
			ProductDetail product, String productType, ProductDetail.PvMapSku sku,
			int quantity, int type) {
		if (null == context || null == product || quantity <= 0
				|| TextUtils.isEmpty(productType)) {
			return;
		}
		switch (type) {
		case SUBMIT_TYPE_CART:
		case SUBMIT_TYPE_ORDER:
			break;
		default:
			return;
		}

		// A missing seller gives an empty subtitle. The work id and image are null, so the image
		// comes from the first local image or the SKU picture.
		String subtitle = product.getSeller() == null ? "" : product.getSeller().getName();

		startWithProductInfo(context, new OrderProductInfo(sku, product
				.buildSkuNames(sku.getPv()), productType, subtitle, null,
				null, product.isCustom(), quantity, type));
	}

	/**
	 * Passes the caller's values straight to the SKU constructor after checking the context,
	 * amount, type and submit type.
	 */
	public static void startFromSkuParams(Context context, String productType,
			ProductDetail.PvMapSku sku, String skuNames, String subtitle,
			boolean isPhotoBook, String workId, String productImage,
			int quantity, int type) {
		if (null == context || quantity <= 0 || TextUtils.isEmpty(productType)) {
			return;
		}
		switch (type) {
		case SUBMIT_TYPE_CART:
		case SUBMIT_TYPE_ORDER:
			break;
		default:
			return;
		}

		startWithProductInfo(context, new OrderProductInfo(sku, skuNames,
				productType, subtitle, workId, productImage, isPhotoBook,
				quantity, type));
	}

	/**
	 * Setup order matters: login and product checks first, then views, the submit request, bound
	 * product data, listeners, and finally the first price, notice and coupon loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstants2.logError(TAG, "onCreate");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Without a logged-in user the page closes at once, before any view is created.
		userId = Account.getCurrentUserId();
		if (TextUtils.isEmpty(userId)) {
			showShortToast("请先登录!");
			finish();
			return;
		}

		// A fresh launch reads the Intent extras and a recreation reads the saved bundle; a
		// missing bundle leaves productInfo null, and the page then closes with an error.
		restoreProductInfo((savedInstanceState == null) ? getIntent().getExtras()
				: savedInstanceState);

		if (null == productInfo) {
			showShortToast("数据错误!");
			finish();
			return;
		}

		// Initial copy count is images × amount, for example 20 × 2 = 40; it is 0 for products
		// without images.
		copyCount = productInfo.imageCount * productInfo.quantity;

		setContentView(R.layout.activity_preview_order);
		options = new ImageOptions.Builder().setUseMemoryCache(true)
				.setUseDiskCache(true).setAllowHardware(true).setCrossFade(true)
				.setBitmapConfig(Bitmap.Config.RGB_565).build();

		initTitleBar();

		initViews();

		createSubmitRequest();

		bindProductInfo();

		addrSelectView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cartButton.setOnClickListener(this);
		orderItemHolder.numberView.setOnNumberChangedListener(numberChangedListener);
		couponsLayout.setOnClickListener(this);

		// Posts the first price calculation, which sets isPriceLoaded. Postage is not fetched here
		// because no address has been chosen yet.
		resetLoading();
		fetchPostage(mHandler, MSG_NOTICE, MSG_NOTICE_FAILED,
				new RequestPostage(userId).addProduct(buildPostageProduct()));
		loadCoupons();

		// 加载商品图
		ImageLoader
				.getInstance()
				.displayWithOptions(productInfo.imageUrl,
						productItemHolder.productImage, options);

		// Checked once more at the end of setup; userId is already known here, so this normally
		// passes.
		ensureLoggedIn();

		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

	}

	private void initTitleBar() {
		TextView btnBack = (TextView) findViewById(R.id.btn_titlebar_back);
		TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
		title.setText("提交订单");

		btnBack.setOnClickListener(this);
	}

	/**
	 * Looks up all views and wires the focus, keyboard and swipe-refresh behavior; it must run
	 * before the holders are used.
	 */
	private void initViews() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view_content);
		// The ScrollView takes focus before its children, so the remark field does not grab focus
		// and raise the keyboard when the page opens.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener((v, event) -> requestFocusOnTouch(v,event));

		addrSelectView = findViewById(R.id.selectaddr);
		receiverNameText = (TextView) findViewById(R.id.recivename);
		receiverPhoneText = (TextView) findViewById(R.id.recivephone);
		receiverAddrText = (TextView) findViewById(R.id.reciveaddr);
		noSelectText = (TextView) findViewById(R.id.noselecttext);
		orderItemHolder = new OrderItemHolder(
				findViewById(R.id.ll_preview_order_item));

		productItemHolder = new ProductItemHolder(
				orderItemHolder.productsLayout);

		couponNumText = (TextView) findViewById(R.id.cyq_num);
		couponArrow = (ImageView) findViewById(R.id.cyq_rightimg);
		coverView = findViewById(R.id.cover);

		submitButton = findViewById(R.id.btn_submit);
        cartButton = findViewById(R.id.btn_to_cart);

		orderNoticeText = (TextView) findViewById(R.id.order_notice);
		couponsLayout = findViewById(R.id.coupons_layout);
		couponPriceText = (TextView) findViewById(R.id.txt_coupon_price);
		totalPriceText = (TextView) findViewById(R.id.total_price_bottom);

		couponPriceText.setVisibility(View.GONE);

		// Leaving the remark field hides the keyboard.
		orderItemHolder.remarkEdit.setOnFocusChangeListener((v, hasFocus) -> hideKeyboardOnFocusLost(v,hasFocus));
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_green_dark,
				android.R.color.holo_blue_dark,
				android.R.color.holo_orange_dark);
		// A pull to refresh reloads the preview.
		swipeRefresh.setOnRefreshListener(() -> refreshOnSwipe());
	}

	/**
	 * Without a network the spinner the gesture started is stopped at once; otherwise the preview
	 * reloads.
	 */
	private void refreshOnSwipe() {
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            swipeRefresh.setRefreshing(false);
        } else {
            reloadPreview();
        }
    }

	/**
	 * Fills in the shop, product name and SKU text, sets the amount range, and hides the cart
	 * button for products without print images.
	 */
	private void bindProductInfo() {
		setTextOrEmpty(orderItemHolder.shopNameText, productInfo.subtitle);
		setTextOrEmpty(productItemHolder.productNameText, productInfo.skuDesc);
		// Photo print types get the image count appended, for example "6寸" with 20 images becomes
		// "6寸(20张)".
		String skuName = BApp.isPhotoPrintType(productInfo.productType) ? "("
				+ productInfo.imageCount + "张)" : "";
		if (productInfo.skuNames != null) {
			skuName = productInfo.skuNames + skuName;
		}
		productItemHolder.productSkuText.setText(skuName);
		// The selector's range is 1 up to the stock bound, which may be Integer.MAX_VALUE when the
		// stock is unlimited.
		orderItemHolder.numberView.setRange(1, productInfo.minQuantity);
		orderItemHolder.numberView.setNumber(productInfo.quantity);

		if (!hasPrintImages()) {
            cartButton.setVisibility(View.GONE);
        }
	}

	/**
	 * Reacts to amount changes from the selector by updating local prices at once and scheduling a
	 * server refresh.
	 */
	private AddAndSubView.NumberChangedListener numberChangedListener = new AddAndSubView.NumberChangedListener() {
		@Override
		public void onNumberChanged(int number) {
			AppConstants2.logError(TAG, "onNumberChanged:" + number);
			// Values above the stock bound are ignored and leave the stored amount unchanged.
			if (number > productInfo.minQuantity) {
				return;
			}

			productInfo.quantity = number;

			// 数量变化，金额需要重新计算
			if (isPriceLoaded) {
				// Totals are recalculated locally only after the first price calculation; before
				// that only the stored amount changes.
				calculatePrice();

				if (null != submitOrderRequest) {
					submitOrderRequest.setNumber(productInfo.quantity);
					submitOrderRequest.setProdprice(goodsTotal);
					submitOrderRequest.setAmount(payAmount);
				}

				updatePriceViews();

				copyCount = productInfo.quantity * productInfo.imageCount;
				productItemHolder.productNumberText.setText("×"
						+ String.valueOf(productInfo.quantity));
				orderItemHolder.productCountText.setText("共"
						+ productInfo.quantity + "件商品");

				// With an address chosen, the postage becomes stale for the new amount, so
				// submitting is blocked until a new postage result arrives.
				if (addrId > 0) {
					isPostageLoaded = false;
				}

				// 重新请求数值
				mHandler.removeMessages(MSG_REFRESH);
				// Together with the removal of any pending MSG_REFRESH, this debounces the
				// refresh: several taps within 300 ms lead to a single refresh with the final
				// amount.
				mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 300);
			}
		}
	};

	/**
	 * Builds the request before any price or address is known, so the price, address, amount and
	 * postage start at their initial values; fillSubmitRequest and the price messages overwrite
	 * them later. The random field gets a fresh value from MoneyFormatter.newUuid.
	 */
	private void createSubmitRequest() {
		submitOrderRequest = new RequestSubmitOrder(
                productInfo.quantity,
                productInfo.imageCount,
                productsPrice, productInfo.productId,
                productInfo.pvMap, MoneyFormatter.newUuid(), copyCount, userId,
                productInfo.workId, addrId, payAmount, couponSn, "", postage
        );
	}

	/**
	 * Local broadcasts that close the album, lomo and page screens after an order or cart add.
	 */
	protected void sendExitAlbumBroadcast() {
		BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_ALBUM);
	}

	protected void sendExitLomoBroadcast() {
		BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_LOMO);
	}

	protected void sendExitPageBroadcast() {
		BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_PAGE);
	}

	/**
	 * Request code 1 returns the chosen address and code 2 the chosen coupon; other codes are
	 * handled only by the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// The address id is stored before the text check, so a result without an area or
				// street still updates addrId but leaves the labels and postage unchanged.
				addrId = bundle.getInt("addrid");
				String area = bundle.getString("area");
				String name = bundle.getString("name");
				String toRcvAddr = bundle.getString("addr");
				String phone = bundle.getString("phone");
				// A complete address updates the receiver labels and triggers a postage lookup,
				// because postage depends on the address.
				if (TextUtils.isEmpty(area) || TextUtils.isEmpty(toRcvAddr)) {
					return;
				}
				noSelectText.setVisibility(View.GONE);
				receiverNameText.setText(name);
				receiverPhoneText.setText(phone);
				receiverAddrText.setText(area + toRcvAddr);

				// 修改地址导致邮费变化
				loadPostage();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				// Stores the coupon both as the one to send and as the chosen one, together with
				// its minimum and its money, then recalculates; a total below the minimum drops it
				// again right away.
				this.couponSn = appliedCouponSn = bundle.getString("sn");
				this.minAmount = bundle.getDouble("amountlower");
				this.couponDiscount = couponMoney = bundle.getDouble("money");

				calculatePrice();
				updatePriceViews();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignores null views and rapid repeated taps. Submit, cart, address and coupon actions also
	 * require no running request and a logged-in user.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		if (isRapidRepeat()) {
			return;
		}

		int id = v.getId();
		if (id == R.id.btn_titlebar_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			if (isRequesting) {
				return;
			}

			if (!ensureLoggedIn()) {
				return;
			}

			checkAndSubmitOrder();
		} else if (id == R.id.btn_to_cart) {
			if (isRequesting) {
				return;
			}

			if (!ensureLoggedIn()) {
				return;
			}

			addToCartClick();
		} else if (id == R.id.btn_titlebar_next) {
			reloadPreview();
		} else if (id == R.id.selectaddr) {
			if (isRequesting) {
				return;
			}
			if (!ensureLoggedIn()) {
				return;
			}

			openAddressList();
		} else if (id == R.id.coupons_layout) {
			if (isRequesting) {
				return;
			}
			if (!ensureLoggedIn()) {
				return;
			}
			openCoupons();
		}
	}

	/**
	 * Does nothing for a null bundle; otherwise takes the product snapshot stored under the shared
	 * key, which may itself be missing.
	 */
	private void restoreProductInfo(Bundle savedInstanceState) {
		if (null == savedInstanceState) {
			return;
		}

		productInfo = savedInstanceState.getParcelable(PRODUCT_SKU_INFO_EXTRA);
	}

	/**
	 * Unbinds the upload service and drops the binder so the save path cannot use a stale service.
	 */
	@Override
	protected void onDestroy() {
		unbindSafely(uploadConnection);
		uploadBinder = null;
		super.onDestroy();
	}

	/**
	 * Back key release is always consumed. The page finishes only when the inherited backPressed
	 * flag was set, and the flag is cleared on each key up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isBackPressed = backPressed;
		backPressed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isBackPressed) {
				finish();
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

	/**
	 * Saves the snapshot, including the current amount, so a recreated page restores it through
	 * restoreProductInfo.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putParcelable(PRODUCT_SKU_INFO_EXTRA, productInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds the upload service each time the page starts; the binder arrives later through
	 * uploadConnection.
	 */
	@Override
	public void onStart() {
		super.onStart();
		bindUploadService(uploadConnection);
	}

}
