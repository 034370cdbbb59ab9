/*
 * Gson-mapped reward entry with id, name, price, image and description strings plus two boolean
 * flags. The constructor sets every string field to empty, and both flags default to false.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

public final class RewardItem {
    @SerializedName("id")
    private final String id;
    @SerializedName("name")
    private final String name;
    @SerializedName("price")
    private final String price;
    @SerializedName("image")
    private final String image;
    @SerializedName("description")
    private final String description;
    /**
     * The JSON key is spelled "comming_soon", and the annotation must keep that exact spelling to
     * match the payload.
     */
    @SerializedName("comming_soon")
    private boolean commingSoon;
    @SerializedName("userlevel")
    private boolean userLevel;

    /**
     * Gson uses this no-arg constructor when it creates instances, so keys absent from the JSON
     * leave these empty strings in place.
     */
    public RewardItem() {
        description = "";
        id = "";
        image = "";
        name = "";
        price = "";
    }

    public final boolean getCommingSoon() {
        return commingSoon;
    }

    public final String getDescription() {
        return description;
    }

    public final String getId() {
        return id;
    }

    public final String getImage() {
        return image;
    }

    public final String getName() {
        return name;
    }

    public final String getPrice() {
        return price;
    }

    public final boolean getUserLevel() {
        return userLevel;
    }
}
