/*
 * Holds fixed service URLs and a project name as public constants, inheriting from AdManager; init
 * accepts a Context but runs no code.
 */
package com.pririto.custom.define;

import android.content.Context;

public class AppConstants extends AdManager {

    public static final String BASE_URL = "https://www.app.example/";
    public static final String API_URL = "https://api.app.example/";
    public static final String API_URL_HTTP = "http://api.app.example/";
    public static final String LOG_URL = "https://log.app.example/";
    public static final String PROJECT_NAME = "YOUR_PROJECT_NAME";

    public static void init(Context context) {
    }

}
