/*
 * Tests that a product's reviews page lists only that product's reviews. review appends raw review
 * maps to the shop stub server's comment list, each tagged with a prodid. The test seeds reviews
 * for two products, opens the page for one of them and checks which rows appear. Screens are
 * closed after each test.
 */
package com.pririto.custom.activity;

import static org.junit.Assert.assertNull;

import com.pririto.custom.social.SocialTestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** A product's reviews, as other buyers left them on the shop's server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    private static void review(long prodId, String user, String content) {
        Map<String, Object> c = new LinkedHashMap<>();
        // nanoTime gives each review a distinct id.
        c.put("id", System.nanoTime());
        c.put("prodid", prodId);
        c.put("username", user);
        c.put("userface", "");
        c.put("goodsname", "实木相框 7寸");
        c.put("content", content);
        c.put("star", 5);
        c.put("created", "2024-05-01 10:00:00");
        c.put("images", new ArrayList<>());
        ShopRoutes.comments().add(c);
    }

    @Test
    public void productReviewsAreListed() throws Exception {
        // The stub server is started before any product or review is added to it.
        StubServer.startForApp();
        ShopRoutes.Product frame = ShopRoutes.addProduct("评价用相框" + System.nanoTime(), "frame", 0, "7寸", 39.0);
        ShopRoutes.Product other = ShopRoutes.addProduct("别的相框" + System.nanoTime(), "frame", 0, "7寸", 39.0);
        review(frame.id, "小王", "做工很好，包装结实");
        review(frame.id, "阿梅", "颜色和图片一样");
        // This review belongs to the other product and must not show on the page.
        review(other.id, "老李", "别的商品的评价");

        CommentsActivity.start(SocialTestData.host(), frame.id, false);
        CommentsActivity page = SocialTestData.launchNext(CommentsActivity.class);
        SocialTestData.awaitRow(page, "做工很好，包装结实");
        SocialTestData.awaitRow(page, "颜色和图片一样");
        // The absence check runs after the awaited rows appear, so the list has loaded and a
        // missing row really means it was filtered out.
        assertNull(SocialTestData.findRow(page.getWindow().getDecorView(), "别的商品的评价"));
    }
}
