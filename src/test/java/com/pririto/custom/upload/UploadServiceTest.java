/*
 * Tests the upload queue end to end on Robolectric with native graphics, so real JPEGs are encoded
 * and decoded. Shared helpers make a two-colour photo, sign in a fresh user, register a created
 * UploadService for binding, read an order's stored status and pick photos for an album work. The
 * tests check that album photos reach the stub object store. They check that an order print is
 * cropped and exported at its print size before its cart line is marked. They also check that a
 * signed-out user's photos are held back.
 */
package com.pririto.custom.upload;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.Asset;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.PickerActivityTest;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.social.SocialTestData;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.UploadRoutes;

/**
 * The upload queue (UploadService, shown by UploadingActivity): an album's new photos go to the object store; an
 * order's prints are cut to their crop, exported and sent as multipart uploads, then the order line is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadServiceTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    /** A 160x120 JPEG: left half left, right half right. */
    public static File photo(int left, int right) throws Exception {
        // The whole bitmap is first filled with the right colour, then the left 80 of its 160
        // columns are painted over, so x 0 to 79 hold the left colour.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, 80, 120, paint);
        // The nanosecond name keeps each call's file apart in the application's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A user signed in on the app after the one before signed out (the upload tokens of an account go with it). */
    public static AccountRoutes.UserRec signIn() throws Exception {
        // Signing out first drops any tokens fetched for an earlier account before the new user
        // signs in.
        AccountManager.getInstance().logout();
        return TestUsers.signIn();
    }

    /** The service as the system runs it, handed to whoever binds it. */
    public static void startService() {
        // The service is created but never started; what a binding activity gets is the binder
        // returned by its onBind.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UploadService.class),
                service.onBind(null));
    }

    static String status(String appId, long cartId) {
        // Returns null when no app row matches the app id and cart id, otherwise the row's status
        // text.
        App app = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getApp(null, appId, cartId);
        return app == null ? null : app.getStatus();
    }

    /** The newest count photos of the device picked on an album work's page ("add photos"); the upload screen opens. */
    static UploadingActivity addPhotos(String workNo, int count) throws Exception {
        TestPhotos.grantStorage();
        TestPhotos.add(count, 800, 600);
        PickerActivity.startAddPhotos(SocialTestData.host(), "musicalbum", workNo, 1, count, 1, 0, count, CustomSize.AlbumSize);
        PickerActivity picker = PickerActivityTest.open(TestUsers.nextStarted(), count);
        // Toggling indices 0 to count - 1 selects every photo just added.
        for (int i = 0; i < count; i++) {
            PickerActivityTest.toggle(picker, i);
        }
        Flow.tap(picker.findViewById(R.id.btn_titlebar_next));
        return SocialTestData.launchNext(UploadingActivity.class);
    }

    @Test
    public void albumPhotosGoToTheObjectStore() throws Exception {
        signIn();
        String workNo = "AM" + System.nanoTime();
        UploadingActivity page = addPhotos(workNo, 2);
        // Two uploads under the work number mean both photos arrived; the page then closes itself.
        waitUntil("uploaded", () -> UploadRoutes.uploadsOf(workNo).size() == 2);
        waitUntil("page closed", page::isFinishing);

        List<Map<String, Object>> photos = UploadRoutes.uploadsOf(workNo);
        assertEquals(2, photos.size());
        for (Map<String, Object> p : photos) {
            assertEquals("work_photo", p.get("flag"));
            byte[] stored = UploadRoutes.fileOf((String) p.get("key"));
            assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
        }
    }

    @Test
    public void orderPrintIsCutToItsCropAndTheLineChecked() throws Exception {
        AccountRoutes.UserRec me = signIn();
        ShopRoutes.CartItem line = new ShopRoutes.CartItem();
        // The remainder keeps the cart id below 100000000 while it still differs between runs.
        line.cartid = System.nanoTime() % 100000000L;
        line.photocount = 1;
        line.number = 1;
        ShopRoutes.cart(me.id).add(line);

        // a 6x4 print of the photo's left (red) half, as the print editor leaves it
        Asset print = new Asset(photo(Color.RED, Color.BLUE).getAbsolutePath(), 600, 400);
        print.setAssetuuid(MoneyFormatter.newUuid());
        print.setSrcWidth(160);
        print.setSrcHeight(120);
        print.setPrintLayout(0);
        // The crop from 0,0 to 80,60 is the top-left quarter of the 160x120 photo, wholly inside
        // the red half.
        print.setCropRect(0, 0, 80, 60);
        print.setPrintNum(2);
        App app = new App();
        app.setUserid(me.id);
        app.setProductType("photo");
        app.setCartId(line.cartid);
        app.setStatus("3004");
        print.setAppuuid(app.getUuid());
        app.appImages.add(print);
        AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertApp(app);
        // The service is registered before the upload screen opens, so that screen can bind to it.
        startService();

        UploadingActivity.start(SocialTestData.host(), "photo", line.cartid, false, true);
        SocialTestData.launchNext(UploadingActivity.class);
        // When the order's upload is done, the stored status has moved from 3004 to 3009 and the
        // stub cart line's uploadstatus is 2.
        waitUntil("uploaded", () -> "3009".equals(status("", line.cartid)));
        assertEquals(2, line.uploadstatus);

        List<Map<String, Object>> photos = UploadRoutes.uploadsOf("0");
        // Order prints are recorded under the key 0; the last entry is the one just sent, and it
        // must carry the cart id and the print count of 2.
        Map<String, Object> sent = photos.get(photos.size() - 1);
        assertEquals(String.valueOf(line.cartid), sent.get("suborderkey"));
        assertEquals("2", sent.get("number"));
        byte[] stored = UploadRoutes.fileOf((String) sent.get("key"));
        Bitmap exported = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(600, exported.getWidth());
        assertEquals(400, exported.getHeight());
        // The export is 600x400, so the centre pixel 300,200 lies in the middle of the cropped red
        // quarter. It must be strongly red and barely blue despite JPEG loss.
        int centre = exported.getPixel(300, 200);
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 200 && Color.blue(centre) < 60);
    }

    @Test
    public void photosOfASignedOutUserAreNotSent() throws Exception {
        signIn();
        // Signing in and then out leaves no session when the photos are picked.
        AccountManager.getInstance().logout();
        String workNo = "AM" + System.nanoTime();
        UploadingActivity page = addPhotos(workNo, 1);
        // The queued work's status becomes 3007 and the page shows its sign-in-again text, while
        // the stub receives nothing.
        waitUntil("refused", () -> "3007".equals(status(workNo, 0)));
        SocialTestData.awaitText(page, "请重新登录");
        assertTrue(UploadRoutes.uploadsOf(workNo).isEmpty());
    }
}
