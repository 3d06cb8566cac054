/*
 * Defines two URI scheme prefixes, a shared static counter, and an immutable entry that groups an
 * asset's URI with its paper model, pixel size and title.
 */
package com.pririto.custom.edit;

import androidx.annotation.NonNull;

import com.pririto.custom.edit.model.PaperModel;

public  class EditAssetConstants {
    public static final String VIDEO_ASSET_SCHEME = "video_asset://";
    public static final String EDIT_ASSET_SCHEME = "edit_asset://";
    public static int assetCounter;
    public static class EditAssetEntry {
        public final String uri;
        public final PaperModel paper;
        public final int width;
        public final int height;
        public final String title;

        /**
         * Only uri is marked non-null; paper, title and the two sizes are stored as given, with no
         * checks.
         */
        public EditAssetEntry(@NonNull String uri, PaperModel paper, int width, int height, String title) {
            this.uri = uri;
            this.paper = paper;
            this.width = width;
            this.height = height;
            this.title = title;
        }
    }
}
