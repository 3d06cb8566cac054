/*
 * Sets up cart items and orders for tests by posting the JSON bodies the app sends straight to the
 * stub server over HTTP, without going through any screen. Both calls go through post, which fails
 * the test on any answer without a zero result.
 */
package com.pririto.custom.order;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ShopRoutes;
import stubserver.StubServer;

/** Orders a test places for itself through the server stand-in's makeorder (as the order preview would). */
public final class TestOrders {
    private TestOrders() {
    }

    /** Puts a product in the user's cart as the product page does (addtocart). */
    public static void addToCart(String userId, ShopRoutes.Product product, int sku, int number) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userid", userId);
        body.addProperty("productid", product.id);
        // pvmap pairs 1 with the chosen SKU's value id; sku is an index into product.skus.
        body.addProperty("pvmap", "1:" + product.skus.get(sku).valueId);
        body.addProperty("number", number);
        post("api/service/addtocart", body);
    }

    public static ShopRoutes.Order place(String userId, ShopRoutes.Product product, int number, int addressId) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userid", userId);
        body.addProperty("productid", product.id);
        // Always orders the product's first SKU.
        body.addProperty("pvmap", "1:" + product.skus.get(0).valueId);
        body.addProperty("number", number);
        body.addProperty("addressid", addressId);
        post("api/service/makeorder", body);
        // Returns the first order in the user's list, so it relies on the newest order being
        // listed first.
        return ShopRoutes.orders(userId).get(0);
    }

    private static void post(String path, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(StubServer.startForApp().baseUrl + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // The call runs synchronously, and try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String answer = response.body().string();
            // Success is matched as the literal text "result":0 with no spaces, so a body
            // formatted any other way also fails.
            if (!answer.contains("\"result\":0")) {
                throw new AssertionError(path + " refused: " + answer);
            }
        }
    }
}
