/*
 * Keeps key/value strings in one properties file in the app's files directory. The whole file is
 * read on every get and rewritten on every change. Each change method loads the current contents,
 * edits that copy and saves it, all under the instance lock, so writes made through the singleton
 * do not drop each other's keys. Read and write failures are logged, not thrown.
 */
package com.pririto.custom.define;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The signed-in user's stored properties, kept in one properties file of the app.
 */
public class UserPrefs {
    private static final String FILE_NAME = "user.properties";
    private static UserPrefs instance;

    private final File file;

    private UserPrefs(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    /**
     * Only the first call's context is used, and only to find the files directory; later contexts
     * are ignored.
     */
    public static synchronized UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    public synchronized Properties getProperties() {
        Properties properties = new Properties();
        // A missing file gives an empty Properties, so every key reads as null.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                AppLog.errorThrowable("UserPrefs", e);
            }
        }
        return properties;
    }

    public String getProperty(String key) {
        return getProperties().getProperty(key);
    }

    public synchronized void setProperty(String key, String value) {
        Properties properties = getProperties();
        // Properties rejects null values, so null is treated as removing the key.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        save(properties);
    }

    public synchronized void setProperties(Properties values) {
        Properties properties = getProperties();
        properties.putAll(values);
        save(properties);
    }

    public synchronized void removeProperties(String... keys) {
        Properties properties = getProperties();
        for (String key : keys) {
            properties.remove(key);
        }
        save(properties);
    }

    /**
     * Writes an empty file rather than deleting it.
     */
    public synchronized void clear() {
        save(new Properties());
    }

    private void save(Properties properties) {
        // store is given no header comment, but it still writes its timestamp line.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (Exception e) {
            AppLog.errorThrowable("UserPrefs", e);
        }
    }
}
