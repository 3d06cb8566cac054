/*
 * Keeps one process-wide card, saved as Gson JSON in a file named vcard under the app cache
 * directory. It also maps input-type names to Android input flags for text fields. init must run
 * before getCard or saveCard, because it sets the file they use. getCard reads and parses the file
 * lazily on first use and then returns the same in-memory object, so callers edit that object and
 * call saveCard to write it back. One lock object guards both singleton creation and every file
 * read or write.
 */
package com.pririto.custom.card;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础VCard存储类
 */
public class VCardStore {
    private static final String FILE_NAME = "vcard";
    private static VCardStore instance = null;
    private static final Object LOCK = new Object();
    private File cacheFile = null;
    private VCard card = null;
    /**
     * Caches one key listener per computed input-type value, so names that map to the same flags
     * share an instance.
     */
    private static final Map<Integer, KeyListener> keyListeners = new HashMap<>(8);

    /**
     * Combines an input class with an optional variation. For example, "email" gives
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS and "decimal" gives TYPE_CLASS_NUMBER |
     * TYPE_NUMBER_FLAG_DECIMAL. Null, empty or unknown names give plain TYPE_CLASS_TEXT. phone and
     * number carry no variation, so the OR with 0 leaves the class alone.
     */
    public static int getInputType2(String inputType) {
        int type = InputType.TYPE_CLASS_TEXT;
        int variant = 0;
        if (!TextUtils.isEmpty(inputType)) {
            switch (inputType) {
                case "phone":
                    type = InputType.TYPE_CLASS_PHONE;
                    break;
                case "number":
                    type = InputType.TYPE_CLASS_NUMBER;
                    break;
                case "email":
                    type = InputType.TYPE_CLASS_TEXT;
                    variant = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case "url":
                    type = InputType.TYPE_CLASS_TEXT;
                    variant = InputType.TYPE_TEXT_VARIATION_URI;
                    break;
                case "address":
                    type = InputType.TYPE_CLASS_TEXT;
                    variant = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
                    break;
                case "date":
                    type = InputType.TYPE_CLASS_DATETIME;
                    variant = InputType.TYPE_DATETIME_VARIATION_DATE;
                    break;
                case "time":
                    type = InputType.TYPE_CLASS_DATETIME;
                    variant = InputType.TYPE_DATETIME_VARIATION_TIME;
                    break;
                case "datetime":
                    type = InputType.TYPE_CLASS_DATETIME;
                    variant = InputType.TYPE_DATETIME_VARIATION_NORMAL;
                    break;
                case "decimal":
                    type = InputType.TYPE_CLASS_NUMBER;
                    variant = InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    break;
                default:
                    type = InputType.TYPE_CLASS_TEXT;
                    break;
            }
        }
        return type | variant;
    }

    public static KeyListener getKeyListener(String inputType) {
        final int inputType2 = getInputType2(inputType);

        KeyListener listener = keyListeners.get(inputType2);

        if (listener != null) return listener;

        // The listener does no auto-capitalization or auto-text, and overrides getInputType so a
        // text field using it reports the mapped flags instead of plain text.
        listener = new TextKeyListener(TextKeyListener.Capitalize.NONE, false) {
            @Override
            public int getInputType() {
                return inputType2;
            }
        };

        keyListeners.put(inputType2, listener);

        return listener;
    }

    /**
     * The unlocked null check skips locking once the instance exists; the second check under the
     * lock stops two threads from both constructing one.
     */
    public static VCardStore getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new VCardStore();
                }
            }
        }
        return instance;
    }

    private VCardStore() {

    }

    /**
     * 保存
     *
     * @return this
     */
    public VCardStore saveCard() {
        // card is set only by getCard, so nothing is written until the card has been read at least
        // once.
        if (card == null) return this;
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        // Serialization and write failures are only printed, and the method still returns this for
        // chaining.
        try {
            String json = new Gson().toJson(card);
            FeatureConfig.logError("名片", "VCard:" + json);
            synchronized (LOCK) {
                FileUtils.writeText(this.cacheFile, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * @return 缓存的名片，读取失败时为空名片
     */
    @NonNull
    private VCard loadCard() {
        // Never returns null: a missing file, empty text, a null parse result or any exception
        // each yields a fresh empty VCard.
        if (!cacheFile.exists()) return new VCard();
        try {
            String s;
            synchronized (LOCK) {
                s = FileUtils.readText(cacheFile);
            }
            if (TextUtils.isEmpty(s)) return new VCard();
            FeatureConfig.logError("名片", "read VCard:" + s);
            VCard card = new Gson().fromJson(s, VCard.class);
            if (card == null) {
                return new VCard();
            } else {
                return card;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VCard();
    }

    public VCard getCard() {
        // The first load is cached even when it is an empty fallback, so the file is not read
        // again later.
        if (this.card == null) this.card = loadCard();
        return this.card;
    }

    /**
     * 初始化
     *
     * @param context {@link Context}
     */
    public void init(@NonNull Context context) {
        // Only records the path; the file itself is first written by saveCard.
        cacheFile = new File(context.getCacheDir(), FILE_NAME);
    }
}
