/*
 * A Robolectric test that posts photos for a cart line to the stub server the same way the app's
 * upload does, then opens the photo grid for that line. It taps the second photo and checks the
 * viewer's position title and its save button. It then polls the public Pictures folder for the
 * saved copy. The two uploaded byte arrays differ in length, so the saved file can be told apart
 * by its size and then compared byte for byte.
 */
package com.pririto.custom.album;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.AccountRoutes;
import stubserver.StubServer;

/** The photos uploaded for an order line (ImageGridActivity from the cart) and saving one to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotosTest {

    /** What the app's upload of the order line's photos put on the server. */
    private static void uploadOrderPhoto(AccountRoutes.UserRec user, long cartId, int number, byte[] jpeg) throws Exception {
        // Multipart form that mirrors the app's upload fields: the user, order key 0, the cart
        // line as sub-order key, the photo's position number, and the JPEG bytes as file part
        // p<number>.jpg.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userid", user.id)
                .addFormDataPart("orderkey", "0")
                .addFormDataPart("suborderkey", String.valueOf(cartId))
                .addFormDataPart("number", String.valueOf(number))
                .addFormDataPart("image", "p" + number + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg))
                .build();
        // Sent synchronously; the response is closed only to release the connection, and its body
        // is not checked.
        new OkHttpClient().newCall(new Request.Builder().url(StubServer.startForApp().baseUrl + "api/service/uploadorderphoto")
                .post(body).build()).execute().close();
    }

    @Test
    public void uploadedPhotosAreShownAndOneIsSavedToTheGallery() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // The + 1 keeps the cart id in the range 1 to 1000000, so it is never 0.
        long cartId = System.nanoTime() % 1000000 + 1;
        // Both arrays start with the JPEG start-of-image bytes FF D8; their lengths, 5 and 6, are
        // what later identifies the saved file.
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, 7};
        uploadOrderPhoto(user, cartId, 1, first);
        uploadOrderPhoto(user, cartId, 2, second);
        // A photo on the neighbouring cart line, which must not appear in this line's grid, so the
        // count stays at 2.
        uploadOrderPhoto(user, cartId + 1, 1, new byte[]{9});

        // the cart's "uploaded photos" entry (CartFragment)
        ImageGridActivity.start(SocialTestData.host(), cartId);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, ListViews.nextScreen()).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView);
        // The grid loads asynchronously; exactly 2 also proves the neighbouring line's photo was
        // left out.
        waitUntil("photos", () -> gridView.getAdapter().getCount() == 2);

        // Position 1 is the second photo; no item view is passed.
        gridView.performItemClick(null, 1, 1);
        Intent viewer = ListViews.nextScreen();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, viewer).setup().get();
        // The title reads position over total, so the second of two photos shows 2/2.
        assertEquals("2/2", ((android.widget.TextView) detail.findViewById(R.id.tv_titlebar_title)).getText().toString());
        View save = detail.findViewById(R.id.btn_modify);
        // The save button must be visible in this viewer before it is tapped.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        // Saved photos are looked for in the liuying folder under the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "liuying");
        File[] saved = new File[1];
        waitUntil("saved file", () -> {
            File[] files = album.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only a 6-byte file counts, which is the second photo's size; the first
                    // photo's 5 bytes would not match.
                    if (f.length() == second.length) {
                        saved[0] = f;
                    }
                }
            }
            return saved[0] != null;
        });
        assertNotNull(saved[0]);
        // The saved file must hold exactly the second photo's bytes.
        assertArrayEquals(second, Files.readAllBytes(saved[0].toPath()));
    }
}
