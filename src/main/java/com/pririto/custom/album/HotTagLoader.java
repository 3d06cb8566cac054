/*
 * Fetches the hot-tag data over the network and hands it to a LoadCallback through a
 * CallbackDispatcher, using one shared loader obtained with getInstance. loadHotTags answers at
 * once from the hotTag field when that field is set, and fails straight away when BApp reports no
 * network. Otherwise it starts the dispatcher and enqueues an asynchronous request, and every path
 * of that request ends in a success or a fail call on the dispatcher.
 */
package com.pririto.custom.album;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HotTagLoader {

    private static HotTagLoader instance = null;
    private boolean initialized = false;
    private HotTag hotTag = null;

    private HotTagLoader() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the first call
     * creates the loader and later calls return that same one.
     */
    public static synchronized HotTagLoader getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new HotTagLoader();
            return instance;
        }
    }

    public void loadHotTags(final LoadCallback<HotTag> listener) {
        // A cached value skips the request entirely; no dispatcher is made and start is not
        // called, and the listener may be null, so the callback is guarded.
        if (hotTag != null) {
            if (listener != null) {
                listener.onSuccess(hotTag);
            }
            return;
        }
        final CallbackDispatcher<HotTag> dispatcher = new CallbackDispatcher<>(listener);
        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }
        try {
            dispatcher.start();
            // A Retrofit client is built on every call that reaches the network, using the shared
            // OkHttp client, with Gson turning the JSON body into ResultData<HotTag>.
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/").addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient()).build();
            MainApiService apiService = retrofit.create(MainApiService.class);
            apiService.getHotTags(DataHelper.createAccountParams()).enqueue(new Callback<ResultData<HotTag>>() {
                @Override
                public void onFailure(@NonNull final Call<ResultData<HotTag>> call, @NonNull final Throwable t) {
                    t.printStackTrace();
                    dispatcher.fail(-1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull final Call<ResultData<HotTag>> call, @NonNull final Response<ResultData<HotTag>> response) {
                    try {
                        ResultData<HotTag> body = response.body();
                        // There are three outcomes. A successful body with data succeeds. Any
                        // other non-null body fails with the server's own result code and
                        // description, so a body flagged successful but with null data still fails
                        // that way. A null body, as Retrofit gives for a non-2xx response, fails
                        // with -1.
                        if (body != null && body.isSuccess() && body.data != null) {
                            dispatcher.success(body.data);
                        } else if (body != null) {
                            dispatcher.fail(body.result, body.resultdesc);
                        } else {
                            dispatcher.fail(-1, "出错了!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispatcher.fail(-1, "出错了!");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the client or enqueueing are reported through the
            // same dispatcher with code -1, as onFailure does for transport errors.
            e.printStackTrace();
            dispatcher.fail(-1, "出错了!");
        }
    }
}
