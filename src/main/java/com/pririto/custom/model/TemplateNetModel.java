/*
 * Holds one template as Gson fills it, with one plain getter per field and no logic. Several
 * fields are near-duplicates: name, title and tname; url, templateurl and previewurl; thumburl and
 * thumbnail. Each getter returns only its own field, with no fallback to the others, so the getter
 * for a key the response lacks returns null. Numeric fields stay 0 when their key is absent.
 */
package com.pririto.custom.model;

import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.product.ProductDetail;

import java.util.List;

/**
 * A template as the server lists it (gettemplates) or describes it (TemplateInfo): its ids and
 * names, the pictures and files to show and download, the print format, and the counts a picker
 * needs. Field names follow the JSON keys that Gson maps.
 */
public class TemplateNetModel implements ApiBean {
    private String id;
    private String code;
    private String name;
    private String title;
    private String templateno;
    private String tname;
    private String url;
    private String templateurl;
    private String previewurl;
    private String thumburl;
    private String thumbnail;
    private String downloadurl;
    private int version;
    private String sku;
    private String size;
    private String color;
    private String material;
    private String orientation;
    private String text;
    private int width;
    private int height;
    private long updatetime;
    private long filesize;
    private int pagecount;
    private int photocount;
    private String counttext;
    private int selectedpage;
    /**
     * Null when the JSON has no customprops key. getCustomProps returns this same list object.
     */
    private List<ProductDetail.CustomProp> customprops;

    /**
     * Used by Gson; every field keeps its default until the JSON sets it.
     */
    public TemplateNetModel() {
    }

    /**
     * A template kept in a local cache: its code, name, thumbnail and the height and width of its
     * ratio, in that order.
     */
    public TemplateNetModel(String code, String templateName, String thumbUrl, int height, int width) {
        // Only these five fields are set. The id, name, title and every url stay null, so for
        // example getName or getTemplateUrl on a cached template returns null.
        this.code = code;
        this.tname = templateName;
        this.thumburl = thumbUrl;
        this.height = height;
        this.width = width;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same as getTitle.
     */
    public String getTemplateTitle() {
        return title;
    }

    public String getTemplateNo() {
        return templateno;
    }

    public String getTemplateName() {
        return tname;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplateUrl() {
        return templateurl;
    }

    public String getPreviewUrl() {
        return previewurl;
    }

    public String getThumbUrl() {
        return thumburl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDownloadUrl() {
        return downloadurl;
    }

    public int getVersion() {
        return version;
    }

    public String getSku() {
        return sku;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getMaterial() {
        return material;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getUpdateTime() {
        return updatetime;
    }

    public long getFileSize() {
        return filesize;
    }

    public int getPageCount() {
        return pagecount;
    }

    public int getPhotoCount() {
        return photocount;
    }

    /**
     * Text the server gives for the count line of a list entry; empty when the app builds it.
     */
    public String getCountText() {
        return counttext;
    }

    public int getSelectedPage() {
        return selectedpage;
    }

    public List<ProductDetail.CustomProp> getCustomProps() {
        return customprops;
    }
}
