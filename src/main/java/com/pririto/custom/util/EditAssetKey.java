/*
 * Identifies an edit asset for Glide's memory and disk caches. An entry without a paper is
 * identified by its uri alone, and an entry with a paper by the paper's updateTime and uuid, so a
 * changed updateTime gives a new key and forces a fresh render. updateDiskCacheKey and equals
 * follow this same split.
 */
package com.pririto.custom.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.pririto.custom.edit.EditAssetConstants;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EditAssetKey implements Key {
    private final EditAssetConstants.EditAssetEntry source;

    public EditAssetKey(EditAssetConstants.EditAssetEntry source){
        this.source = source;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        if (source != null) {
            if (source.paper == null) {
                messageDigest.update(source.uri.getBytes(StandardCharsets.UTF_8));
                return;
            }
            // updateTime fills the first 8 of the 64 bytes, and the whole array, trailing bytes
            // included, goes into the digest; changing the buffer size would change every existing
            // disk key.
            messageDigest.update(ByteBuffer.allocate(64).putLong(source.paper.updateTime).array());
            messageDigest.update(source.paper.getUuid().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }
        if (o instanceof EditAssetKey){
            EditAssetKey that = (EditAssetKey)o;


            // Two null sources match. An entry with a paper never equals one without, and uri is
            // not compared when both entries have papers.
            if (source == null && that.source == null){
                return true;
            }
            if (source != null && that.source !=null){
                if (source.paper == null && that.source.paper == null){
                    return source.uri.equals(that.source.uri);
                }
                if (source.paper !=null && that.source.paper != null){
                    return source.paper.updateTime == that.source.paper.updateTime
                            && source.paper.getUuid().equals(that.source.paper.getUuid());
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return source == null ? 0 : source.paper == null ? source.uri.hashCode() :source.uri.hashCode() + Long.valueOf(source.paper.updateTime).hashCode() + source.paper.getUuid().hashCode();
    }
}
