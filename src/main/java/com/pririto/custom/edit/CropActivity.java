/*
 * Crop screen whose message and click handlers are empty, so it reacts to neither.
 */
package com.pririto.custom.edit;

import android.os.Message;
import android.view.View;

import com.pririto.custom.bean.BaseActivity;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onMessage(Message message) {

    }

    @Override
    public void onClick(View v) {

    }

}
