/*
 * Shows one product's detail page in a WebView, with a bottom bar for favorite, share, add to cart
 * and buy, and fetches the product record over Retrofit, caching it by product id. Commands from
 * the page come in through ProductWebClient.onJsCommand into cmdHelper, whose ProductCmdListener
 * calls back into the activity. Network callbacks and the listener post what codes to uiHandler,
 * and onMessage turns those codes into view updates. SKU choice goes through a popup
 * SkuSelectorView, whose SkuConfirmHandler routes the choice to addToCart, the order preview or a
 * customize flow. One shared requesting flag keeps the detail load, the favorite toggle and the
 * add to cart from overlapping.
 */
package com.pririto.custom.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CommentsActivity;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.cart.CartActivity;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.order.PreviewOrderActivity;
import com.pririto.custom.order.RequestAddToCart;
import com.pririto.custom.order.ResponseAddToCart;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FlyAnimationHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.SkuSelectorView;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用来显示商品的详细信息
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, ShareDialogFragment.ShareDialogListener {

    protected static final String TAG = "ProductDetailActivity";

    /**
     * Bundle keys shared by the static launchers, readArguments and onSaveInstanceState. A key
     * renamed in one of those places must be renamed in all of them, or the value is silently lost
     * on launch or recreation.
     */
    private static final String TITLE_KEY = "KEY_TITLE";
    private static final String PRODUCT_URL_KEY = "KEY_PRODUCT_URL";
    private static final String PRODUCT_IS_SELF_KEY = "KEY_PRODUCT_IS_SELF";

    private static final String SHOW_ONLY_EXTRA = "EXTRA_SHOW_ONLY";
    private static final String WORKS_NAME_EXTRA = "EXTRA_WORKS_NAME";
    private static final String WORKS_IMAGE_EXTRA = "EXTRA_WORKS_IMAGE";
    private static final String JUMP_TO_COMMENTS_EXTRA = "EXTRA_JUMP_TO_COMMENTS";
    private static final String SHOW_WORKS_AFTER_CREATE_EXTRA = "EXTRA_SHOW_WORKS_AFTER_CREATE";

    /**
     * What codes for uiHandler messages. onMessage switches on them, so each value must stay
     * distinct from the others.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;

    private static final int MSG_LOAD_START = 10;
    private static final int MSG_LOAD_DONE = 11;
    private static final int MSG_LOAD_FAILED = 12;

    private static final int MSG_ADD_CART_DONE = 21;
    private static final int MSG_ADD_CART_FAILED = 22;

    private static final int MSG_FAVORITE_CHANGED = 31;
    private static final int MSG_OPERATION_FAILED = 32;

    private static final int MSG_REFRESH_SHARE = 40;


    /**
     * Request code for the login screen. When it returns RESULT_OK, onActivityResult re-reads the
     * account, reloads the page, clears productCache and fetches the detail and the cart again.
     */
    private static final int REQUEST_LOGIN = 27000;

    /**
     * Both codes are passed to ProductWebClient. onActivityResult first offers every result to
     * webClient.handleActivityResult and stops there when that call returns true.
     */
    private static final int REQUEST_WEB_FILE = 1234;
    private static final int REQUEST_FULL_WEB = 112;

    /**
     * Values that startPurchase stores in buyQuantity. onConfirm3 reads that field to choose
     * between buying or customizing (handleSkuConfirm) and adding to the cart (addToCart).
     */
    private static final int ACTION_CART = 0;
    private static final int ACTION_BUY = 1;

    /**
     * Non-null only while the SKU popup exists. showSkuSelector creates it, resetSkuState clears
     * it on dismiss, and refreshProductView rebinds it when new detail arrives while it is open.
     */
    private SkuSelectorView skuSelector;
    /**
     * Current SKU property code. It comes from the launch extras and is then updated by
     * onSkuChanged; it preselects the selector, and MSG_REFRESH_SHARE replaces it with the
     * product's default pv when it is empty.
     */
    private String skuCode;

    private String productType;

    /**
     * Quantity last picked in the selector, starting at 1. It is kept between popup openings.
     * buyQuantity holds ACTION_CART or ACTION_BUY, not a count.
     */
    private int selectedQuantity = 1;
    private int buyQuantity;

    /**
     * Id of the product being shown. onCreate finishes when it is not positive. MSG_LOAD_DONE
     * ignores any loaded detail whose id differs from it, so after onSkuChanged changes it, only a
     * load for the new id is displayed.
     */
    private long productId;

    private boolean jumpToComments;

    /**
     * Null until a detail is loaded or passed in. Most actions check it and start a load instead
     * of acting.
     */
    private ProductDetail productDetail;
    /**
     * Loaded details keyed by product id. MSG_LOAD_DONE fills it for every positive id,
     * loadProductDetail serves from it before going to the network, and a successful login clears
     * it so the next load is sent with the new token.
     */
    private final HashMap<Long, ProductDetail> productCache = new HashMap<>();

    private ActivityPresenter uiHandler = new ActivityPresenter(this);

    /**
     * An empty value means logged out. ensureLogin, onActivityResult and onUserChanged refresh it
     * from Account. It is sent with the detail, favorite and cart requests.
     */
    private String accountToken = "";
    private String phone;

    /**
     * Quantity from the last add-to-cart confirm. onAddToCartResult adds it to the cached cart
     * count so the badge rises before the cart refresh comes back.
     */
    private int addedCount;
    boolean showWorksAfterCreate;
    private String templateId;

    private boolean showOnly;
    private String worksName;
    private String worksImage;

    /**
     * Busy flag shared by loadProductDetail, addToFavorite and addToCart; each of them returns at
     * once while it is true. MSG_LOAD_DONE, MSG_LOAD_FAILED and MSG_HIDE_LOADING clear it.
     */
    private boolean requesting = false;

    /**
     * Like state that arrived while productDetail was still null; -1 means none arrived.
     * MSG_LOAD_DONE applies any value of 0 or more to the product that has just loaded.
     */
    private int favoriteCount = -1;

    /**
     * Page URL shown in the WebView. It is replaced by the detail's URL when that differs, and the
     * error and link handlers compare against it.
     */
    private String productUrl = "";

    private String title;
    /**
     * Filled by onJsFun just before showShareDialog reads it. It stays null until the page asks to
     * share.
     */
    private ShareHelper.WebContent shareContent = null;

    private CmdHelper cmdHelper = new CmdHelper();
    private ProductCmdListener cmdListener = new ProductCmdListener(this);

    private SharedPreferences sharedPreferences;
    private AudioManager audioManager;

    /**
     * Overlay created on the first fly animation and emptied and reused on later ones.
     */
    private ViewGroup flyContainer;

    private View soldOutLayout;
    private View inSaleLayout;
    private View likeSoldOutButton;
    private View shareSoldOutButton;

    private View backView;
    private View favoriteButton;
    private View shareButton;
    private TextView buyButton;
    private TextView cartButton;

    private View cartLayout;
    private TextView cartCountText;
    private View bottomLayout;

    private RelativeLayout webContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private View loadingView;
    private View shareTouchView;

    /**
     * SKU popup. It is dismissed before a new one is made, and nulled by resetSkuState and by
     * onDestroy.
     */
    private PopupWindow popupWindow;

    private View bottomDivider;

    /**
     * Maps commands parsed by cmdHelper from the page onto actions of this activity. The base
     * DefaultCmdListener handles whatever is not overridden here.
     */
    private class ProductCmdListener extends CmdHelper.DefaultCmdListener {

        ProductCmdListener(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void doLogin() {
            AppConstants2.logError(TAG, "OnCmdListener,onLogin");
            // A login request from the page starts the login screen only when no user is logged
            // in; the result is handled under REQUEST_LOGIN.
            ensureLogin();
        }

        @Override
        public void doSkuListener(long productId) {
            AppConstants2.logError(TAG, "OnCmdListener,onShowSku:" + productId);
            // Show-only pages ignore SKU requests. Otherwise the request opens the purchase flow
            // as an add to cart.
            if (!showOnly) {
                startPurchase(ACTION_CART);
            }
        }

        @Override
        public void doBindTel() {
            AppConstants2.logError(TAG, "OnCmdListener,onBindTel");
            requestBindPhone();
        }

        @Override
        public void doShowMoney(List<String> names) {
            AppConstants2.logError(TAG, "OnCmdListener,onShowButton");
            // A null or empty list leaves the share buttons unchanged. Photo book and stamp
            // products keep the share visibility that updateButtonsByType gave them.
            if (names != null && !names.isEmpty()) {


                if (isPhotoBook() || isStampType()) {
                    return;
                }

                if (shareButton == null) {
                    return;
                }

                // Any "share" entry shows both share buttons. A list without one hides both.
                for (String name : names) {
                    if ("share".equals(name)) {
                        ProductDetailActivity.this.shareButton.setVisibility(View.VISIBLE);
                        ProductDetailActivity.this.shareSoldOutButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                ProductDetailActivity.this.shareButton.setVisibility(View.GONE);
                ProductDetailActivity.this.shareSoldOutButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void doSelfProd(int state, long productId) {
            AppConstants2.logError(TAG, "OnCmdListener,product:" + productId);
            // State 1 shows the bottom bar and cart icon. A different positive id is passed to
            // loadProductDetail, but productId itself is not changed here.
            if (1 == state) {
                ProductDetailActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                ProductDetailActivity.this.cartLayout.setVisibility(View.VISIBLE);
            }

            if (ProductDetailActivity.this.productId != productId && productId > 0) {
                loadProductDetail(productId);
            }
        }

        @Override
        public void doStowChange(String productId, int stowState) {
            AppConstants2.logError(TAG, "OnCmdListener,onFavoriteChange");
            ProductLikeResult result = new ProductLikeResult(productId, stowState);
            // The change is wrapped and posted so that the favorite buttons update in onMessage,
            // or are held in favoriteCount when no detail exists yet.
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FAVORITE_CHANGED, result));
        }

        @Override
        public void doSearchMusic(String from, String category, String keyword) {
            Intent intent = NormalActivity.createWorkIntent(ProductDetailActivity.this, null, from, category, keyword);
            if (intent == null) {
                return;
            }
            // 112 is the same value as REQUEST_FULL_WEB, so this result is first offered to
            // webClient.handleActivityResult.
            ProductDetailActivity.this.startActivityForResult(intent, 112);
        }

        @Override
        public void get(String callback) {
            // After the base handling, the SKU tip is sent to the page again through
            // MSG_REFRESH_SHARE.
            super.get(callback);
            uiHandler.sendEmptyMessage(MSG_REFRESH_SHARE);
        }
    }


    /**
     * Receives events from the SKU popup, and from startPurchase when no popup is needed, and
     * routes each confirm to a flow.
     */
    private class SkuConfirmHandler implements SkuSelectorView.SkuSelectListener {

        @Override
        public void onConfirm3(ProductDetail product, int quantity, ProductDetail.PvMapSku sku, String selectedText) {

            if (product == null) {
                showShortToast("数据错误!");
                return;
            }

            // A confirm for a product other than the current positive productId means the selector
            // holds stale data. The current product is reloaded and nothing else happens.
            if (productId > 0 && productId != product.getProductid()) {
                showShortToast("数据更新中!");
                loadProductDetail(productId);
                return;
            }

            // Only adding to the cart takes a product without a SKU; buying or customizing needs one.
            if (sku == null && (product.isSkuItem() || ACTION_BUY == buyQuantity || product.isCustom())) {
                showShortToast("商品数据异常!");
                return;
            }

            // A SKU whose positive spu id differs from the product means the SKU belongs to
            // another product. That spu id is loaded instead of acting on the confirm.
            if (sku != null && sku.getSkuItem() != null) {
                long spuId = sku.getSkuItem().getSpuId();
                if (spuId > 0) {
                    if (product.getProductid() != spuId) {
                        String detailInfo = "productId:" + product.getProductid() + ", skuId:" + sku.getSkuItem().getSkuId();
                        AppConstants2.logWarn(TAG, detailInfo);
                        showShortToast("数据更新中!");
                        loadProductDetail(spuId);
                        return;
                    }
                }
            }

            // Buying and customizable products go to handleSkuConfirm. Everything else is added to
            // the cart, with the count kept for the badge.
            if (ACTION_BUY == buyQuantity || product.isCustom()) {
                handleSkuConfirm(product, quantity, sku);
            } else {
                ProductDetailActivity.this.addedCount = quantity;
                // Fills locationBuffer with the point that showCartFlyAnimation pairs with the
                // cart badge. With the popup open it is the centre of the SKU image, shifted down
                // by the screen height minus the popup height. Example: image at y=100 and 80
                // high, screen 1920, popup 800 gives 100+1120+40=1260. Otherwise it is the cart
                // button's position in the window.
                try {
                    if (popupWindow != null && skuImage != null) {
                        View contentView = popupWindow.getContentView();
                        if (contentView != null) {
                            skuImage.getLocationInWindow(locationBuffer);

                            DisplayMetrics dm = MoneyFormatter.getDisplayMetrics(ProductDetailActivity.this);
                            locationBuffer[0] += skuImage.getWidth() / 2;
                            locationBuffer[1] += (dm.heightPixels - contentView.getHeight()) + skuImage.getHeight() / 2;
                        } else {
                            cartButton.getLocationInWindow(locationBuffer);
                        }
                    } else {
                        cartButton.getLocationInWindow(locationBuffer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addToCart(product, quantity, sku);
            }
        }

        @Override
        public void onSkuChanged(String code, int quantity, String name, ProductDetail.PvMapSku sku) {
            // The code and quantity are stored even before detail exists, so the next selector
            // opening starts from them.
            skuCode = code;
            selectedQuantity = quantity;

            if (productDetail == null) {
                return;
            }

            // A code that maps to another positive spu id switches productId and loads that
            // product. A result of 0 or the same id keeps the current product.
            long newProductId = productDetail.getSpuIdForPvs(code);

            if (newProductId > 0 && productId != newProductId) {
                productId = newProductId;
                loadProductDetail(productId);
            }
        }

        @Override
        public void onSelectTextChanged(String text) {
            // Without detail, the page is told the product is not in sale and that the SKU count
            // is 0.
            if (webView != null) {
                CmdHelper.App2Js.sendSkuTip(webView, text, productDetail != null && productDetail.isInSale(),
                        productDetail != null ? productDetail.getShowSku() : 0);
            }
        }

        @Override
        public void onImagePreview(String imageUrl) {
            previewSkuImages(imageUrl);
        }
    }

    private SkuSelectorView.SkuSelectListener skuConfirmListener = new SkuConfirmHandler();

    private BroadcastReceiver exitReceiver = null;

    private int[] locationBuffer = new int[2];

    private ImageView skuImage;

    /**
     * Carries a like change from the command listener or the favorite request to onMessage;
     * likeState is the stowed value to apply.
     */
    private static class ProductLikeResult {
        String productId;
        int likeState;

        public ProductLikeResult(String productId, int likeState) {
            this.productId = productId;
            this.likeState = likeState;
        }
    }

    /**
     * Reads launch extras or a saved bundle. Missing longs and booleans read as 0 and false, so a
     * bundle without KEY_PRODUCT_ID makes onCreate finish. productUrl may end up null and title
     * defaults to "".
     */
    private void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        this.productType = arguments.getString("KEY_PRODUCT_TYPE");
        this.productId = arguments.getLong("KEY_PRODUCT_ID");
        this.skuCode = arguments.getString("KEY_PRODUCT_SKU");
        this.productDetail = arguments.getParcelable("KEY_PRODUCT_DETAIL");
        this.productUrl = arguments.getString(PRODUCT_URL_KEY);
        this.title = arguments.getString(TITLE_KEY, "");
        this.showOnly = arguments.getBoolean(SHOW_ONLY_EXTRA);
        this.worksName = arguments.getString(WORKS_NAME_EXTRA);
        this.worksImage = arguments.getString(WORKS_IMAGE_EXTRA);
        this.templateId = arguments.getString("TEMPLATE_ID");
        this.jumpToComments = arguments.getBoolean(JUMP_TO_COMMENTS_EXTRA);
        this.showWorksAfterCreate = arguments.getBoolean(SHOW_WORKS_AFTER_CREATE_EXTRA);

    }

    /**
     * The WebView is created on the application context and added to webContainer in code. Its
     * bottom padding equals the bottom bar height, and refreshProductView sets the padding to 0
     * when it hides the bar.
     */
    private void initViews() {

        progressBar = findViewById(R.id.web_progress_bar);
        backView = findViewById(R.id.img_back);

        inSaleLayout = findViewById(R.id.ll_in_sale_layout);
        favoriteButton = findViewById(R.id.button_favorite);

        bottomDivider = findViewById(R.id.bottom_divider_line);

        shareButton = findViewById(R.id.button_share);
        buyButton = findViewById(R.id.button_buy);
        cartButton = findViewById(R.id.button_cart);

        cartLayout = findViewById(R.id.cart_layout);
        cartCountText = findViewById(R.id.txt_cart_number);

        bottomLayout = findViewById(R.id.bottom_layout);

        webContainer = findViewById(R.id.web_container);
        webView = new WebView(getApplicationContext());
        cmdListener.setWebView(webView);

        int bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        webView.setPadding(0, 0, 0, bottomHeight);
        webContainer.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = findViewById(R.id.view_loading);

        soldOutLayout = findViewById(R.id.ll_sold_out_layout);
        shareSoldOutButton = findViewById(R.id.button_share_sold_out);
        likeSoldOutButton = findViewById(R.id.button_like_sold_out);
        shareTouchView = findViewById(R.id.share_touch_view);

        // Top margins keep the back and cart icons clear of the top edge, since setupStatusBar
        // hides the status bar.
        applyTopMargin(backView);
        applyTopMargin(cartLayout);

        backView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        likeSoldOutButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareSoldOutButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        // The cart icon stays hidden until refreshProductView or doSelfProd shows it for a self
        // product.
        cartLayout.setVisibility(View.GONE);

        cartLayout.setOnClickListener(this);
        // webClient is declared further down, but as a field initializer it is already assigned
        // when onCreate calls initViews.
        webClient.setCustomViewContainer(webView, findViewById(R.id.fullWebViewLayout));
    }

    /**
     * Built with the two request codes so that it can start, and later recognise, file chooser and
     * full-page results.
     */
    private ProductWebClient webClient = new ProductWebClient(this, REQUEST_WEB_FILE, REQUEST_FULL_WEB);

    private void initWebView() {
        WebViewHelper.initWebViewSetting(webView, webClient);

        if (webView != null) {
            webView.setVerticalScrollBarEnabled(true);
        }
    }

    /**
     * True when productId equals AppConstants2.lastPauseTime or productType is a photo book type.
     * openPhotoBook launches with that same id and the type "photobook".
     */
    private boolean isPhotoBook() {
        return AppConstants2.lastPauseTime == productId ||
                AppConstants2.isPhotoBook(productType);
    }

    private boolean isAlbumType() {
        return AppConstants2.isNameCard(productType);
    }

    /**
     * Same test as isPhotoBook, made against AppConstants2.lastUploadTime and the isChongyin type
     * check.
     */
    private boolean isStampType() {
        return AppConstants2.lastUploadTime == productId ||
                AppConstants2.isChongyin(productType);
    }

    /**
     * Set in onResume so that onPause calls webView.onPause only after the WebView has been
     * resumed.
     */
    private boolean webResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes precedence over the intent extras, so a recreated activity keeps
        // the product it had switched to.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(extras);

        // No valid id means there is nothing to show; the activity closes before any view is
        // built.
        if (productId <= 0) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        // The listener is attached before the page loads, so commands from the page always have a
        // target.
        cmdHelper.setListener(cmdListener);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.activity_product_detail);
        accountToken = Account.getCurrentUserId();
        phone = Account.getCurrentOpenid();
        // setContentView must run before initViews, which looks up every view and builds the
        // WebView.
        cmdListener.setPrefs(sharedPreferences);
        initViews();

        initWebView();

        // Button labels depend on productType from the arguments. They are set before any detail
        // load, which may later change productType.
        updateButtonsByType();

        // A passed-in detail for the same id is shown at once, and its non-empty URL replaces
        // productUrl. Otherwise it is dropped and fetched, except on show-only pages, which never
        // load detail here.
        if (productDetail != null && productDetail.getProductid() == productId) {
            if (!TextUtils.isEmpty(productDetail.getUrl())) {
                productUrl = productDetail.getUrl();
            }
            refreshProductView();
        } else {
            productDetail = null;
            if (!showOnly) {
                loadProductDetail(productId);
            }
        }

        // loadUrl does nothing for a null or empty URL. In that case the page appears only once
        // MSG_LOAD_DONE supplies the detail's URL.
        loadUrl(productUrl);
        // Registered here and removed in onDestroy. The badge then follows every cart change
        // through onDataChanged.
        CartManager.getInstance().addListener(cartListener);
        // With no cart loaded yet, the badge reads 0 and stays hidden until the refresh triggers
        // onDataChanged.
        if (CartManager.getInstance().getCartModel() == null) {
            if (cartCountText != null) {
                cartCountText.setText("0");
                cartCountText.setVisibility(View.INVISIBLE);
            }
            CartManager.getInstance().refresh(accountToken);
        } else {
            refreshCartBadge();
        }

        // Registered for the finish broadcast named by EXIT_ALBUMBOOK and unregistered in
        // onDestroy.
        exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK);

        // Comments open on top of this page, which stays below in the back stack.
        if (jumpToComments) {
            openComments();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors the keys that readArguments reads, so a recreated activity restores the same
        // product, SKU, URL and flags.
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putString("KEY_PRODUCT_SKU", skuCode);
        outState.putLong("KEY_PRODUCT_ID", productId);
        outState.putParcelable("KEY_PRODUCT_DETAIL", productDetail);
        outState.putString(PRODUCT_URL_KEY, productUrl);
        outState.putString(TITLE_KEY, title);
        outState.putBoolean(SHOW_ONLY_EXTRA, showOnly);
        outState.putString(WORKS_IMAGE_EXTRA, worksImage);
        outState.putString(WORKS_NAME_EXTRA, worksName);
        outState.putString("TEMPLATE_ID", templateId);
        outState.putBoolean(JUMP_TO_COMMENTS_EXTRA, jumpToComments);
        outState.putBoolean(SHOW_WORKS_AFTER_CREATE_EXTRA, showWorksAfterCreate);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                webView.onResume();
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, e);
            }
        }
        webResumed = true;
        // The page is told to play music 200 ms after resuming, posted through uiHandler.
        uiHandler.postDelayed(this::notifyWebReady, 200);
    }

    private void notifyWebReady() {
        CmdHelper.App2Js.playMusic(webView);
    }

    /**
     * Tries in order: closing a full-screen custom view, stepping back in web history when the
     * current URL is not one isWebUrl accepts, then stepping back for non-photo-book pages while
     * online. Otherwise it finishes, and finishToMainIfRoot runs first.
     */
    private void handleBack() {
        AppLog.info(TAG, "onBack");
        if (webClient != null && webClient.hasCustomView()) {
            webClient.onHideCustomView2();
        } else {
            if (webView != null) {
                if (webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
                    AppLog.info(TAG, "webView goBack:" + webView.getUrl());
                    webView.goBack();
                    return;
                }
            }
            if (!isPhotoBook() && webView != null &&
                    webView.canGoBack() && BApp.isNetworkAvailable()) {
                webView.goBack();
            } else {
                finishToMainIfRoot();
                finish();
            }
        }
    }

    /**
     * The page is told to pause music before the WebView itself is paused.
     */
    @Override
    protected void onPause() {
        // JS暂停音乐
        CmdHelper.App2Js.pauseMusic(webView);
        if (webView != null && webResumed) {
            try {
                webView.onPause();
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, e);
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppConstants2.logError(TAG, "onDestroy");
        // The cart listener and popup are released first. The WebView is then destroyed and
        // nulled, so null checks elsewhere skip any later page calls.
        CartManager.getInstance().removeListener(cartListener);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        WebViewHelper.destroyWebView(webView, webContainer);
        webView = null;

        BroadcastHelper.unregisterReceiver(this, exitReceiver);
        exitReceiver = null;

        super.onDestroy();
        // Share resources are released after super.onDestroy has run.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        AppConstants2.logError(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Clicks that isRapidRepeat reports as repeats are dropped.
        if (isRapidRepeat()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.img_back) {
            handleBack();
        } else if (viewId == R.id.button_share || viewId == R.id.button_share_sold_out) {
            shareProduct();
        } else if (viewId == R.id.button_favorite || viewId == R.id.button_like_sold_out) {
            // With no detail yet, a favorite tap only starts a load, unless a request is already
            // running.
            if (productDetail == null) {
                showShortToast("商品数据获取中,请稍候!");
                if (!requesting) {
                    loadProductDetail(productId);
                }
                return;
            }
            addToFavorite();
        } else if (viewId == R.id.button_cart) {
            startPurchase(ACTION_CART);
        } else if (viewId == R.id.button_buy) {
            startPurchase(ACTION_BUY);
        } else if (viewId == R.id.cart_layout) {
            openCart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Web file chooser and full-page results are consumed first. Everything else reaches the
        // share API and then the login check.
        if (webClient != null && webClient.handleActivityResult(requestCode, resultCode, data, webView)) {
            return;
        }

        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (REQUEST_LOGIN == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                accountToken = Account.getCurrentUserId();
                phone = Account.getCurrentOpenid();

                try {
                    if (!TextUtils.isEmpty(productUrl) && webView != null) {
                        webView.reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cache is cleared before loading, so the detail is fetched again with the new
                // token rather than served from memory.
                productCache.clear();
                loadProductDetail(productId);
                CartManager.getInstance().refresh(accountToken);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Branches in priority order: show-only, stamp, photo book, then album. Any other type keeps
     * the layout's default buttons.
     */
    private void updateButtonsByType() {
        if (showOnly) {
            inSaleLayout.setVisibility(View.GONE);
            soldOutLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_show_buy).setVisibility(View.VISIBLE);
            // On show-only pages, the buy text reports RESULT_OK back to the caller and closes the
            // page.
            findViewById(R.id.txt_show_buy).setOnClickListener(this::onShowOnlyBuyClick);
            bindWorksHeader(worksName, worksImage);
        } else if (isStampType()) {
            shareButton.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            cartButton.setVisibility(View.GONE);
            buyButton.setText("开始冲印");
        } else if (isPhotoBook()) {
            shareButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            cartButton.setVisibility(View.GONE);
            buyButton.setText("开始制作");
        } else if (isAlbumType()) {
            shareButton.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            cartButton.setVisibility(View.GONE);
            buyButton.setText("开始制作");
        }
    }

    /**
     * Without detail, it shows a failure toast and changes nothing. Non-self products lose the
     * bottom bar and its padding; self products switch between the in-sale and sold-out bars.
     */
    private void refreshProductView() {
        if (productDetail == null) {
            showShortToast("获取商品详情失败!");
            return;
        }

        if (showOnly) {
            inSaleLayout.setVisibility(View.GONE);
            soldOutLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_show_buy).setVisibility(View.VISIBLE);
        } else {
            if (productDetail.isSelf()) {
                if (!productDetail.isInSale()) {
                    soldOutLayout.setVisibility(View.VISIBLE);
                    inSaleLayout.setVisibility(View.GONE);
                } else {
                    inSaleLayout.setVisibility(View.VISIBLE);
                    soldOutLayout.setVisibility(View.GONE);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                cartLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setPadding(0, 0, 0, 0);
                bottomLayout.setVisibility(View.GONE);
                cartLayout.setVisibility(View.GONE);
            }
        }

        // Both favorite buttons mirror the stowed state, whichever bar is visible.
        favoriteButton.setSelected(productDetail.isStowed());
        likeSoldOutButton.setSelected(productDetail.isStowed());
        if (skuSelector != null) {
            skuSelector.bindProduct(productDetail, this, skuCode, selectedQuantity);
        }
    }

    /**
     * Uses the shareContent that onJsFun set just before this call.
     */
    private void showShareDialog() {
        FragmentManager manager = getSupportFragmentManager();

        ShareDialogFragment dialog = ShareDialogFragment.newInstance(0, null, shareContent, false, true);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        dialog.setCancelable(true);
        dialog.show(manager, ShareDialogFragment.class.getName());
    }

    /**
     * Builds a copy of the cart badge showing cartCount and flies it between the badge and the
     * point stored in locationBuffer. Any exception is printed and the animation is skipped.
     */
    private void showCartFlyAnimation(int cartCount) {
        try {

            TextView targetView = new TextView(this);
            targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cartCountText.getTextSize());
            targetView.setTextColor(cartCountText.getTextColors());
            targetView.setBackgroundResource(R.drawable.bg_oval_text_red);
            targetView.setGravity(cartCountText.getGravity());
            targetView.setText(String.valueOf(cartCount));

            if (flyContainer == null) {
                flyContainer = FlyAnimationHelper.createFlyContainer(this);
            } else {
                flyContainer.removeAllViews();
            }

            flyContainer.addView(targetView);

            View flyView = FlyAnimationHelper.createFlyView(this, flyContainer, targetView, locationBuffer, true);
            if (flyView == null) {
                return;
            }

            int[] location = new int[2];
            cartCountText.getLocationInWindow(location);

            int startX = location[0];
            int endX = locationBuffer[0];
            // Horizontal midpoint of the two ends. For example, a badge at x=1000 and a point at
            // x=200 give 600.
            int pivotX = (int) ((long) startX + (long) endX) / 2;
            int endTop = locationBuffer[1];
            int pivotTop = 0;

            FlyAnimationHelper.startFlyAnimation(
                    flyView,
                    0,
                    0,
                    endX,
                    endTop,
                    pivotX,
                    pivotTop,
                    startX,
                    location[1],
                    () -> {
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShowOnlyBuyClick(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Only data changes matter here; load start and failure leave the badge as it is.
     */
    private CartManager.CartListener cartListener = new CartManager.CartListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onDataChanged() {
            refreshCartBadge();
        }
    };

    /**
     * A count of 0 or less hides the badge but still writes the number into it.
     */
    private void refreshCartBadge() {
        int cartNumber = CartManager.getInstance().getCartCount();

        if (cartCountText != null) {
            cartCountText.setText(String.valueOf(cartNumber));
            if (cartNumber <= 0) {
                cartCountText.setVisibility(View.INVISIBLE);
            } else {
                cartCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null result or an unsuccessful one shows a failure toast. On success the badge shows the
     * cached count plus addedCount: for example, 3 in the cart and 2 added give 5 on the badge and
     * the flying label. The cart refresh then replaces that number through onDataChanged.
     */
    private void onAddToCartResult(ResultData<ResponseAddToCart> result) {
        if (result == null) {
            showShortToast("加入购物车失败!");
        } else {
            if (!result.isSuccess()) {
                showShortToast("加入购物车失败!" + result.getResultdesc());
            } else {
                int count = CartManager.getInstance().getCartCount();
                if (cartCountText != null) {
                    cartCountText.setText(String.valueOf(addedCount + count));
                    cartCountText.setVisibility(View.VISIBLE);
                }

                showCartFlyAnimation(count + addedCount);

                // Flags the shopping list for a refresh wherever that preference is read.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("shopping_need_refresh", true);
                editor.apply();
                showShortToast("添加成功,点击购物车查看");
                CartManager.getInstance().refresh(accountToken);
            }
        }
    }

    /**
     * Refreshes the token and phone from Account. With no user it starts login and returns false,
     * so the caller stops. The action that was interrupted is not resumed after login.
     */
    private boolean ensureLogin() {
        accountToken = Account.getCurrentUserId();
        phone = Account.getCurrentOpenid();

        if (TextUtils.isEmpty(accountToken)) {
            startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * Needs a product and a positive quantity. Products with SKU items also need a SKU with a
     * non-empty pv; other products pass even with a null SKU.
     */
    private boolean isValidSelection(ProductDetail product, int quantity, ProductDetail.PvMapSku sku) {
        if (product == null) {
            return false;
        }

        if (quantity <= 0) {
            return false;
        }

        if (product.isSkuItem()) {
            if (sku == null) {
                return false;
            }

            return !TextUtils.isEmpty(sku.getPv());
        }

        return true;
    }

    /**
     * Fallback share data for the share dialog. The URL is productUrl when set, and the text and
     * image are fixed.
     */
    private ShareHelper.WebContent buildDefaultShareContent() {
        ShareHelper.WebContent content = new ShareHelper.WebContent();
        content.url = TextUtils.isEmpty(productUrl) ? "https://shop.example/" : productUrl;
        content.imageUrl = BApp.getWebsiteUrl() + "img/promotion/coupon.jpg";
        content.title = "免费冲印手机照片，立刻领红包";
        content.description = "拾光-新用户免费冲印手机照片，制作个性杂志";
        return content;
    }

    /**
     * Serves a cached detail through MSG_LOAD_DONE without going to the network. Otherwise it
     * needs the network, sets requesting and shows loading. Results come back as MSG_LOAD_DONE or
     * MSG_LOAD_FAILED through a separate ActivityPresenter.
     */
    private void loadProductDetail(long id) {
        if (requesting) {
            return;
        }
        ProductDetail product = productCache.get(id);
        if (product != null) {
            Message.obtain(uiHandler, MSG_LOAD_DONE, product).sendToTarget();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        requesting = true;
        uiHandler.sendEmptyMessage(MSG_LOAD_START);

        // Dates in the detail JSON are parsed with this pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.shop.example/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getActiveClient())
                .build();

        MainApiService service = retrofit.create(MainApiService.class);
        // The request carries the token parameters from DataHelper plus the requested id.
        Map<String, Object> params = DataHelper.createParams(accountToken);
        params.put("productid", id);

        Call<ResultData<ProductDetail>> call = service.fetchProductDetail(params);
        final ActivityPresenter presenter = new ActivityPresenter(this);
        //异步请求
        call.enqueue(new Callback<ResultData<ProductDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                try {
                    ResultData<ProductDetail> result = response.body();
                    // A missing body, a failed result or missing data are all reported as one
                    // failure.
                    if (result == null || !result.isSuccess() || result.data == null) {
                        presenter.sendEmptyMessage(MSG_LOAD_FAILED);
                        return;
                    }
                    // The id is overwritten with the requested one, so the cache key and the id
                    // check in MSG_LOAD_DONE match this request.
                    result.data.setProductid(id);
                    result.data.updateRelationImageFlags();
                    presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_DONE, result.data));
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }

    private void requestBindPhone() {
        LoginActivity.prepareOneKeyLoginIfNeeded(this);
        showShortToast("请先绑定手机");
    }

    /**
     * Runs the view updates for every what code posted to uiHandler or to the detail load's
     * presenter.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_START:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_LOAD_DONE:
                // requesting is cleared before the null check, so a cache hit or a null result
                // never leaves the flag set.
                requesting = false;

                loadingView.setVisibility(View.INVISIBLE);

                if (msg.obj == null) {
                    return;
                }

                ProductDetail product = (ProductDetail) msg.obj;


                // Every loaded product is cached, including ones that are no longer current.
                if (product.getProductid() > 0) {
                    productCache.put(product.getProductid(), product);
                }

                // A detail for a product other than the current one is kept only in the cache.
                if (productId > 0 && productId != product.getProductid()) {
                    return;
                }

                this.productDetail = product;
                this.productType = product.getProdtype();

                // A like change that came in before detail existed overrides the loaded stowed
                // state.
                if (favoriteCount >= 0) {
                    this.productDetail.setIsStowed(favoriteCount);
                }

                // The page reloads only when the detail's URL differs, and productUrl is updated
                // as part of the same call.
                if (productUrl == null || !productUrl.equals(productDetail.getUrl())) {
                    loadUrl(productUrl = productDetail.getUrl());
                }
                // The SKU tip goes to the page again with the new detail before the views are
                // refreshed.
                uiHandler.sendEmptyMessage(MSG_REFRESH_SHARE);
                refreshProductView();

                break;
            case MSG_LOAD_FAILED:
                requesting = false;
                loadingView.setVisibility(View.INVISIBLE);
                showShortToast("获取商品详情失败!");
                break;
            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.INVISIBLE);
                requesting = false;
                break;
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_FAVORITE_CHANGED:
                // These global flags are set on every like change, whether or not it carries a
                // result.
                BApp.debugPush = true;
                ProductLikeResult likeResult = (ProductLikeResult) msg.obj;

                BApp.enableUpload = true;

                if (likeResult != null) {
                    // A positive like state marks the liked list as changed in preferences.
                    if (likeResult.likeState > 0) {
                        sharedPreferences.edit().putBoolean("mylike_alter", true).apply();
                    }
                    // Without detail, the state is held in favoriteCount until MSG_LOAD_DONE
                    // applies it.
                    if (productDetail != null) {
                        productDetail.setIsStowed(likeResult.likeState);
                        favoriteButton.setSelected(productDetail.isStowed());
                        likeSoldOutButton.setSelected(productDetail.isStowed());
                    } else {
                        favoriteCount = likeResult.likeState;
                    }
                }
                break;
            case MSG_OPERATION_FAILED:
                showShortToast("操作失败!");
                break;
            case MSG_ADD_CART_DONE:
                onAddToCartResult((ResultData<ResponseAddToCart>) msg.obj);
                break;
            case MSG_ADD_CART_FAILED:
                showShortToast("加入购物车失败!");
                break;
            case MSG_REFRESH_SHARE:
                // The return leaves onMessage when there is no detail or WebView to update.
                if (productDetail == null || webView == null) {
                    return;
                }

                String skuText;
                // An empty skuCode falls back to the product's default pv, so the page always
                // receives a selection text.
                if (TextUtils.isEmpty(skuCode)) {
                    skuText = productDetail.getPvDefault();
                } else {
                    skuText = skuCode;
                }

                String text = SkuSelectorView.getSelectionText(productDetail.getSkuProps(), skuText);

                CmdHelper.App2Js.sendSkuTip(webView, text, productDetail.isInSale(), productDetail.getShowSku());
                break;
        }
    }

    /**
     * Toggles the stow state: isadd is 1 when the product is not stowed and 0 when it is. It needs
     * no running request, the network and a logged-in user, in that order.
     */
    private void addToFavorite() {
        if (requesting) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        if (!ensureLogin()) {
            return;
        }

        requesting = true;
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.shop.example/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();

        MainApiService service = retrofit.create(MainApiService.class);
        RequestAddStow requestAddStow = new RequestAddStow(productDetail.getCattype(), productDetail.isStowed() ? 0 : 1, productDetail.getItemid(), accountToken);

        Call<BaseResult> call = service.addStow(requestAddStow);

        //异步请求
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                // Loading is hidden, and requesting cleared, before the body is checked, so a
                // failure cannot leave the flag set.
                uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    BaseResult result = response.body();
                    if (result == null || !result.isSuccess()) {
                        uiHandler.sendEmptyMessage(MSG_OPERATION_FAILED);
                        return;
                    }
                    // The UI follows the isadd value that was sent, not a value read from the
                    // response.
                    ProductLikeResult likeResult = new ProductLikeResult(
                            String.valueOf(requestAddStow.getItemid()), requestAddStow.getIsadd());
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FAVORITE_CHANGED, likeResult));
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_OPERATION_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                uiHandler.sendEmptyMessage(MSG_OPERATION_FAILED);
            }
        });
    }


    /**
     * Adds the chosen quantity to the cart. It skips the call when a request is running, when the
     * selection is invalid or when login is needed; the result goes to onMessage.
     */
    private void addToCart(ProductDetail product, int qty, ProductDetail.PvMapSku sku) {
        if (requesting) {
            return;
        }

        if (!isValidSelection(product, qty, sku)) {
            return;
        }

        if (!ensureLogin()) {
            return;
        }


        requesting = true;

        String token = accountToken;
        long prodId = product.getProductid();
        String skuText = sku == null ? null : sku.getPv();
        // The total is the SKU price, or the product price when there is no SKU, times the
        // quantity, passed through MoneyFormatter.round. For example, 12.5 times 3 gives 37.5.
        double price = sku == null ? product.getPrice() : sku.getSkuItem().getPrice();
        price = MoneyFormatter.round(price * qty);
        // Each request carries a fresh random UUID passed through MoneyFormatter.encode.
        String clientCmd = MoneyFormatter.encode(UUID.randomUUID().toString());
        RequestAddToCart requestData = new RequestAddToCart(qty, 0, price, prodId, skuText, clientCmd, 0, token, null);

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.shop.example/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);
        Call<ResultData<ResponseAddToCart>> call = service.addToCart(requestData);
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        call.enqueue(new Callback<ResultData<ResponseAddToCart>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ResponseAddToCart>> call, @NonNull Response<ResultData<ResponseAddToCart>> response) {
                uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    ResultData<ResponseAddToCart> data = response.body();
                    // On success a new-cart tip and an "AddCart" event are posted. Either way, the
                    // body, which may be null, goes to onAddToCartResult, which reports null as a
                    // failure.
                    if (data != null && data.isSuccess()) {
                        GuideTipPrefs.getInstance().setTipNewCartMessage(true);
                        MessageEvent.postAction("AddCart");
                    }
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ADD_CART_DONE, data));
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_ADD_CART_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ResponseAddToCart>> call, @NonNull Throwable t) {
                t.printStackTrace();
                uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                uiHandler.sendEmptyMessage(MSG_ADD_CART_FAILED);
            }
        });
    }

    /**
     * Only messages the page. The native share dialog opens from onJsFun when the page calls the
     * "share" function.
     */
    private void shareProduct() {
        try {
            CmdHelper.App2Js.sendShare(webView);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("分享失败");
        }
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA platform) {
        // A successful share resets the stored "get_active_lasttime" value to 0.
        sharedPreferences.edit().putLong("get_active_lasttime", 0L).apply();
        showShortToast("分享成功");
    }

    @Override
    public void onShareCancel(SHARE_MEDIA platform) {
    }

    @Override
    public void onShareError(SHARE_MEDIA platform) {
    }

    @Override
    public void onDismissRequested() {
    }

    /**
     * Without detail it only starts a load. Otherwise it records the action, then opens the SKU
     * selector when getShowSku is positive. In every other case it confirms directly with the
     * default pv and a quantity of 1.
     */
    private void startPurchase(int actionType) {
        if (productDetail == null) {
            showShortToast("商品数据获取中,请稍候!");
            if (!requesting) {
                loadProductDetail(productId);
            }
            return;
        }

        this.buyQuantity = actionType;

        if (productDetail.getShowSku() > 0) {
            showSkuSelector();
        } else {
            ProductDetail.PvMapSku sku = productDetail.findPvMapSku(productDetail.getPvDefault());
            ProductDetail product = productDetail;
            skuConfirmListener.onConfirm3(productDetail, 1, sku, product.buildSkuNames(product.getPvDefault()));
        }
    }

    /**
     * Any open popup is dismissed first, and its dismiss listener resets the SKU state before a
     * new selector is built.
     */
    private void showSkuSelector() {

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (productDetail == null) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        // Shown while the popup is open and hidden again by resetSkuState.
        shareTouchView.setVisibility(View.VISIBLE);

        skuSelector = new SkuSelectorView(this);
        skuSelector.setOnConfirmClickListener(skuConfirmListener);
        skuSelector.bindProduct(productDetail, this, skuCode, this.selectedQuantity);
        skuImage = skuSelector.getImageView();

        popupWindow = new PopupWindow(skuSelector, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.item_sku_animation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, as PopupWindow needs one for outside touches to dismiss
        // it; the drawable is transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));

        popupWindow.showAtLocation(buyButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The page mask is turned on here, and resetSkuState turns it off when the popup closes.
        CmdHelper.App2Js.sendMaskState(webView, true);

        popupWindow.setOnDismissListener(this::resetSkuState);
    }

    private void resetSkuState() {
        skuImage = null;
        skuSelector = null;
        popupWindow = null;

        shareTouchView.setVisibility(View.GONE);
        CmdHelper.App2Js.sendMaskState(webView, false);
    }

    /**
     * Customizable products go to handleCustomizeSku before any login check. Other products need
     * login and then open the order preview with the chosen SKU and quantity.
     */
    private void handleSkuConfirm(ProductDetail product, int quantity, ProductDetail.PvMapSku sku) {
        if (!isValidSelection(product, quantity, sku)) {
            return;
        }

        if (product.isCustom()) {
            handleCustomizeSku(product, sku);
            return;
        }

        if (!ensureLogin()) {
            return;
        }

        PreviewOrderActivity.startFromProductDetail(this, product, product.getProdtype(), sku, quantity, 1);
    }

    /**
     * Fills the works header on show-only pages with the works name and image. Tapping the header
     * closes the page, and the arrow toggles the intro.
     */
    private void bindWorksHeader(String name, String imageUrl) {
        View layout = findViewById(R.id.product_layout);
        if (layout == null) {
            return;
        }

        TextView nameView = layout.findViewById(R.id.txt_product_name);
        nameView.setText(FormatUtils.nullToEmpty(name));

        ImageView imageView = layout.findViewById(R.id.img_product);
        ImageLoader.getInstance().display(imageUrl, imageView);
        layout.setVisibility(View.VISIBLE);

        layout.setOnClickListener(this::onBackClick);

        TextView actionText = layout.findViewById(R.id.txt_action_tip);
        actionText.setText("作品详情>>");

        View introLayout = layout.findViewById(R.id.layout_product_intro);
        View arrowLayout = layout.findViewById(R.id.layout_arrow);

        arrowLayout.setOnClickListener(view -> toggleIntroVisibility(introLayout, arrowLayout, view));
        // The arrow's selected state starts out matching whether the intro is visible.
        arrowLayout.setSelected(introLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Returns null for a null context or an id that is not positive. No product type is set, and
     * updateButtonsByType takes the show-only branch first anyway.
     */
    public static Intent createShowOnlyIntent(Context context, long productId, String url, String worksName, String worksImage) {
        if (context == null || productId <= 0) {
            return null;
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle bundle = new Bundle(6);
        bundle.putLong("KEY_PRODUCT_ID", productId);
        if (url != null) {
            bundle.putString(PRODUCT_URL_KEY, url);
        }
        bundle.putBoolean(SHOW_ONLY_EXTRA, true);
        bundle.putString(WORKS_NAME_EXTRA, worksName);
        bundle.putString(WORKS_IMAGE_EXTRA, worksImage);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Flips the intro between visible and gone and keeps the arrow's selected state in step with
     * it.
     */
    private static void toggleIntroVisibility(View introLayout, View arrow, View view) {
        if (introLayout.getVisibility() == View.VISIBLE) {
            introLayout.setVisibility(View.GONE);
            arrow.setSelected(false);
        } else {
            introLayout.setVisibility(View.VISIBLE);
            arrow.setSelected(true);
        }
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    private void openCart() {
        if (!ensureLogin()) {
            return;
        }
        CartActivity.start(this);
    }

    private void openComments() {
        CommentsActivity.start(this, productId, false);
    }

    /**
     * Needs a SKU pv and a matching custom prop with props. Stamp products open the picker and
     * photo books open album templates for the SKU id. Other products open the picker only when
     * img_must is present without text_must; text_must alone, or both, shows a toast, and neither
     * does nothing.
     */
    private void handleCustomizeSku(ProductDetail product, ProductDetail.PvMapSku skuSelection) {
        if (product == null) {
            return;
        }

        if (skuSelection == null) {
            return;
        }

        if (skuSelection.getPv() == null || product.getCustomProps() == null ||
                product.getCustomProps().isEmpty()) {
            showShortToast("定制数据错误!");
            return;
        }

        ProductDetail.CustomProp customProp = product.getCustomProp(skuSelection.getPv());
        if (customProp == null || customProp.getProps() == null || customProp.getProps().isEmpty()) {
            showShortToast("定制数据错误!");
            return;
        }

        if (isStampType()) {
            openPicker(product, skuSelection, customProp);
        } else if (isPhotoBook()) {
            if (skuSelection.getSkuItem() == null) {
                showShortToast("SKU错误!");
                return;
            }
            openAlbumTemplates(product.getProductid(), skuSelection.getSkuItem().getSkuId(), customProp);
        } else {

            boolean useImg = false;
            boolean useText = false;

            for (ProductDetail.PropPair pair : customProp.getProps()) {
                if ("img_must".equals(pair.getProp_name())) {
                    useImg = true;
                } else {
                    if ("text_must".equals(pair.getProp_name())) {
                        useText = true;
                    }
                }
            }

            if (useImg && useText) {
                showShortToast("全力开发中!");
            } else if (useImg) {

                openPicker(product, skuSelection, customProp);

            } else if (useText) {
                showShortToast("全力开发中!");
            }
        }
    }

    /**
     * Gathers every SKU value image that starts with "http" and previews them starting at
     * imageUrl. Nothing happens when no such image exists.
     */
    private void previewSkuImages(String imageUrl) {
        if (productDetail != null && !productDetail.getPvMapSkuList().isEmpty()) {
            ArrayList<String> images = new ArrayList<>();
            for (ProductDetail.SkuProp skuProp : productDetail.getSkuProps()) {
                for (ProductDetail.SkuProp.SkuValue value : skuProp.getValues()) {
                    if (!TextUtils.isEmpty(value.getImgUrl()) && value.getImgUrl().startsWith("http")) {
                        images.add(value.getImgUrl());
                    }
                }
            }
            if (images.isEmpty()) {
                return;
            }
            cmdListener.doPreview(imageUrl, images, null, true, false);
        }
    }

    private void openPicker(ProductDetail product, ProductDetail.PvMapSku skuSelection, ProductDetail.CustomProp customProp) {
        PickerActivity.start(this, product, skuSelection, customProp, null);
    }

    private void openAlbumTemplates(long productId, long skuId, ProductDetail.CustomProp customProp) {
        AlbumTemplatesActivity.launch(this, "photobook", skuId, templateId, showWorksAfterCreate);
    }

    /**
     * WebView client hooks for this page. They cover progress, error pages, history, link routing,
     * downloads and page commands.
     */
    private class ProductWebClient extends WebViewHelper.FileChooserHost {

        private boolean pendingClearHistory = false;

        public ProductWebClient(Activity activity, int requestFile, int requestCustom) {
            super(activity, requestFile, requestCustom);
        }

        /**
         * The bar is visible while loading and hidden once progress reaches 100.
         */
        @Override
        public void onProgress(WebView webView, int progress) {
            if (progressBar == null) {
                return;
            }
            if (progress >= 100) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }

        /**
         * The fixed 404 message marks history for clearing and shows the error page. Otherwise an
         * error page is shown only when the failing URL, with its sign parameter removed, equals
         * productUrl.
         */
        @Override
        public boolean shouldShowError(String url) {
            if ("404 - 找不到文件或目录。".equals(url)) {
                pendingClearHistory = true;
                return true;
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            if (url.contains("xmsign")) {
                url = MoneyFormatter.removeSign(url);
            }

            return url.equals(productUrl);
        }

        /**
         * Clears history once after an error or an error reload, so back navigation starts from
         * the page that was reloaded.
         */
        @Override
        public void onUpdateHistory(WebView view, String url, boolean isReload) {
            if (pendingClearHistory) {
                pendingClearHistory = false;
                if (webView != null) {
                    webView.clearHistory();
                }
            }
        }

        /**
         * Reloads productUrl and marks history for clearing. Nothing happens when no URL is known.
         */
        @Override
        public void onErrorReload() {
            String urlWithToken = productUrl;
            if (TextUtils.isEmpty(urlWithToken)) {
                return;
            }

            if (webView != null) {
                pendingClearHistory = true;
                loadUrl(urlWithToken);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url) {
        }

        /**
         * Every page command is handed to cmdHelper, which calls back into ProductCmdListener.
         */
        @Override
        public void onJsCommand(String javascript) {
            if (cmdHelper != null) {
                cmdHelper.doCmdList(javascript);
            }
        }

        /**
         * Downloads are handed to whatever app handles ACTION_VIEW for the URL.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /**
         * A null URL is blocked. Non-http URLs and http URLs that isWebUrl accepts are handled by
         * the app, posted to uiHandler. The two download hosts open externally, and any other http
         * URL stays in the WebView.
         */
        @Override
        public boolean shouldOverrideUrl(WebView wView, String url) {
            if (url == null) {
                return true;
            }
            AppLog.debug(TAG, "OverrideUrl:" + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (MoneyFormatter.isWebUrl(url)) {
                    uiHandler.post(() -> handleUrlClick(url, wView));
                    return true;
                }
                if (url.contains("://downmobile.zaltatro.com") || url.contains("://downmobiles.zaltatro.com")) {
                    MoneyFormatter.openExternal(wView.getContext(), url);
                    return true;
                }
                return false;
            } else {
                uiHandler.post(() -> handleUrlClick(url, wView));
                return true;
            }
        }

        /**
         * External links open in WebViewActivity. Product links other than the current one open a
         * new detail page, and other http links load in the same WebView. Non-http schemes open
         * externally, except the page's js call scheme, which is ignored here.
         */
        private void handleUrlClick(String url, WebView wView) {

            boolean isHttp = url.startsWith("http://") || url.startsWith("https://");

            if (isHttp) {
                if (MoneyFormatter.isExternalLink(url)) {
                    WebViewActivity.openDetail(ProductDetailActivity.this, url);
                } else {
                    if (!url.equals(productUrl) && isProductUrl(url)) {
                        openProductLink(url);
                    } else {
                        MoneyFormatter.loadUrl(wView, url);
                    }
                }
            } else if (!url.startsWith("kdcy-js-call://")) {
                MoneyFormatter.openExternal(ProductDetailActivity.this, url);
            }
        }

        /**
         * "share" builds the default share content and opens the share dialog. "show" loads the
         * given string as a URL. Names are matched ignoring case, and empty names are ignored.
         */
        @Override
        public void onJsFun(String funcName, String jsFunc) {
            if (TextUtils.isEmpty(funcName)) {
                return;
            }

            if (funcName.equalsIgnoreCase("share")) {
                shareContent = buildDefaultShareContent();
                showShareDialog();
            } else if (funcName.equalsIgnoreCase("show")) {
                loadUrl(jsFunc);
            }
        }
    }

    /**
     * Null or empty URLs and a destroyed WebView are skipped.
     */
    private void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            AppConstants2.logError(TAG, "load url:" + url);
            MoneyFormatter.loadUrl(webView, url);
        }
    }

    private void openProductLink(String url) {
        startFromUrl(this, url);
    }

    /**
     * Needs an http or https prefix and a productid query value that parses to a positive long.
     * For example, "?productid=42" passes, while "?productid=abc" throws inside the try and
     * returns false.
     */
    public static boolean isProductUrl(String url) {
        if (TextUtils.isEmpty(url) || url.length() < 6) {
            return false;
        }

        if (!url.substring(0, 4).equalsIgnoreCase("http")) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("productid");
            if (TextUtils.isEmpty(id)) {
                return false;
            }

            long productId = Long.parseLong(id);
            return productId > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a detail page for the productid in the URL, passing the URL and whether is_self equals
     * "1". Missing or non-positive ids, and parse errors, open nothing.
     */
    public static void startFromUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        AppConstants2.logError(TAG, "start:" + url);
        try {
            Uri uri = Uri.parse(url);

            String id = uri.getQueryParameter("productid");
            if (TextUtils.isEmpty(id)) {
                return;
            }
            long productId = Long.parseLong(id);
            if (productId <= 0) {
                return;
            }

            String isSelf = uri.getQueryParameter("is_self");
            openProduct(context, productId, url, "1".equals(isSelf));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive from adds NEW_TASK and CLEAR_TOP. A null context or an id that is not positive
     * starts nothing.
     */
    public static void start(Context context, String productType, long prodId, String url, String title, String sku, int from) {
        if (context == null) {
            return;
        }
        if (prodId <= 0) {
            return;
        }

        Intent intent = new Intent(context, ProductDetailActivity.class);
        if (from > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bundle bundle = new Bundle(8);
        bundle.putString("KEY_PRODUCT_TYPE", productType);
        bundle.putLong("KEY_PRODUCT_ID", prodId);
        if (url != null) {
            bundle.putString(PRODUCT_URL_KEY, url);
        }
        bundle.putString(TITLE_KEY, title);
        bundle.putString("KEY_PRODUCT_SKU", sku);
        bundle.putInt("INTENT_FROM", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    private static void openProductComments(Context context, long productId, boolean jumpToComments) {
        if (context == null) {
            return;
        }
        if (productId <= 0) {
            return;
        }

        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putLong("KEY_PRODUCT_ID", productId);
        bundle.putBoolean(JUMP_TO_COMMENTS_EXTRA, jumpToComments);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts a detail page with only the id, URL and self flag; the type and SKU are left to the
     * detail load.
     */
    private static void openProduct(Context context, long productId, String url, boolean isSelf) {
        if (context == null) {
            return;
        }
        if (productId <= 0) {
            return;
        }

        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putLong("KEY_PRODUCT_ID", productId);
        if (url != null) {
            bundle.putString(PRODUCT_URL_KEY, url);
        }
        bundle.putBoolean(PRODUCT_IS_SELF_KEY, isSelf);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Without a context or a positive AppConstants2.lastPauseTime it only calls fetchMainData and
     * opens nothing. Otherwise it opens the photo book with lastPauseTime as the id and
     * lastPauseId as the URL.
     */
    public static void openPhotoBook(Context context, String templateId, boolean jumpToComments, boolean showWorksAfterCreate) {
        if (context == null || 0 >= AppConstants2.lastPauseTime) {
            MainDataManager.fetchMainData(null);
            return;
        }

        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle bundle = new Bundle(8);
        bundle.putString("KEY_PRODUCT_TYPE", "photobook");
        bundle.putLong("KEY_PRODUCT_ID", AppConstants2.lastPauseTime);
        bundle.putString(PRODUCT_URL_KEY, AppConstants2.lastPauseId);
        bundle.putString(TITLE_KEY, "照片书");
        bundle.putString("TEMPLATE_ID", templateId);
        bundle.putBoolean(JUMP_TO_COMMENTS_EXTRA, jumpToComments);
        bundle.putBoolean(SHOW_WORKS_AFTER_CREATE_EXTRA, showWorksAfterCreate);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Back runs handleBack only when backPressed was set, and clears the flag; the key is consumed
     * either way. The volume keys adjust the music stream with UI and sound.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                boolean flag = backPressed;
                backPressed = false;
                if (flag) {
                    handleBack();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The user info is pushed to the page whenever the token from Account differs from the one
     * held before; an unchanged token sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        AppConstants2.logError(TAG, "onUserChanged");

        String oldToken = accountToken;
        accountToken = Account.getCurrentUserId();

        if (TextUtils.isEmpty(oldToken)) {
            if (!TextUtils.isEmpty(accountToken)) {
                CmdHelper.App2Js.sendUserInfo(webView, null);
            }
        } else {
            if (!oldToken.equals(accountToken)) {
                CmdHelper.App2Js.sendUserInfo(webView, null);
            }
        }
    }
}
