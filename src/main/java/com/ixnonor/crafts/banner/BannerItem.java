/*
 * A serializable bean of strings. BannerAdapter reads the name, image, colours and link, while
 * category and thumbUrl are only set here. database stores instances as Gson JSON instead of Java
 * serialization.
 */
package com.ixnonor.crafts.banner;

import java.io.Serializable;

/**
 * One category cell of the home grid; favourites are stored as these too.
 */
public class BannerItem implements Serializable {
    private String name;
    private String category;
    private String imageUrl;
    private String thumbUrl;
    private String startColor;
    private String endColor;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * BannerAdapter passes this to Color.parseColor, so it must be a form that method accepts,
     * e.g. "#FF8800". The same applies to endColor.
     */
    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
