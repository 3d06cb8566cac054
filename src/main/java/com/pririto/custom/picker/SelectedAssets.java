/*
 * Keeps one shared list of selected Assets. The instance is created lazily by a synchronized
 * getInstance, so concurrent first calls still make only one. getSelected hands out the live list
 * itself, not a copy.
 */
package com.pririto.custom.picker;

import com.pririto.custom.define.Asset;

import java.util.ArrayList;

public class SelectedAssets {
    final ArrayList<Asset> selected = new ArrayList<>();
    private static SelectedAssets instance;

    private SelectedAssets() {
    }

    public static synchronized SelectedAssets getInstance() {
        if (null == instance) {
            instance = new SelectedAssets();
        }
        return instance;
    }

    public void clearSelected() {
        selected.clear();
    }

    public ArrayList<Asset> getSelected() {
        return selected;
    }

    public void replaceSelected(ArrayList<Asset> assets) {
        // If the held list itself were passed, clearing it first would leave nothing for addAll to
        // copy.
        if (assets == this.selected)
            return;
        this.selected.clear();
        if (null != assets)
            this.selected.addAll(assets);
    }

}
