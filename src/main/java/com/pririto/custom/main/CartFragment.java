/*
 * Shows the shopping cart for the current account and keeps item selection, edit mode, the total
 * price and quantity edits in step with the shared CartManager model. Cart load events and the
 * three server calls (remove one item, clear invalid items, edit a quantity) are all posted as
 * handler message codes, and onMessage turns each code into UI updates in one switch. The
 * lifecycle wires it up in order: onCreate reads the back-button argument, onCreateView binds the
 * views, and onActivityCreated loads preferences and the account, builds the adapter and registers
 * both the CartManager listener and an order broadcast receiver. onResume reloads when a
 * preference flag, a channel flag or needsReload asks for it. onDestroyView removes the listener
 * and the receiver, and onDetach drops the view references.
 */
package com.pririto.custom.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.album.ImageGridActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.cart.CartAdapter;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.cart.CartModel;
import com.pririto.custom.cart.CartProduct;
import com.pririto.custom.cart.CartProductAssemble;
import com.pririto.custom.cart.RequestEditGoods;
import com.pririto.custom.cart.RequestRemoveGoods;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.order.PreviewCartOrderActivity;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host activity joins in only if it implements CartHost. It then supplies the account id used
 * for checkout and is told about deleted items. The fragment arguments carry only whether the back
 * button is shown.
 */
public class CartFragment extends BaseFragment {

    private static final String TAG = "m0";

    /**
     * These codes are sent through handler and switched on in onMessage. The tens digit groups
     * them: refreshing, cart load, delete, clear and quantity events.
     */
    private static final int MSG_SHOW_REFRESHING = 1;
    private static final int MSG_HIDE_REFRESHING = 2;

    private static final int MSG_CART_CHANGED = 10;
    private static final int MSG_ITEM_UPDATED = 11;
    private static final int MSG_LOAD_FAILED = 12;
    private static final int MSG_REFRESH_REQUEST = 20;

    private static final int MSG_DELETE_OK = 30;
    private static final int MSG_DELETE_FAILED = 31;

    private static final int MSG_CLEAR_OK = 41;
    private static final int MSG_CLEAR_FAILED = 42;

    /**
     * The delay message carries the quantity from before the first tap in arg1, the new number in
     * arg2 and the product in obj. The OK and FAILED messages reuse this layout, so a failure can
     * roll the product back to arg1.
     */
    private static final int MSG_QUANTITY_DELAY = 100;
    private static final int MSG_QUANTITY_OK = 101;
    private static final int MSG_QUANTITY_FAILED = 102;

    private static final String ARG_SHOW_BACK = "KEY_SHOW_BACK";

    /**
     * Found with an instanceof check on the hosting activity. If the activity does not implement
     * it, checkout returns early and removals are not reported.
     */
    public interface CartHost extends AccountProvider {
        void onItemRemoved(long cartId);
    }
    public interface AccountProvider {
        String getAccountId();
    }

    private ListView listView;
    private CartAdapter adapter;
    private TextView editButton;
    private View selectAllView;
    private Button checkoutButton;
    private TextView totalPriceView;
    private SharedPreferences prefs;
    private SwipeRefreshLayout refreshLayout;
    private boolean showBack;
    private BroadcastReceiver orderReceiver;

    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Turns CartManager load callbacks into handler messages. On failure or data change, the
     * result message is sent before the hide-refreshing message, and the message queue delivers
     * them in that order.
     */
    private final CartManager.CartListener cartListener = new CartManager.CartListener() {

        @Override
        public void onLoadStart() {
            handler.sendEmptyMessage(MSG_SHOW_REFRESHING);
        }

        @Override
        public void onLoadFailed() {
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
            handler.sendEmptyMessage(MSG_HIDE_REFRESHING);
        }

        @Override
        public void onDataChanged() {
            handler.sendEmptyMessage(MSG_CART_CHANGED);
            handler.sendEmptyMessage(MSG_HIDE_REFRESHING);
        }
    };


    /**
     * allSelected mirrors the select-all view. It is recomputed from the model after every
     * selection change and after each reload.
     */
    private boolean editMode = false;
    private boolean allSelected = false;

    private String accountId = "";
    /**
     * Set while a delete, clear or quantity call is in flight. While it is true, refreshCart shows
     * a wait toast instead of reloading. onDestroyView resets it.
     */
    private boolean requesting = false;

    /**
     * Starts true, so the first onResume reloads even when the preference flag is false. onDestroy
     * sets it back to true.
     */
    private boolean needsReload = true;
    // 是否正在调整数量
    private boolean adjusting = false;
    /**
     * -1 means no burst of quantity taps is in progress. Otherwise it holds the number the product
     * had before the burst's first tap, which a failed update restores. Example: the number is 2
     * and three quick + taps raise it to 5, while this field stays 2.
     */
    private int pendingQuantity = -1;

    private Dialog dialog = null;



    /**
     * The only argument is the back-button flag, which onCreate reads into showBack.
     */
    public static CartFragment newInstance(boolean showBack) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unregisters any earlier receiver first, so a repeated call replaces it. The new receiver
     * hands every order-state broadcast to handleCreateBroadcast.
     */
    private void registerOrderReceiver() {
        unregisterOrderReceiver();
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppConstants2.logError(TAG, "BroadcastReceiver");
                handleCreateBroadcast(context, intent);
            }
        };
        BroadcastHelper.registerReceiver(getContext(), orderReceiver, "com.pririto.liuying.order_state_broadcast");
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The field is cleared only when unregistering succeeds. If it throws, the exception is
     * printed and the field keeps the receiver.
     */
    private void unregisterOrderReceiver() {
        if (orderReceiver != null) {
            try {
                BroadcastHelper.unregisterReceiver(getContext(), orderReceiver);
                orderReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when the context, the intent, its extras or prefs are missing. The last case
     * happens once releaseViews has run.
     */
    private void handleCreateBroadcast(Context context, Intent intent) {
        if (intent == null || context == null || prefs == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        int createType = bundle.getInt("com.pririto.liuying.create_type");
        String createTarget = bundle.getString("com.pririto.liuying.create_target");
        String createResult = bundle.getString("com.pririto.liuying.create_result");
        String createAppId = bundle.getString("com.pririto.liuying.create_appid");
        long cartId = bundle.getLong("com.pririto.liuying.create_cartid");
        Serializable data = bundle.getSerializable("com.pririto.liuying.create_data");

        // Every extra is read only for this log line and the checks below. data and createTarget
        // are never used beyond the log.
        AppConstants2.logError(TAG, "onReceive, CREATE_TYPE:" + createType + " - CREATE_TARGET:" + createTarget
                + " - CREATE_RESULT:" + createResult + " - CREATE_APPID:" + createAppId
                + " - CREATE_CARTID:" + cartId + " - CREATE_DATA:" + data);

        // Only a broadcast with create type 7, a positive cart id and the success result string
        // goes on. Every other broadcast is ignored.
        if (createType != 7) {
            return;
        }
        if (cartId <= 0) {
            return;
        }
        if (!"com.pririto.liuying.create_result_success".equals(createResult)) {
            return;
        }

        try {
            // An empty app id, as judged by UploadService.isEmptyId, posts a cart refresh. Any
            // other app id leaves the cart alone and instead sets two order refresh flags and
            // BApp.showSplashAd.
            if (UploadService.isEmptyId(createAppId)) {
                handler.sendEmptyMessage(MSG_REFRESH_REQUEST);
            } else {
                BApp.showSplashAd = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("order_detail_need_refresh", true);
                editor.putBoolean("orderlist_need_refresh", true);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag that onResume reads to decide whether to reload, then broadcasts the same
     * key. commit writes synchronously, so the flag is stored before the broadcast goes out.
     */
    private void clearCreateFlag() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("shopping_need_refresh", false);
        editor.commit();
        BroadcastHelper.sendAction(getContext(), "shopping_need_refresh");
    }



    /**
     * Ignores non-positive cart ids and a detached fragment. Host activities that are not a
     * CartHost are never told.
     */
    private void notifyItemRemoved(long cartId) {
        FragmentActivity activity = getActivity();
        if (cartId <= 0 || activity == null) {
            return;
        }
        if (activity instanceof CartHost) {
            ((CartHost) activity).onItemRemoved(cartId);
        }
    }

    /**
     * Needs a loaded model with at least one selected item, and network access. The preview
     * activity is started with only the activity and no cart data.
     */
    private void previewOrder() {
        if (getActivity() == null) return;
        CartModel model = CartManager.getInstance().getCartModel();
        if (model == null || !model.hasSelected()) {
            showToast("至少选择一个商品");
            return;
        }
        if(!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        PreviewCartOrderActivity.start(getActivity());
    }

    /**
     * Shows the model's product total after a currency sign. It falls back to ¥0 when there is no
     * adapter or no model, for example after releaseViews has cleared the adapter.
     */
    private void refreshTotalPrice() {
        if (adapter != null && CartManager.getInstance().getCartModel() != null) {
            if (totalPriceView != null) {
                totalPriceView.setText("¥"
                        + MoneyFormatter.format(CartManager.getInstance().getCartModel()
                        .getProductTotal()));
            }
        } else {
            if (totalPriceView != null) {
                totalPriceView.setText("¥0");
            }
        }
    }

    /**
     * Must run after initViews, because it uses checkoutButton, listView, selectAllView and
     * editButton without null checks. onActivityCreated calls it after onCreateView has bound the
     * views.
     */
    private void setupListeners() {
        checkoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the account id fresh from the host on each tap. With a host that is not a
                // CartHost, or an empty id, checkout does nothing.
                if (getActivity() == null || !loadAccountIdFromHost()) return;
                previewOrder();
            }
        });
        allSelected = false;
        CartAdapter.CartAdapterListener listenerAdapter = new CartAdapter.CartAdapterListener() {

            // The shop checkbox works as a toggle. If the shop currently shows all checked, each
            // of its products is deselected. Otherwise only products ready to order are selected,
            // so unready items stay unselected. Afterwards the total, the selected ids, the list
            // and the select-all view are brought back in line.
            @Override
            public void onShopSelected(CartProductAssemble shop) {
                if (shop == null) return;
                if (shop.isSelectAllChecked()) {
                    for (CartProduct product : shop.getProducts()) {
                        product.setSelected(false);
                    }
                } else {
                    for (CartProduct product : shop.getProducts()) {
                        if (product.isReadyToOrder()) {
                            product.setSelected(true);
                        }
                    }
                }
                refreshTotalPrice();
                CartManager.getInstance().refreshSelectedIds();
                adapter.notifyDataSetChanged();
                allSelected = isCartAllSelected();
                selectAllView.setSelected(allSelected);
            }

            @Override
            public void onProductSelect(CartProduct product) {
                if (product == null) return;
                if (product.isSelected()) {
                    product.setSelected(false);
                    adapter.notifyDataSetChanged();
                    refreshTotalPrice();
                    CartManager.getInstance().refreshSelectedIds();
                } else if (product.isReadyToOrder()) {
                    product.setSelected(true);
                    adapter.notifyDataSetChanged();
                    refreshTotalPrice();
                    CartManager.getInstance().refreshSelectedIds();
                }

                allSelected = isCartAllSelected();
                selectAllView.setSelected(allSelected);
            }

            @Override
            public void onProductIconClick(CartProduct product) {
                openUploadPage(product);
            }

            @Override
            public void onProductClick(CartProduct product) {
                // Photo print and book types open the finished work by cart id and work url. Every
                // other type opens the product detail page by product id.
                if (product == null) return;
                if (BApp.isPhotoPrintType(product.getProdtype())
                        || BApp.isBookType(product.getProdtype())) {
                    openWork(product.getProdtype(), product.getCartid(),
                            product.getWorkurl());
                } else {
                    openProductDetail(product.getProdtype(), product.getProdid(),
                            product.getTitle(), product.getPvmap());
                }
            }

            @Override
            public void onProductDelete(CartProduct product) {
                confirmDelete(product);
            }

            // A tap anywhere on the item row acts the same as tapping its checkbox.
            @Override
            public void onProductContainerClick(CartProduct product) {
                onProductSelect(product);
            }

            // Changes the number locally at once but debounces the server call. Each tap cancels
            // the waiting delay message and posts a new one 400 ms later, so a burst of taps sends
            // a single request. Example: number 2 with stock 5 and three + taps within 400 ms each
            // gives number 5 and one delay message with arg1 2 and arg2 5.
            @Override
            public void onQuantityChange(final CartProduct product, boolean add,
                                         final CartAdapter.ProductViewHolder holder) {
                if (product == null) return;
                // adjusting only becomes true when the delay message fires. Taps made during the
                // 400 ms wait therefore still pass this check and extend the burst.
                if (adjusting) {
                    // 上一次修改尚未完成，防止连续快速点击
                    return;
                }
                if (!BApp.isNetworkAvailable()) {
                    showNetworkError();
                    return;
                }
                // The first tap of a burst records the starting number. Later taps keep it, so a
                // rollback goes back to the number from before the burst.
                if (pendingQuantity == -1) {
                    pendingQuantity = product.getNumber();
                }
                if (add) {
                    // A negative stock quantity skips this cap, so + is then not limited by stock.
                    if (product.getQuantity() >= 0 && product.getNumber() >= product.getQuantity()) {
                        pendingQuantity = -1; // must reset
                        // 超过最大库存
                        return;
                    }
                    product.setNumber(product.getNumber() + 1);
                    onQuantityChanged(product, holder);

                    // 提交修改数量
                    handler.removeMessages(MSG_QUANTITY_DELAY);
                    // The pending message is removed just before posting, so at most one delay
                    // message is waiting at any time.
                    Message msg = handler.obtainMessage(MSG_QUANTITY_DELAY, pendingQuantity,
                            product.getNumber(), product);
                    handler.sendMessageDelayed(msg, 400);
                } else {
                    // The number never drops below 1 through the minus button. Removing an item
                    // goes through delete instead.
                    if (product.getNumber() <= 1) {
                        pendingQuantity = -1; // must reset
                        return;
                    }
                    product.setNumber(product.getNumber() - 1);
                    onQuantityChanged(product, holder);

                    // 提交修改数量
                    handler.removeMessages(MSG_QUANTITY_DELAY);
                    Message msg = handler.obtainMessage(MSG_QUANTITY_DELAY, pendingQuantity,
                            product.getNumber(), product);
                    handler.sendMessageDelayed(msg, 400);
                }
            }

            // Calls the server only when the loaded model actually lists invalid products.
            @Override
            public void onClearInvalid() {
                if (CartManager.getInstance().getCartModel() == null) {
                    return;
                }
                if (!CartManager.getInstance().getCartModel().getInvalidProducts().isEmpty()) {
                    clearCart();
                }
            }
        };
        // The adapter may get a null model here if the cart has not loaded yet. MSG_CART_CHANGED
        // later hands it the reloaded model.
        adapter = new CartAdapter(getActivity(), CartManager.getInstance()
                .getCartModel(), listenerAdapter);
        listView.setAdapter(adapter);

        selectAllView.setOnClickListener(this::onSelectAllClicked);
        editButton.setOnClickListener(this::onEditClicked);
    }

    /**
     * A selected product changes the cart total, so the total is recomputed. An unselected one
     * only recalculates its own price. The holder is redrawn directly, without refreshing the
     * whole list.
     */
    private void onQuantityChanged(final CartProduct product,
                                   final CartAdapter.ProductViewHolder holder) {
        if (product.isSelected()) {
            refreshTotalPrice();
        } else {
            product.recalcPrice();
        }
        if (holder != null) {
            holder.updateState(editMode);
        }
    }


    /**
     * The delete request runs only when the user confirms. Cancelling leaves the cart unchanged.
     */
    private void confirmDelete(final CartProduct product) {
        if (getActivity() == null || product == null) {
            return;
        }
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                deleteProduct(product);
            }

            @Override
            public void onCancel() {
            }
        };
        new ConfirmDialog(getActivity(),
                "商品删除后无法恢复，是否删除?", "取消", "删除",
                listener).show();
    }

    /**
     * Returns false when no model is loaded. Otherwise the answer comes from the model's own check
     * of the ready items.
     */
    private boolean isCartAllSelected() {
        if (CartManager.getInstance().getCartModel() == null) return false;
        return CartManager.getInstance().getCartModel().isAllReadySelected();
    }

    /**
     * 选中所有上传完毕的购物车产品
     */
    private boolean selectAllUploaded() {
        // Returns whether at least one product was ready and got selected. Unready products keep
        // their previous selection rather than being cleared. refreshSelectedIds runs even when
        // nothing changed.
        CartModel model = CartManager.getInstance().getCartModel();
        if (model == null) return false;
        boolean hasSelect = false;
        for (CartProductAssemble shop : CartManager.getInstance().getCartModel().getAssemblies()) {
            for (CartProduct product : shop.getProducts()) {
                if (product.isReadyToOrder()) {
                    hasSelect = true;
                    product.setSelected(true);
                }
            }
        }
        CartManager.getInstance().refreshSelectedIds();
        return hasSelect;
    }

    /**
     * A non-positive product id opens nothing.
     */
    private void openProductDetail(String productType, long prodId, String title, String pvMap) {
        if (prodId <= 0) {
            return;
        }
        ProductDetailActivity.start(getActivity(), productType, prodId, null, title, pvMap, 0);
    }

    /**
     * A book type with a non-empty work url opens it in a web page, and a photo print type opens
     * the image grid for the cart id. A book with an empty url, or any other type, does nothing.
     */
    public static void openWorkOrImage(Activity activity, final String productTypeId, final long cartId,
                                       final String work) {
        if (BApp.isBookType(productTypeId) && !TextUtils.isEmpty(work)) {
            WebViewActivity.openDetailWithTitle(activity, work, "作品详情");
        }
        else if (BApp.isPhotoPrintType(productTypeId)) {
            ImageGridActivity.start(activity, cartId);
        }
    }
    /**
     * 打开上传界面
     */
    private void openUploadPage(CartProduct product) {
        // Needs a product, an attached activity and network access. Otherwise it shows the network
        // error or silently returns.
        if (product == null || getActivity() == null) {
            return;
        }
        if(!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        UploadingActivity.start(getActivity(), product.getProdtype(), product.getCartid(), false, true);
    }

    private void openWork(String prodtype, long cartid, String workurl) {
        FragmentActivity activity = getActivity();
        // A null product type opens nothing, because openWorkOrImage would pass it to the type
        // checks.
        if(activity == null || prodtype == null) return;
        openWorkOrImage(activity, prodtype, cartid, workurl);
    }

    /**
     * 设置是否可以编辑
     */
    private void setEditMode(boolean editStatue) {
        // Only the button label, the adapter flag and a list refresh change. Item selection is
        // left as it is.
        editMode = editStatue;
        if (editMode) {
            editButton.setText("完成");
        } else {
            editButton.setText("编辑");
        }
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }


    /**
     * 全选或者取消全选 整个list
     */
    private void toggleSelectAll() {
        // With no model or no shops, it simply resets the select-all state. If everything was
        // selected, every product is deselected, ready or not. Otherwise only ready products are
        // selected, and if none are ready, allSelected stays false and no toast appears. The total
        // and the list are refreshed in both selection branches.
        if (CartManager.getInstance().getCartModel() == null || CartManager.getInstance().getCartModel().getAssemblies().isEmpty()) {
            allSelected = false;
            selectAllView.setSelected(false);
            return;
        }

        if (allSelected) {
            for (CartProductAssemble shop : CartManager.getInstance().getCartModel().getAssemblies()) {
                for (CartProduct product : shop.getProducts()) {
                    product.setSelected(false);
                }
            }
            CartManager.getInstance().refreshSelectedIds();
            allSelected = false;
            selectAllView.setSelected(false);
        } else {
            if (selectAllUploaded()) {
                allSelected = true;
                selectAllView.setSelected(true);
                showToast("已选中所有上传完毕订单");
            }
        }
        refreshTotalPrice();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the product's cart id as a string together with the account. A null body, which an
     * HTTP error also gives, counts as a failure. On success the product rides in the message, so
     * MSG_DELETE_OK can report its cart id.
     */
    private void deleteProduct(CartProduct product) {
        if (TextUtils.isEmpty(accountId) || product == null) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // Set before the call is queued, so a refresh attempted during the call gets the wait
        // toast instead of a reload.
        requesting = true;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory
                        .create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        RequestRemoveGoods request = new RequestRemoveGoods(String.valueOf(
                product.getCartid()), accountId);
        MainApiService api = retrofit.create(MainApiService.class);
        Call<BaseResult> call = api.removeFromCart(request);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onFailure(@NonNull Call<BaseResult> call,
                                  @NonNull Throwable t) {
                requesting = false;
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_DELETE_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call,
                                   @NonNull Response<BaseResult> response) {
                requesting = false;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_DELETE_OK, product));
                    } else {
                        handler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DELETE_FAILED);
                }
            }
        });
    }

    /**
     * The request carries a null cart id and only the account id. The server reply posts CLEAR_OK
     * or CLEAR_FAILED, and a success reloads the cart.
     */
    private void clearCart() {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        requesting = true;
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory
                        .create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        final RequestRemoveGoods request = new RequestRemoveGoods(null, accountId);
        MainApiService api = retrofit.create(MainApiService.class);
        Call<BaseResult> call = api.clearInvalidCart(request);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onFailure(@NonNull Call<BaseResult> call,
                                  @NonNull Throwable t) {
                requesting = false;
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_CLEAR_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call,
                                   @NonNull Response<BaseResult> response) {
                requesting = false;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        handler.sendEmptyMessage(MSG_CLEAR_OK);
                    } else {
                        handler.sendEmptyMessage(MSG_CLEAR_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_CLEAR_FAILED);
                }
            }
        });
    }

    /**
     * Sends the product's current number, not a per-tap delta, so one request covers the whole
     * burst. oldQuantity is passed back as arg1 for a rollback. Without an account or product it
     * clears adjusting and pendingQuantity, so later taps are accepted again.
     */
    private void sendQuantityUpdate(final CartProduct product, int oldQuantity) {
        if (TextUtils.isEmpty(accountId) || product == null) {
            adjusting = false;
            pendingQuantity = -1;
            return;
        }

        requesting = true;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory
                        .create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        RequestEditGoods request = new RequestEditGoods(product.getCartid(),
                product.getNumber(), accountId);
        MainApiService api = retrofit.create(MainApiService.class);
        Call<BaseResult> call = api.editCart(request);
        call.enqueue(new Callback<BaseResult>() {

            @Override
            public void onFailure(@NonNull Call<BaseResult> call,
                                  @NonNull Throwable t) {
                requesting = false;
                // Both callbacks clear adjusting and pendingQuantity before posting. The next tap
                // can therefore start a new burst even before the result message is handled.
                adjusting = false;
                pendingQuantity = -1;
                t.printStackTrace();
                handler.sendMessage(handler.obtainMessage(
                        MSG_QUANTITY_FAILED, oldQuantity, product.getNumber(),
                        product));
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call,
                                   @NonNull Response<BaseResult> response) {
                requesting = false;
                adjusting = false;
                pendingQuantity = -1;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_QUANTITY_OK, oldQuantity,
                                product.getNumber(), product));
                    } else {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_QUANTITY_FAILED, oldQuantity,
                                product.getNumber(), product));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(
                            MSG_QUANTITY_FAILED, oldQuantity, product.getNumber(),
                            product));
                }
            }
        });

    }

    /**
     * An empty account id is refilled from Account only while prefs is set, that is between
     * onActivityCreated and onDetach. Without a user it returns silently. Without network it stops
     * the spinner. While a request is in flight it shows a wait toast instead of queueing a
     * reload.
     */
    public void refreshCart() {
        if (TextUtils.isEmpty(accountId)) {
            if (prefs != null) {
                accountId = Account.getCurrentUserId();
            }
            if (TextUtils.isEmpty(accountId)) {
                return;
            }
        }
        if (!BApp.isNetworkAvailable()) {
            stopRefreshing();
            showNetworkError();
            return;
        }
        if (requesting) {
            showToast("正在刷新，请稍后");
        } else {
            CartManager.getInstance().refresh(accountId);
        }
    }

    /**
     * The back button is shown and wired only when showBack is set. The swipe layout gets its
     * colour scheme and its refresh callback here.
     */
    private void initViews(View thisView) {
        if (showBack) {
            View btn = thisView.findViewById(R.id.btn_titlebar_back);
            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(this::onBackClicked);
            }
        }
        listView = (ListView) thisView.findViewById(R.id.list_imageview);
        selectAllView = thisView.findViewById(R.id.txt_select_all);
        editButton = (TextView) thisView.findViewById(R.id.btn_edit_model);
        checkoutButton = (Button) thisView.findViewById(R.id.btn_jiesuan);
        totalPriceView = (TextView) thisView.findViewById(R.id.total_price);
        refreshLayout = (SwipeRefreshLayout) thisView
                .findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        refreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    /**
     * Overwrites accountId with the host's value and reports whether that value is non-empty. A
     * host that is not a CartHost returns false and leaves accountId as it was.
     */
    private boolean loadAccountIdFromHost() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CartHost) {
            accountId = ((CartHost) activity).getAccountId();
            return !TextUtils.isEmpty(accountId);
        }
        return false;
    }

    private void onSelectAllClicked(View view) {
        toggleSelectAll();
    }

    private void onEditClicked(View view) {
        setEditMode(!editMode);
    }

    private void onBackClicked(View view) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Without network the spinner is stopped here, because this refresh never reaches CartManager.
     */
    private void onSwipeRefresh() {
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            refreshLayout.setRefreshing(false);
            return;
        }
        // 滑动刷新可以减少一次刷新
        handler.removeMessages(MSG_REFRESH_REQUEST);
        // Leaves edit mode before the reload, so the list comes back in normal mode.
        setEditMode(false);
        handler.sendEmptyMessage(MSG_REFRESH_REQUEST);
    }

    @Override
    protected void showNetworkError() {
        showToast("无法连接到网络!");
    }

    @Override
    public void onRetry() {
        refreshCart();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_REFRESHING:
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
                break;
            case MSG_HIDE_REFRESHING:
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            // When select-all was on, the ready items in the new data are selected before the
            // total is computed, so newly loaded items are included. The adapter then gets the new
            // model, allSelected is recomputed from it, and the reload flag is cleared.
            case MSG_CART_CHANGED:
                stopRefreshing();

                // 数据更新过了，是否需要重新修改哪些项为选中
                if (allSelected) {
                    // 选择所有的产品
                    selectAllUploaded();
                }
                refreshTotalPrice();
                if (adapter != null) {
                    adapter.setEditMode(editMode);
                    adapter.setCartModel(CartManager.getInstance().getCartModel());

                    adapter.notifyDataSetChanged();
                }
                allSelected = isCartAllSelected();
                selectAllView.setSelected(allSelected);

                // 修改为不需要刷新
                clearCreateFlag();
                break;
            case MSG_ITEM_UPDATED:
                break;
            // The failure toast appears only for a signed-in account. An empty id means the load
            // was not the user's doing.
            case MSG_LOAD_FAILED:
                stopRefreshing();
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(accountId)) {
                    showToast("获取数据失败!");
                }
                break;
            // The host is told first, with any exception swallowed so the reload and toast still
            // happen.
            case MSG_DELETE_OK:
                if (msg.obj instanceof CartProduct) {
                    CartProduct product = (CartProduct) msg.obj;
                    try {
                        notifyItemRemoved(product.getCartid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshCart();
                    showToast("删除成功");
                }
                break;
            case MSG_DELETE_FAILED:
                showToast("删除失败");
                break;
            case MSG_CLEAR_OK:
                showToast("成功");
                refreshCart();
                break;
            case MSG_CLEAR_FAILED:
                showToast("失败");
                break;
            case MSG_REFRESH_REQUEST:
                refreshCart();
                break;
            // adjusting becomes true only here. It blocks further taps until sendQuantityUpdate's
            // callbacks, or its early return, clear it.
            case MSG_QUANTITY_DELAY:
                adjusting = true;
                if (msg.obj != null && msg.obj instanceof CartProduct) {
                    final CartProduct product = (CartProduct) msg.obj;
                    final int oldQuantity = msg.arg1;
                    sendQuantityUpdate(product, oldQuantity);
                } else {
                    adjusting = false;
                    pendingQuantity = -1;
                }
                break;
            // A success keeps the local number without reloading the cart. Only the total and the
            // list are redrawn.
            case MSG_QUANTITY_OK:
                refreshTotalPrice();
                adapter.notifyDataSetChanged();
                break;
            // Restores the number from before the burst. Example: a burst from 2 to 5 that fails
            // puts the product back at 2 and recomputes the total.
            case MSG_QUANTITY_FAILED:
                if (msg.obj != null && msg.obj instanceof CartProduct) {
                    final CartProduct product = (CartProduct) msg.obj;
                    final int oldQuantity = msg.arg1;
                    product.setNumber(oldQuantity);
                    refreshTotalPrice();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showToast("调整份数失败!");
                }
                break;
        }
    }

    @Override
    public void initImmersion() {
        super.initImmersion();
        FragmentActivity activity = getActivity();
        // Only a MainActivity host gets its fake status-bar height set to zero.
        if(activity instanceof MainActivity) {
            ((MainActivity)activity).setFakeBarHeight(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants2.logError(TAG, "onActivityCreated");

        // prefs and accountId are set before the receiver is registered, so a broadcast that
        // arrives early passes the prefs check in handleCreateBroadcast.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accountId = Account.getCurrentUserId();

        CartManager.getInstance().addListener(cartListener);

        setupListeners();
        registerOrderReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants2.logError(TAG, "onCreate,save=" + (savedInstanceState != null));
        // Missing arguments mean no back button.
        showBack = (getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppConstants2.logError(TAG, "onCreateView");
        final View model = inflater.inflate(R.layout.tab_cart, container, false);
        initViews(model);
        return model;
    }

    @Override
    public void onDestroy() {
        AppConstants2.logError(TAG, "onDestroy");
        // Makes the next onResume reload even when the preference flag says the cart is current.
        needsReload = true;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppConstants2.logError(TAG, "onDestroyView");
        // Stops cart and order events for a view that is going away. requesting is reset so a
        // recreated view can refresh again.
        CartManager.getInstance().removeListener(cartListener);
        requesting = false;
        unregisterOrderReceiver();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references after the fragment leaves its activity. The null accountId that
        // results is treated as empty by every TextUtils.isEmpty check.
        releaseViews();
    }

    @Override
    public void onPause() {
        AppConstants2.logError(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppConstants2.logError(TAG, "onResume");
        // A missing key counts as true, so a fresh install reloads. clearCreateFlag sets it to
        // false after each successful load.
        boolean needReload = prefs.getBoolean("shopping_need_refresh", true);

        // Re-reads the user on every resume, so a change of account between visits is picked up.
        String uid = accountId = Account.getCurrentUserId();

        // BApp.channelAli and needsReload are cleared only when a reload actually starts. With no
        // signed-in user they stay set for a later resume.
        if ((needReload || BApp.channelAli || needsReload) && !TextUtils.isEmpty(uid)) {
            needsReload = false;
            refreshCart();
            BApp.channelAli = false;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        AppConstants2.logError(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        AppConstants2.logError(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppConstants2.logError(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppConstants2.logError(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        AppConstants2.logError(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * After this, refreshTotalPrice falls back to ¥0, refreshCart no longer re-reads the account,
     * and handleCreateBroadcast ignores every broadcast.
     */
    private void releaseViews() {
        adapter = null;
        editButton = null;
        selectAllView = null;
        checkoutButton = null;
        listView = null;
        orderReceiver = null;
        prefs = null;
        refreshLayout = null;
        totalPriceView = null;
        accountId = null;
        dialog = null;
    }
}
