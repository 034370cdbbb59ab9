/*
 * Gson envelope for offers: a message that defaults to empty, a success flag, and OfferModel
 * entries under "data", which is null if that key is absent.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OfferResponse {
    @SerializedName("message")
    private String message = "";
    @SerializedName("data")
    private List<OfferModel> data;
    @SerializedName("success")
    private boolean success;

    public final String getMessage() {
        return message;
    }

    public final List<OfferModel> getData() {
        return data;
    }

    public final boolean getSuccess() {
        return success;
    }
}
