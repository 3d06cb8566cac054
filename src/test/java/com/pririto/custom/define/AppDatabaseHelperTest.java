/*
 * Stores print jobs, each an App with its Asset photos, in AppDatabaseHelper and reads them back
 * by cart id, uuid and status. printJob builds a job whose photos differ by index, so a photo's
 * fields can be traced back to where it was written. The test goes through saving, re-saving for
 * the same cart, saving twice through insertApp, a status reset and the purge of finished jobs,
 * checking that photos always follow their job.
 */
package com.pririto.custom.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pririto.custom.util.MoneyFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The local print jobs: a cart's photos kept with their print settings until the upload is done. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    /**
     * Photo i gets print count i+2 and the date of day i+1, and only photo 1 is animated; each
     * photo starts with status 1.
     */
    private static App printJob(long cartId, String status, int photos) {
        App app = new App();
        app.setUuid(MoneyFormatter.newUuid());
        app.setAppid("order-" + cartId);
        app.setUserid("u1");
        app.setCartId(cartId);
        app.setProductType("default");
        app.setStatus(status);
        for (int i = 0; i < photos; i++) {
            Asset a = new Asset("/sdcard/DCIM/p" + i + ".jpg", "2024:01:0" + (i + 1), 4000, 3000, 0);
            a.setAppuuid(app.getUuid());
            a.setIndex(String.valueOf(i));
            a.setPrintNum(i + 2);
            a.setCropRect(10, 20, 3990, 2980);
            a.setDateStr("2024.01.0" + (i + 1));
            a.setAnimate(i == 1);
            a.status = 1;
            app.appImages.add(a);
        }
        return app;
    }

    @Test
    public void printJobsKeepTheirPhotosUntilFinished() {
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        App job = printJob(501, "3004", 2);
        db.addNewAsset(job);

        App stored = db.getAppByCartId(501);
        assertEquals(job.getUuid(), stored.getUuid());
        // The job was built with type "default" but reads back as "chongyin", so the helper maps
        // the type on saving or reading.
        assertEquals("chongyin", stored.getProductType());
        ArrayList<Asset> photos = db.getAssetsByCartId(501);
        assertEquals(2, photos.size());
        // The second photo, i = 1, must come back as p1.jpg with print count 3, date "2024.01.02"
        // and animated.
        Asset second = photos.get(1);
        assertEquals("/sdcard/DCIM/p1.jpg", second.file());
        assertEquals(3, second.getPrintNum());
        assertEquals(3990, second.getCropRectRight());
        assertEquals(4000, second.getSrcWidth());
        assertEquals("2024.01.02", second.getDateStr());
        assertTrue(second.isAnimate());

        // saved again for the same cart: replaced, not doubled
        db.addNewAsset(printJob(501, "3004", 3));
        assertEquals(3, db.getAssetsByCartId(501).size());

        // saved twice by insertApp (the order screen saves again when queueing failed): kept once, with its photos
        App retry = printJob(503, "3004", 2);
        assertTrue(db.insertApp(retry) > 0);
        assertTrue(db.insertApp(retry) > 0);
        assertEquals(retry.getUuid(), db.getAppByCartId(503).getUuid());
        assertEquals(2, db.getAssetsByCartId(503).size());

        // queued for upload, then an interrupted start: waiting jobs and photos go back to the start state
        App other = printJob(502, "3004", 1);
        db.addNewAsset(other);
        // Cart 501 is given status "3001" before the reset; the reset leaves it there and only
        // moves job 502, still at the status it was saved with.
        db.updateAppStatus(null, null, 501, "3001");
        db.resetStatuses("3008");
        assertEquals("3001", db.getAppByCartId(501).getStatus());
        assertEquals("3008", db.getAppByCartId(502).getStatus());
        // The reset also sets the waiting job's photo status to 0.
        assertEquals(0, db.getAssetsByCartId(502).get(0).status);

        // finished jobs (7) are purged with their photos
        db.updateAppStatus(other.getUuid(), other.getAppid(), 0, "7");
        db.purgeFinishedApps();
        assertNull(db.getAppByCartId(502));
        assertNull(db.getAssetsByApp(other.getUuid(), null));
        // Cart 501 keeps its three photos through the purge.
        assertEquals(3, db.getAssetsByCartId(501).size());
    }
}
