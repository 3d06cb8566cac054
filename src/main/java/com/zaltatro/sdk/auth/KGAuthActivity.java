/*
 * Receives the auth result, stores it through AuthManager if it parses, and finishes at once. A
 * missing or unparsable result changes nothing.
 */
package com.zaltatro.sdk.auth;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 返回Activity
 */
public class KGAuthActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("mini_sdk_result");
        AuthEntity entity = AuthUtils.parseToken(result);
        if (entity != null) {
            AuthManager.getInstance().setAuthEntity(entity);
        }
        finish();
    }
}
