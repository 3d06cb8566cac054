/*
 * Unsubscribes each of the given RxJava subscriptions that is neither null nor already
 * unsubscribed.
 */
package com.zaltatro.sdk.common.device;

import rx.Subscription;

public class SubscriptionUtils {
    /**
     * 取消订阅
     */
    public static void unsubscribeAll(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
