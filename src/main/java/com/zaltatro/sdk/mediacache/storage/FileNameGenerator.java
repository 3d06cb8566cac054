/*
 * Maps a url to a bare file name; ProxyCache implements it with an MD5-based name.
 */
package com.zaltatro.sdk.mediacache.storage;

/**
 * Names the cache file of an url (inside the cache directory).
 */
public interface FileNameGenerator {
    String generate(String url);
}
