/*
 * Tests choosing an article's cover end to end, through CoverImageSelectActivity, the image
 * picker's crop screen, the draft store and publishing. The editor starts the chooser, and the
 * chooser starts the cropper. Robolectric does not pass results between activities, so each result
 * is handed back by hand with receiveResult, in the same order the app would deliver them. Native
 * graphics mode is on so the cut bitmap really has pixels and a size to decode. The same file is
 * then checked in the local draft and, after publishing, as the picture the stub server stores.
 */
package com.pririto.custom.article;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ui.ImageCropActivity;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.album.ListViews;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** Choosing an article's cover: one of its pictures, cut to 750 x 375 (CoverImageSelectActivity and the cropper). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverImageSelectTest {

    @Test
    public void aPictureOfTheArticleIsCutIntoTheCover() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // Two photos are prepared and added to a new article, so the chooser should offer exactly
        // these two.
        ArrayList<String> photos = ArticleEditActivityTest.photos(t, 2);
        ArticleEditActivity editor = ArticleEditActivityTest.newArticle();
        ArticleEditActivityTest.addPhotos(editor, photos);

        RecyclerView sections = editor.findViewById(R.id.recycler_view);
        ListViews.scrollTo(sections, "");
        sections.findViewById(R.id.img_article_cover_change).performClick();
        Intent chooserIntent = ListViews.nextScreen();
        CoverImageSelectActivity chooser = Robolectric.buildActivity(CoverImageSelectActivity.class, chooserIntent).setup().get();
        RecyclerView images = chooser.findViewById(R.id.layout_images);
        ListViews.scrollTo(images, "");
        assertEquals(2, images.getAdapter().getItemCount());
        // Picks the second picture, which is why the cover's original path is compared with
        // photos.get(1) below.
        images.getChildAt(1).findViewById(R.id.item_main).performClick();

        Intent cropIntent = ListViews.nextScreen();
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        TextView done = TestUsers.findText(crop.getWindow().getDecorView(), "完成");
        done.performClick();
        // Hands the crop screen's result back to the chooser, which then finishes with the cut
        // picture as its own result.
        shadowOf(chooser).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        CoverImageSelectActivity.ImageMode cover = shadowOf(chooser).getResultIntent().getParcelableExtra(CoverImageSelectActivity.SELECTED_DATA_KEY);
        assertEquals(photos.get(1), cover.originalPath);
        // Bounds-only decoding reads the width and height without loading pixels; the same options
        // object is reused for the uploaded bytes.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.filePath, size);
        // The cut cover is 750 by 375, twice as wide as it is high.
        assertEquals(750, size.outWidth);
        assertEquals(375, size.outHeight);

        // the editor keeps the new cover in the article's draft
        shadowOf(editor).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        boolean kept = false;
        // All drafts in the local database are searched, since other tests may have left drafts;
        // any one holding the cut file counts.
        for (DraftModel draft : ((BApp) RuntimeEnvironment.getApplication()).getDaoSession().getArticleDraftDao().loadAll()) {
            kept |= cover.filePath.equals(draft.getCoverPicLocal());
        }
        assertTrue(kept);

        // published, the work's cover is the cut picture uploaded to the store
        ArticleEditActivityTest.typeTitle(editor, "封面" + t);
        editor.findViewById(R.id.btn_titlebar_next).performClick();
        // A started screen is the sign that publishing finished.
        waitUntil("published", () -> ListViews.nextScreen() != null);
        String coverUrl = null;
        // Looks up the published work by its unique title among the user's works on the stub
        // server; if several matched, the last one would win.
        for (Map<String, Object> w : WorksRoutes.worksOf(user.id)) {
            if (("封面" + t).equals(w.get("title"))) {
                coverUrl = String.valueOf(w.get("coverpic"));
            }
        }
        // Downloads the stored cover from the stub server, so its size is checked on what was
        // uploaded rather than on the local file.
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(coverUrl).build()).execute().body().bytes();
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(750, size.outWidth);
        assertEquals(375, size.outHeight);
    }
}
