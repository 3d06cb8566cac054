/*
 * Routes the outcome of a network request to one UI callback, always on the main thread. Each
 * instance wraps either a LoadCallback or a RequestCallback, chosen by the constructor used.
 * handleData and handleList turn a server result into a success or fail call, and each of start,
 * progress, success and fail posts a runnable to the shared main-thread handler. Because the posts
 * run in the order they were queued, calling start before success or fail on the same thread keeps
 * onStart first.
 */
package com.pririto.custom.server;

import android.os.Handler;
import android.os.Looper;

import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;

import java.util.List;

/**
 * 回调分发器
 */
public class CallbackDispatcher<T> {

    /**
     * Static, so every dispatcher shares one handler bound to the main looper. Callbacks therefore
     * run on the UI thread whatever thread the request finishes on.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Exactly one of this and callback is non-null, depending on which constructor ran. Every
     * public method checks for null before posting.
     */
    private final LoadCallback<T> listCallback;
    private final RequestCallback<T> callback;

    public interface RequestCallback<T> {
        void onStart();
        void onSuccess(T object);
        void onProgress(long progress, long max);
        void onError(int result, String message);
    }

    public CallbackDispatcher(LoadCallback<T> callback) {
        this.listCallback = callback;
        this.callback = null;
    }

    public CallbackDispatcher(RequestCallback<T> callback) {
        this.listCallback = null;
        this.callback = callback;
    }

    /**
     * The notify helpers dereference their field without checking it. They are only reached from
     * runnables posted after the matching null check.
     */
    private void notifyListError(int result, String message) {
        listCallback.onError(result, message);
    }

    private void notifyCallbackError(int result, String message) {
        callback.onError(result, message);
    }

    private void notifyCallbackProgress(long progress, long max) {
        callback.onProgress(progress, max);
    }

    private void notifyListSuccess(T data) {
        listCallback.onSuccess(data);
    }

    private void notifyCallbackSuccess(T data) {
        callback.onSuccess(data);
    }

    private void notifyListSuccessList(List<T> data) {
        listCallback.onListSuccess(data);
    }

    public void fail(int result, String message) {
        if (listCallback != null) {
            MAIN_HANDLER.post(() -> notifyListError(result, message));
        }
        if (callback != null) {
            MAIN_HANDLER.post(() -> notifyCallbackError(result, message));
        }
    }

    /**
     * Only a RequestCallback receives progress. A LoadCallback gets no progress events.
     */
    public void progress(long progress, long max) {
        if (callback != null) {
            MAIN_HANDLER.post(() -> notifyCallbackProgress(progress, max));
        }
    }

    /**
     * A null result becomes fail(-1, null), so onError must accept a null message. isSuccess()
     * picks success; otherwise the result code and getResultdesc() go to onError.
     */
    public void handleData(ResultData<T> resultData) {
        if (resultData == null) {
            fail(-1, null);
        } else if (resultData.isSuccess()) {
            success(resultData.data);
        } else {
            fail(resultData.result, resultData.getResultdesc());
        }
    }
    /**
     * A null result becomes fail(-1, null). On success the list goes to successList, which only a
     * LoadCallback receives, so a RequestCallback gets nothing for a successful list.
     */
    public void handleList(ResultList<T> resultList) {
        if (resultList == null) {
            fail(-1, null);
        } else if (resultList.isSuccess()) {
            successList(resultList.list);
        } else {
            fail(resultList.result, resultList.getResultdesc());
        }
    }

    public void start() {
        if (listCallback != null) {
            MAIN_HANDLER.post(listCallback::onStart);
        }
        if (callback != null) {
            MAIN_HANDLER.post(callback::onStart);
        }
    }

    /**
     * Both callback kinds get the single object; a LoadCallback receives it through onSuccess.
     */
    public void success(T  data) {
        if (listCallback != null) {
            MAIN_HANDLER.post(() -> notifyListSuccess(data));
        }
        if (callback != null) {
            MAIN_HANDLER.post(() -> notifyCallbackSuccess(data));
        }
    }
    public void successList(List<T>  data) {
        if (listCallback != null) {
            MAIN_HANDLER.post(() -> notifyListSuccessList(data));
        }
    }
}
