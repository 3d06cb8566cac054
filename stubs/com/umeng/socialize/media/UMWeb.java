/*
 * Stand-in for Umeng share's web link (com.umeng.socialize.media.UMWeb; no registry serves it).
 */
package com.umeng.socialize.media;

public class UMWeb {
    final String url;
    String title;
    String description;
    UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * The text a plain share carries: title, description and link, one a line.
     */
    public String toShareText() {
        StringBuilder text = new StringBuilder();
        if (title != null && !title.isEmpty()) text.append(title).append('\n');
        if (description != null && !description.isEmpty()) text.append(description).append('\n');
        if (url != null) text.append(url);
        return text.toString().trim();
    }
}
