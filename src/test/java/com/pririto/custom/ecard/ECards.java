/*
 * Helpers for the e-card tests: they create users whose server card holds chosen fields, read a
 * user's card back, and draw solid-colour PNGs. Fields are given as flag/value pairs and are
 * merged into the card's "contentlist" on the server, as if saved from another phone.
 * signedInWithCard also signs the user in on the app, while other only registers a second account.
 */
package com.pririto.custom.ecard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pririto.custom.account.TestUsers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.EcardRoutes;
import stubserver.WorksRoutes;

/** Helpers of the e-card tests: users with their e-card on the server, and a picture. */
final class ECards {
    private ECards() {
    }

    /** A user signed in on the app, whose card (made by the server) holds these fields (name, company, ...). */
    static AccountRoutes.UserRec signedInWithCard(String... fields) throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        fill(me, fields);
        return me;
    }

    /** Another user of the server with a card of these fields. */
    static AccountRoutes.UserRec other(String nickname, String... fields) {
        // Each call registers a new phone number with a fixed password, so repeated calls make
        // separate accounts.
        AccountRoutes.UserRec u = AccountRoutes.register(TestUsers.newTel(), "secret12", nickname);
        fill(u, fields);
        return u;
    }

    /** The fields as saved on another phone: stored in the card's content list. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fill(AccountRoutes.UserRec u, String... fields) {
        Map<String, Object> card = EcardRoutes.userCard(u.id);
        // The list is copied so the card map read from the server is not edited in place.
        List<Map<String, Object>> content = new ArrayList<>((List<Map<String, Object>>) card.get("contentlist"));
        // Pairs are read two at a time and a trailing unpaired flag is skipped; fill(u, "name",
        // "A", "company", "B") sets two entries.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            String flag = fields[i];
            // Any entry with the same flag is removed first, so each flag appears once; the new
            // entry goes to the end of the list.
            content.removeIf(c -> flag.equals(c.get("flag")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("flag", flag);
            item.put("value", fields[i + 1]);
            content.add(item);
        }
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("contentlist", content);
        // Only "contentlist" is sent, so the card's other fields are left as the server made them.
        WorksRoutes.update((String) card.get("workno"), change);
        return WorksRoutes.workOf((String) card.get("workno"));
    }

    static Map<String, Object> card(AccountRoutes.UserRec u) {
        return EcardRoutes.userCard(u.id);
    }

    static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int red() {
        return Color.RED;
    }
}
