/*
 * Checks how the music album upload token held in UploadTokenManager.musicToken is cached. Two
 * uploads share one token object, and shortening its expiry forces a new key id on the next
 * upload. A token with a changed secret is refused by the stub object store, and signing out
 * clears the field.
 */
package com.pririto.custom.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.define.OssToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.UploadRoutes;

/**
 * The upload token of a kind is fetched once and kept until it expires or the user signs out; the object store
 * refuses another signer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTokenManagerTest {

    @Test
    public void tokenIsKeptUntilItExpiresAndAForgedSignatureIsRefused() throws Exception {
        UploadServiceTest.signIn();
        Context context = RuntimeEnvironment.getApplication();
        String path = UploadServiceTest.photo(Color.RED, Color.BLUE).getAbsolutePath();
        String workNo = "AM" + System.nanoTime();

        assertTrue(UploadTokenManager.uploadImage(context, path, workNo, "musicalbum", "work_photo").isSuccess());
        OssToken token = UploadTokenManager.musicToken;
        assertTrue(UploadTokenManager.uploadImage(context, path, workNo, "musicalbum", "work_photo").isSuccess());
        // assertSame, not equals: the second upload must reuse the very object the first one
        // cached.
        assertSame(token, UploadTokenManager.musicToken);

        // past its time (less than five minutes left counts as expired) a new one is asked for
        token.expireTime = System.currentTimeMillis() / 1000 + 60;
        // expireTime is in seconds, so now plus 60 leaves one minute, inside the five-minute
        // margin.
        assertTrue(UploadTokenManager.uploadImage(context, path, workNo, "musicalbum", "work_photo").isSuccess());
        assertNotEquals(token.getAccessKeyId(), UploadTokenManager.musicToken.getAccessKeyId());

        // the same key id with another secret: the store answers 403 and keeps nothing
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("accesskeyid", token.getAccessKeyId());
        fields.put("accesskeysecret", "not-the-secret");
        fields.put("securitytoken", token.getSecurityToken());
        fields.put("endpoint", token.getEndpoint());
        fields.put("bucket", token.getBucket());
        fields.put("keyprefix", token.getKeyPrefix());
        // The forged token goes through JSON, so it is built the way a server reply would be, with
        // only the secret changed.
        OssToken forged = new Gson().fromJson(new Gson().toJson(fields), OssToken.class);
        // An hour of validity keeps expiry out of the way, so only the bad signature can cause the
        // refusal.
        forged.expireTime = System.currentTimeMillis() / 1000 + 3600;
        UploadHelper.ImageBean image = new UploadHelper.ImageBean(path);
        BaseResult result = UploadHelper.uploadImageBean(context, forged, image);
        assertFalse(result.isSuccess());
        // A refused upload leaves the image without an object key.
        assertNull(image.ossKey);
        // The three stored uploads are the three earlier successful ones; the forged attempt added
        // none.
        assertTrue(UploadRoutes.uploadsOf(workNo).size() == 3);

        // signing out drops the account's tokens
        AccountManager.getInstance().logout();
        assertNull(UploadTokenManager.musicToken);
    }
}
