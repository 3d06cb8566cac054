/*
 * Process-wide holder of the current cart model, loading it with a Retrofit call and reporting
 * progress to registered CartListeners and through a "CartUpdate" MessageEvent. refresh allows one
 * request at a time and captures requestGeneration, so clear() or a logged-out refresh makes any
 * reply still in flight a no-op. selectedIds outlives each reload: refreshSelectedIds copies the
 * current selection out, and a successful response applies it to the new model.
 */
package com.pririto.custom.cart;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CartManager {
    /**
     * Created lazily by the synchronized getInstance; the other methods are not synchronized.
     */
    private static CartManager instance;

    private boolean isLoading;

    // Bumped when the user's cart is dropped, so responses to earlier requests are ignored.
    private int requestGeneration;

    //此列表用于记录选中的id
    private final ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * 数据列表
     */
    private CartModel cartModel;

    private List<CartListener> listeners = new ArrayList<>();

    public synchronized static CartManager getInstance() {
        if (null == instance) {
            instance = new CartManager();
        }
        return instance;
    }


    /**
     * Null is ignored and a listener already present (by equals) is not added twice.
     */
    public void addListener(CartListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Advancing the generation makes the reply to any request already sent return without touching
     * state, and clearing isLoading lets the next refresh start at once.
     */
    public void clear() {
        requestGeneration++;
        isLoading = false;
        cartModel = null;
        selectedIds.clear();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public CartModel getCartModel() {
        return cartModel;
    }

    public int getCartCount() {
        if (cartModel == null) {
            return 0;
        }
        return cartModel.getTotalCount();
    }

    public void removeListener(CartListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }


    public void setCartModel(CartModel cartModel) {
        this.cartModel = cartModel;
    }

    /**
     * An empty or null token counts as logged out: pending replies are dropped, the model becomes
     * null and listeners get onDataChanged with no request sent.
     */
    public void refresh(String token) {
        if (TextUtils.isEmpty(token)) {
            //没有登录，直接当做空数据
            requestGeneration++;
            isLoading = false;
            cartModel = null;
            for (CartListener listener : listeners) {
                listener.onDataChanged();
            }
            return;
        }

        //同一时间只能开启一个
        if (isLoading) {
            return;
        }

        isLoading = true;
        for (CartListener listener : listeners) {
            listener.onLoadStart();
        }

        MainApiService mainApiService = new Retrofit.Builder()
                .baseUrl("https://api.cart.example/") //设置请求的域名
                .addConverterFactory(GsonConverterFactory.create()) //设置数据解析器
                .client(OkHttpUtil.getDefaultClient()).build().create(MainApiService.class);
        // Example: generation 3 is captured here; if clear() runs before the reply it becomes 4,
        // and the callback sees 3 != 4 and returns, leaving isLoading as clear() set it.
        final int generation = requestGeneration;
        mainApiService.getUserCart(new RequestBase(token))
                .enqueue(new Callback<ResultData<CartModel>>() {
                    @Override
                    public void onFailure(@NonNull Call<ResultData<CartModel>> call, @NonNull Throwable t) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        isLoading = false;
                        t.printStackTrace();
                        for (CartListener listener : listeners) {
                            listener.onLoadFailed();
                        }
                        MessageEvent.postEvent(new MessageEvent("CartUpdate", null, 1, "出错了!"));
                    }

                    @Override
                    public void onResponse(@NonNull Call<ResultData<CartModel>> call, @NonNull Response<ResultData<CartModel>> response) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        isLoading = false;
                        try {
                            ResultData<CartModel> data = response.body();
                            // A null body, such as for a non-2xx reply, falls through to the
                            // failure path below. A body whose data is null still counts as
                            // success and leaves the model null.
                            if (data != null) {
                                cartModel = data.data;
                                if (cartModel != null) {
                                    // Marks the ids saved by the last refreshSelectedIds as
                                    // selected in the fresh model, so selection survives a reload.
                                    cartModel.selectProducts(selectedIds);
                                }

                                for (CartListener listener : listeners) {
                                    listener.onDataChanged();
                                }
                                MessageEvent.postEvent(new MessageEvent("CartUpdate", cartModel));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (CartListener listener : listeners) {
                            listener.onLoadFailed();
                        }
                        MessageEvent.postEvent(new MessageEvent("CartUpdate", null, 1, "出错了!"));
                    }
                });
    }


    /**
     * Call before refresh to keep the user's choices. A null model empties the list, and a null id
     * list from the model leaves it empty.
     */
    public void refreshSelectedIds() {
        if (cartModel == null) {
            selectedIds.clear();
        } else {
            List<Long> ids = getInstance().getCartModel().getSelectedIds();
            selectedIds.clear();
            if (ids != null) {
                selectedIds.addAll(ids);
            }
        }

    }

    public interface CartListener {
        void onLoadStart();

        void onLoadFailed();

        void onDataChanged();
    }

}
