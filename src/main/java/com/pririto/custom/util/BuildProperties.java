/*
 * Reads the system partition's build.prop into a Properties table and exposes pass-through queries
 * over that table. getInstance builds a new instance on every call, so each call reads the file
 * again, and callers who want one read must keep the instance themselves. Any failure while
 * opening or parsing the file is printed and swallowed, which leaves an empty table, so queries
 * then return null, false or zero instead of throwing.
 */
package com.pririto.custom.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProperties {
    private final Properties properties;

    private BuildProperties() throws IOException {
        properties = new Properties();
        InputStream inputStream = null;
        try {
            // Environment.getRootDirectory is the system root directory, so the file read is
            // build.prop at the top of that partition.
            inputStream = new BufferedInputStream(
                    new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            properties.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when load fails part way through; a
            // close error is printed and ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }


    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }


    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }


    /**
     * The entry, key and value views of Properties are backed by the table, so changes made
     * through them alter this instance.
     */
    public Set<Map.Entry<Object, Object>> entries() {
        return properties.entrySet();
    }


    public String getProperty(String name) {
        return properties.getProperty(name);
    }


    /**
     * defaultValue is returned only when name is absent from the loaded table.
     */
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }


    public boolean isEmpty() {
        return properties.isEmpty();
    }


    public Set<Object> keys() {
        return properties.keySet();
    }


    public Enumeration<Object> keyEnumeration() {
        return properties.keys();
    }


    public int size() {
        return properties.size();
    }


    public Collection<Object> values() {
        return properties.values();
    }

}
