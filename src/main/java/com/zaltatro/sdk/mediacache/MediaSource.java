/*
 * Contract for a byte store that is opened, read at offsets, appended to in chunks and closed, and
 * that reports its length and whether it is complete.
 */
package com.zaltatro.sdk.mediacache;

public interface MediaSource {

    void open() throws ProxyCacheException;
    void close() throws ProxyCacheException;

    long length() throws ProxyCacheException;

    int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

    void writeChunk(byte[] chunk, int length) throws ProxyCacheException;

    boolean isCompleted();

}
