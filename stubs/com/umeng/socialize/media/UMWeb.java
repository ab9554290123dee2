package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's web page to share: url, thumbnail, title and description.
 */
public class UMWeb {
    public final String url;
    public UMImage thumb;
    public String title;
    public String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
