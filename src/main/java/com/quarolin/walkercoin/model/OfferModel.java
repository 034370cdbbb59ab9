/*
 * Gson-mapped offer with text fields, a list of image URLs and an integer permanent value. The
 * string fields default to empty, so a missing JSON key reads as "" instead of null.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class OfferModel {
    @SerializedName("id")
    private String id = "";
    @SerializedName("title")
    private String title = "";
    @SerializedName("price")
    private String price = "";
    @SerializedName("description")
    private String description = "";
    @SerializedName("detail")
    private String detail = "";
    /**
     * Filled from the JSON key "claimstep". The field can be renamed, but the annotation value
     * must still match the payload.
     */
    @SerializedName("claimstep")
    private String claimStep = "";
    @SerializedName("url")
    private String url = "";
    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("permanent")
    private int permanent;
    @SerializedName("image")
    public ArrayList<String> images;

    public final String getClaimStep() {
        return claimStep;
    }

    public final String getDescription() {
        return description;
    }

    public final String getDetail() {
        return detail;
    }

    public final String getId() {
        return id;
    }

    public final ArrayList<String> getImages() {
        return images;
    }

    public final int getPermanent() {
        return permanent;
    }

    public final String getPrice() {
        return price;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }
}
