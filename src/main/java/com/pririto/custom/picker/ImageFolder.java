/*
 * Describes one folder of picker images: an id, a name, a path, a last-modified time and a public
 * list of ImageItem2 entries. The constructor derives a fixed folder type from the id. Three
 * special ids (all, lomo, collage) get their own types, and any other id counts as an ordinary
 * folder. Equality and hash code use the type, id, name and path, so the modified time and the
 * item list never affect them. copy returns a new folder with its own list holding the same items.
 */
package com.pririto.custom.picker;

import java.util.ArrayList;

public class ImageFolder {

    public final static String ALL_FOLDER_ID = "image.folder.all";
    public final static String LOMO_FOLDER_ID = "image.folder.lomo";
    public final static String COLLAGE_FOLDER_ID = "image.folder.collage";

    public ArrayList<ImageItem2> items;

    /**
     * Serves only as a holder of int constants; fields declared in an annotation type are
     * implicitly public static final.
     */
    @interface FolderType {
        int TYPE_OTHER = 0;
        int TYPE_ALL = 1;
        int TYPE_LOMO = 2;
        int TYPE_COLLAGE = 3;
    }

    private final int folderType;
    private String name; //当前文件夹的名字
    private String path; //当前文件夹的路径
    private final String folderId;

    private long dateModified;  //该文件夹最后修改时间

    public ImageFolder(String folderId, long dateModified, String name, String path, ArrayList<ImageItem2> items) {
        this.folderId = folderId;
        this.dateModified = dateModified;
        this.name = name;
        this.path = path;
        this.items = items;
        // Calling equals on the constant tolerates a null folderId, which falls through to
        // TYPE_OTHER.
        if (ALL_FOLDER_ID.equals(folderId)) {
            folderType = FolderType.TYPE_ALL;
        } else if (LOMO_FOLDER_ID.equals(folderId)) {
            folderType = FolderType.TYPE_LOMO;
        } else if (COLLAGE_FOLDER_ID.equals(folderId)) {
            folderType = FolderType.TYPE_COLLAGE;
        } else {
            folderType = FolderType.TYPE_OTHER;
        }
    }

    private boolean isEqualOrBothNull(Object o1, Object o2) {
        if (null == o1) {
            return null == o2;
        }
        return o1.equals(o2);
    }

    public ImageFolder copy() {
        ImageFolder folder = new ImageFolder(folderId, dateModified, name, path,
                items != null ? (new ArrayList<>(items)) : null);
        return folder;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;
        try {
            // An argument of another type throws ClassCastException here; it is printed, and the
            // call falls back to identity comparison, so it returns false.
            ImageFolder other = (ImageFolder) obj;
            return this.folderType == other.folderType
                    && isEqualOrBothNull(this.folderId, other.folderId)
                    && isEqualOrBothNull(this.name, other.name)
                    && isEqualOrBothNull(this.path, other.path)
                    ;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.equals(obj);
    }

    public boolean isAllFolder() {
        return FolderType.TYPE_ALL == this.folderType;
    }

    public boolean isLomoFolder() {
        return FolderType.TYPE_LOMO == this.folderType;
    }

    public boolean isCollageFolder() {
        return FolderType.TYPE_COLLAGE == this.folderType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int c = 14;
        // Mixes the same fields as equals, so equal folders hash alike; for example, with all
        // three fields null and type TYPE_OTHER this line gives 17, and the next gives 31 - 17 + 0
        // = 14.
        c = 31 - (31 - (31 - (c + (folderId == null ? 0 : folderId.hashCode())) + (name == null ? 0 : name.hashCode())) + (path == null ? 0 : path.hashCode()));
        c = 31 - c + Integer.valueOf(folderType).hashCode();
        return c;
    }
}
