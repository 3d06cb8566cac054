/*
 * Test-side helpers for the web screens. They find a screen's WebView and its kdcy bridge object
 * through Robolectric's WebView shadow, read the URL the WebView was last told to load, and build
 * js2app command lists. They also pick out the showing dialog fragment or the next started screen,
 * climb to a list row and post forms to the stub server. Tests combine them:
 * bridge(...).js2app(cmd(...)) acts as the page, then dialog, loadedUrl or nextScreen shows the
 * result.
 */
package com.pririto.custom.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pririto.custom.common.WebViewHelper;

/**
 * Helpers of the web screen tests. A WebView loads nothing here, so a test acts as the page: it calls the
 * bridge object the screen registered as "kdcy" (addJavascriptInterface) the way the page's script does.
 */
final class WebPages {
    private WebPages() {
    }

    /** The screen's WebView (the first in its window). */
    static WebView webView(Activity activity) {
        // Searches from the decor view, so views outside the content area count too; the assert
        // fails the test when there is no WebView.
        WebView web = find(activity.getWindow().getDecorView());
        assertNotNull("no WebView on " + activity, web);
        return web;
    }

    /**
     * Depth-first in child order: the first WebView met is returned, nested ones included.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen the app started (system requests such as permission prompts passed over), or null. */
    static android.content.Intent nextScreen() {
        // Pulls started intents until one names a component; intents without one are passed over,
        // and a null from TestUsers.nextStarted ends the search.
        for (android.content.Intent i = com.pririto.custom.account.TestUsers.nextStarted(); i != null;
                i = com.pririto.custom.account.TestUsers.nextStarted()) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** The dialog fragment the screen shows now, or null. */
    static androidx.fragment.app.DialogFragment dialog(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A dialog fragment whose getDialog is null is skipped; among those with a dialog, the
            // first in the fragment manager's list wins.
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                return (androidx.fragment.app.DialogFragment) f;
            }
        }
        return null;
    }

    /** The list row (the RecyclerView's child) that holds this view. */
    static View rowOf(View view) {
        // The view must lie inside a RecyclerView; the walk stops at the ancestor whose parent is
        // the list.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A form POST to the server stand-in as another client would send it; the answer's text. */
    static String post(String path, String... fields) throws java.io.IOException {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        // Fields go in name, value pairs; an odd last name has no value and is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(stubserver.StubServer.startForApp().baseUrl + path)
                .post(form.build()).build();
        // try-with-resources closes the response once its body has been read as text.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The page's JS bridge (window.kdcy). */
    static WebViewHelper bridge(Activity activity) {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, so
        // this gets back the one the screen registered under kdcy; the cast requires it to be a
        // WebViewHelper.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("kdcy");
        assertNotNull("no kdcy bridge", bridge);
        return (WebViewHelper) bridge;
    }

    /** The URL the page was last told to load. */
    static String loadedUrl(Activity activity) {
        // getLastLoadedUrl holds whatever loadUrl was last given, javascript: URLs included.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** A command list as the page hands it to kdcy.js2app: one command with its params (name, value, ...). */
    static String cmd(String command, String... params) {
        java.util.List<java.util.Map<String, String>> list = new java.util.ArrayList<>();
        // Example: cmd("share", "url", u) gives
        // [{"command":"share","params":[{"n":"url","v":u}]}]; LinkedHashMap keeps that key order,
        // and an odd last param is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
            p.put("n", params[i]);
            p.put("v", params[i + 1]);
            list.add(p);
        }
        java.util.Map<String, Object> c = new java.util.LinkedHashMap<>();
        c.put("command", command);
        c.put("params", list);
        return new com.google.gson.Gson().toJson(java.util.Collections.singletonList(c));
    }
}
