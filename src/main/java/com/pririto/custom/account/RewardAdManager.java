/*
 * Keeps an in-memory set of product type and template pairs unlocked by a rewarded ad, so the
 * marks last only while the process runs. The set and is methods use the set under the instance
 * lock, and the Unlocked pair forwards to the Rewarded pair.
 */
package com.pririto.custom.account;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录看完激励广告后解锁的模板(产品类型 + 模板)，本次运行内有效。
 * 调用方以 INSTANCE 或 Companion 取得同一个实例。
 */
public final class RewardAdManager {

    public static final RewardAdManager INSTANCE = new RewardAdManager();
    public static final RewardAdManager Companion = INSTANCE;

    private final Set<String> rewardedKeys = new HashSet<>();

    private RewardAdManager() {
    }

    /**
     * Joins both parts with ":"; a null part becomes "null" through string concatenation.
     */
    private static String keyOf(String type, String key) {
        return type + ":" + key;
    }

    public synchronized void setRewarded(String type, String key) {
        rewardedKeys.add(keyOf(type, key));
    }

    public synchronized boolean isRewarded(String type, String key) {
        return rewardedKeys.contains(keyOf(type, key));
    }

    public void setUnlocked(String type, String key) {
        setRewarded(type, key);
    }

    public boolean isUnlocked(String type, String key) {
        return isRewarded(type, key);
    }
}
