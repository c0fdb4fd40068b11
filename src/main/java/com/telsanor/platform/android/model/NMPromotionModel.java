/*
 * Promotion entry filled by Gson from snake_case JSON keys, exposed through getters only, with no
 * setters in this class.
 */
package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

public class NMPromotionModel {
    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageURL;

    /**
     * Width and height stay strings as received, so callers must parse them before using them as
     * numbers.
     */
    @SerializedName("image_width")
    private String imageWidth;

    @SerializedName("image_height")
    private String imageHeight;

    @SerializedName("link_url")
    private String linkURL;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getLinkURL() {
        return linkURL;
    }

    /**
     * Each field is wrapped in brackets for logging, and a null field prints as null.
     */
    @Override
    public String toString() {
        return  "[type: [" + type + "]" 
                + ", title: [" + title + "]"
                + ", imageURL: [" + imageURL + "]"
                + ", imageWidth: [" + imageWidth + "]"
                + ", imageHeight: [" + imageHeight + "]"
                + ", linkURL: [" + linkURL + "]]";
    }
}
