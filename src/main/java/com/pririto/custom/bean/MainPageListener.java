/*
 * Callback interface through which a MainPageModel is handed to a listener.
 */
package com.pririto.custom.bean;

import com.pririto.custom.main.MainPageModel;

public interface MainPageListener {
    void onMainPageModel(MainPageModel model);
}
