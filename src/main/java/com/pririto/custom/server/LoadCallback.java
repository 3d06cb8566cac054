/*
 * Receives a request's outcome: onStart when it begins, then onListSuccess or onSuccess depending
 * on result shape, or onError with a code.
 */
package com.pririto.custom.server;

import java.util.List;

public interface LoadCallback<T> {
    /**
     * 开始业务回调
     */
    void onStart();

    /**
     * 业务成功回调 ResultList<T>
     */
    void onListSuccess(List<T> result);

    /**
     * 业务成功回调 ResultData<T>
     */
    void onSuccess(T data);

    /**
     * 业务错误回调
     */
    void onError(int code, String err);
}
