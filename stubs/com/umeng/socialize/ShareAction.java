/*
 * Stand-in for Umeng share's share call (com.umeng.socialize.ShareAction; no registry serves the
 * Umeng SDK). share() hands the text, link or picture to the platform's own app with the system's
 * ACTION_SEND (SMS: an sms: message; MORE: the system chooser) and reports onStart, then onResult
 * once the app was opened, or onError when the app is missing or cannot take it. Files and
 * bitmaps go out through the app's FileProvider (authority: package name + ".fileprovider").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.web = min;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        try {
            if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
                throw new IllegalStateException(platform + " is not installed");
            }
            activity.startActivity(buildIntent());
            if (callback != null) callback.onResult(platform);
        } catch (ActivityNotFoundException | IllegalStateException | IOException | IllegalArgumentException e) {
            if (callback != null) callback.onError(platform, e);
        }
    }

    private Intent buildIntent() throws IOException {
        StringBuilder body = new StringBuilder();
        if (text != null) body.append(text);
        if (web != null) {
            if (body.length() > 0) body.append('\n');
            body.append(web.toShareText());
        }
        if (image != null && image.getUrl() != null) {
            if (body.length() > 0) body.append('\n');
            body.append(image.getUrl());
        }
        if (SHARE_MEDIA.SMS == platform) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", body.toString());
            return sms;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        Uri stream = image == null ? null : toUri(image);
        if (stream != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, stream);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        if (body.length() > 0) send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (SHARE_MEDIA.MORE == platform) {
            return Intent.createChooser(send, null);
        }
        send.setPackage(platform.getPackageName());
        return send;
    }

    /**
     * A content uri for a file or bitmap picture (a bitmap is written to the cache first); null for
     * a picture given by url, which travels in the text.
     */
    private Uri toUri(UMImage picture) throws IOException {
        File file = picture.getFile();
        Bitmap bitmap = picture.getBitmap();
        if (file == null && bitmap != null) {
            File dir = new File(activity.getCacheDir(), "umeng_share");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        if (file == null) return null;
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
