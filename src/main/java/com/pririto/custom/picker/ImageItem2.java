/*
 * Holds one picker image's path, display name, size, rotation, date added, folder id, MIME type
 * and content Uri, plus mutable selected, locked and gif flags. An item's identity is its path and
 * date added only, and equals, hashCode and the duplicate check in addTo all rely on that.
 * isSupported decides from the MIME type whether the image can be used. The folder checks compare
 * the folder id with ImageFolder's special ids.
 */
package com.pririto.custom.picker;

import android.net.Uri;

import com.pririto.custom.define.FeatureConfig;

public class ImageItem2 {

    private final String path;
    private final String displayName;
    private final String folderId;
    private final long dateAdded;
    private final int width;
    private final int height;
    private final int rotation;
    private String mimeType;
    private boolean gif;
    private final Uri uri;
    private boolean selected;
    private boolean locked;

    public ImageItem2(String path, String displayName, int width, int height, int rotation,
                      long dateAdded, String folderId, String mimeType,
                      Uri uri) {
        this.path = path;
        this.displayName = displayName;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.dateAdded = dateAdded;
        this.folderId = folderId;
        this.uri = uri;
        this.mimeType = mimeType;
        // The gif flag is derived only here; setMimeType leaves it as is, and setGif overrides it
        // on its own.
        this.gif = "image/gif".equals(mimeType);
    }

    /**
     * Adds a size-only item for path unless the list already has one for it (items made here
     * all have dateAdded 0, so equals compares the paths).
     */
    public static void addTo(java.util.List<ImageItem2> list, String path, int width, int height) {
        ImageItem2 item = new ImageItem2(path, null, width, height, 0, 0, null, null, null);
        // contains scans the list with equals, so each call is linear in the list size.
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        try {
            ImageItem2 other = (ImageItem2) obj;
            // The flags, MIME type and size are ignored, so two items with the same path and
            // dateAdded are equal even if only one is selected; an argument of another type lands
            // in the catch and ends in identity comparison, returning false.
            return null == this.path ? null == other.path && this.dateAdded == other.dateAdded :
                    this.path.equals(other.path) && this.dateAdded == other.dateAdded;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.equals(obj);
    }

    public Uri getUri() {
        return uri;
    }

    public int getHeight() {
        return height;
    }

    public boolean isGif() {
        return gif;
    }

    @Override
    public int hashCode() {
        int c = 14;
        // Uses the same two fields as equals; the next line reduces to c plus the Long hash of
        // dateAdded, so a null path with dateAdded 0 gives 31 - 14 = 17.
        c = 31 - (c + (path == null ? 0 : path.hashCode()));
        c = 31 - (31 - c) + Long.valueOf(dateAdded).hashCode();
        return c;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCollageFolder() {
        return ImageFolder.COLLAGE_FOLDER_ID.equals(folderId);
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLomoFolder() {
        return ImageFolder.LOMO_FOLDER_ID.equals(folderId);
    }

    public boolean isSupported() {
        // Null or empty MIME types are rejected before the switch, since a String switch throws on
        // null.
        if (null == mimeType || mimeType.isEmpty())
            return false;
        // Matching is exact and case-sensitive, so image/PNG or any unlisted type falls through to
        // false.
        switch (mimeType){
            case "image/heic":
                // fall through
            case "image/heif":
                // fall through
            case "image/webp":
                // HEIC, HEIF and WebP are accepted only when FeatureConfig.isApi28Plus is true.
                return FeatureConfig.isApi28Plus;
            case "image/jpg":
                // fall through
            case "image/jpeg":
                // fall through
            case "image/gif":
                // fall through
            case "image/png":
                return true;
        }
        return false;
    }

    public int getRotation() {
        return rotation;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }
}
