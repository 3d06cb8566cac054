/*
 * Singleton that fetches unread message counts from the feed API with Retrofit. requestCount is
 * the only network path: it calls onStart, then exactly one of onSuccess or onError, on Retrofit's
 * callback executor, which is the main thread on Android. refreshCount wraps it for the current
 * account and turns both outcomes into the same event instead of a callback, so listeners never
 * need their own callback object.
 */
package com.pririto.custom.feed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Unread message counts of the signed-in user (likes, comments, fans, shares, system ...).
 * requestCount answers one caller through its LoadCallback; refreshCount fetches the counts of the
 * current account and posts them as a "MessageCountUpdate" MessageEvent, which MainActivity (badge)
 * and MessagesActivity (count tiles) receive. A failed refresh is posted too, with a non-zero code
 * and the message in target, so listeners waiting for it stop waiting.
 */
public class MessageCountManager {

    private static final String EVENT_COUNT_UPDATE = "MessageCountUpdate";

    private static MessageCountManager instance;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MessageCountManager getInstance() {
        if (instance == null) {
            instance = new MessageCountManager();
        }
        return instance;
    }

    private MessageCountManager() {
    }

    /**
     * 取消息数量, 结果通过回调返回
     */
    public void requestCount(String userId, final LoadCallback<MessagesCount> callback) {
        // onStart runs synchronously, before the request is queued.
        if (callback != null) {
            callback.onStart();
        }

        Map<String, Object> params = DataHelper.createParams(userId);

        // A new Retrofit instance and service are built on every call; they share the default
        // OkHttp client.
        FeedApiService service = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(FeedApiService.class);

        service.getMessageCount(params).enqueue(new Callback<ResultData<MessagesCount>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<MessagesCount>> call, @NonNull Response<ResultData<MessagesCount>> response) {
                if (callback == null) {
                    return;
                }
                ResultData<MessagesCount> result = response.body();
                // Success needs a body, its success flag and data; a non-2xx HTTP response has no
                // parsed body and so takes the error branch.
                if (result != null && result.isSuccess() && result.data != null) {
                    callback.onSuccess(result.data);
                } else {
                    // No body counts as code 1 without a message, like the other feed requests.
                    callback.onError(result != null ? result.result : 1, result != null ? result.getResultdesc() : null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<MessagesCount>> call, @NonNull Throwable t) {
                // A network or conversion failure is reported with code 1 and a fixed message.
                t.printStackTrace();
                if (callback != null) {
                    callback.onError(1, "无法连接到网络!");
                }
            }
        });
    }

    /**
     * 刷新当前用户的消息数量, 结果以 MessageCountUpdate 事件发出
     */
    public void refreshCount() {
        final String userId = Account.getCurrentUserId();
        // Without a signed-in user the error event is posted at once and no request is made, so
        // listeners get an answer either way.
        if (TextUtils.isEmpty(userId)) {
            MessageEvent.postEvent(new MessageEvent(EVENT_COUNT_UPDATE, null, 1, "请先登录"));
            return;
        }

        requestCount(userId, new LoadCallback<MessagesCount>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onListSuccess(List<MessagesCount> result) {
            }

            @Override
            public void onSuccess(MessagesCount data) {
                // Success is posted with the counts as the event data.
                MessageEvent.postEvent(new MessageEvent(EVENT_COUNT_UPDATE, data));
            }

            @Override
            public void onError(int code, String err) {
                // Code 0 would read as success, so a failure always carries a non-zero code.
                MessageEvent.postEvent(new MessageEvent(EVENT_COUNT_UPDATE, null, 0 == code ? 1 : code, err));
            }
        });
    }
}
