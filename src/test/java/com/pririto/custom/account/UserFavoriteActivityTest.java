/*
 * Tests that the user's favourites screens list what the user has stowed on the stub server. Each
 * test signs in, creates and stows items for that user, then calls the app's own launcher. The
 * launcher only records an intent, so it must run before nextStarted hands that intent to
 * Robolectric to build the activity. The list then fills in from the server, and the test polls
 * the rendered view tree until the stowed title appears.
 */
package com.pririto.custom.account;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;

import android.view.View;

import com.pririto.custom.activity.FavoriteActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;

@RunWith(RobolectricTestRunner.class)
public class UserFavoriteActivityTest {

    /** The drawer's "我的收藏": the community works the user stowed, newest first. */
    @Test
    public void listsTheStowedWorks() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // A second account is registered so that the stowed work belongs to someone other than the
        // signed-in user.
        AccountRoutes.UserRec author = AccountRoutes.register(TestUsers.newTel(), "pw123456", "摄影师");
        Map<String, Object> work = new LinkedHashMap<>();
        // nanoTime makes the work number differ from those of other published works.
        work.put("workno", "FAV" + System.nanoTime());
        work.put("title", "海边日落");
        work.put("userid", author.id);
        // The published record is read back as a map, and its workid is converted through Number
        // so any numeric type the server stores is accepted.
        long workId = ((Number) SocialRoutes.publish(work).get("workid")).longValue();
        // what the stow button of the works page leaves on the server
        AccountRoutes.setStow(user.id, "work", workId, true);

        UserFavoriteActivity.launch(TestUsers.host());
        // setup drives the activity through create, start and resume, but the list is filled from
        // the server later, so the check below polls rather than asserting at once.
        UserFavoriteActivity activity = Robolectric.buildActivity(UserFavoriteActivity.class, TestUsers.nextStarted()).setup().get();
        View root = activity.getWindow().getDecorView();
        waitUntil("stowed work listed", () -> texts(root).contains("海边日落"));
    }

    /** 我的收藏's second tab: the topics (专题) the user stowed, with what the topic pages' owner tells of them. */
    @Test
    public void listsTheStowedTopics() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // the topic pages are kept outside the app's areas: their title and link as the server knows them
        AccountRoutes.stowItems("spec", id -> {
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("title", "旅行照片书专题" + id);
            topic.put("url", "http://127.0.0.1/topic/" + id);
            topic.put("type", "spec");
            return topic;
        });
        // Stowing id 77 makes the factory produce the title "旅行照片书专题77", which the wait below
        // looks for.
        AccountRoutes.setStow(user.id, "spec", 77, true);

        FavoriteActivity.startFavorite(TestUsers.host());
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, TestUsers.nextStarted()).setup().get();
        // gonglue_layout is the second tab. The list starts on the first tab, so without this tap
        // the topic would never show.
        TestUsers.tap(activity.findViewById(R.id.gonglue_layout));
        View root = activity.getWindow().getDecorView();
        waitUntil("stowed topic listed", () -> texts(root).contains("旅行照片书专题77"));
    }
}
