/*
 * Gson envelope for a conversion reply: a message, a success flag, and the list of ConversionModel
 * entries under "data".
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ConversionResponse {
    @SerializedName("message")
    private String message;
    /**
     * Has no default, so it is null when the JSON has no "data" key.
     */
    @SerializedName("data")
    private List<ConversionModel> data;
    @SerializedName("success")
    private boolean success;

    public final String getMessage() {
        return message;
    }

    public final List<ConversionModel> getData() {
        return data;
    }

    public final boolean getSuccess() {
        return success;
    }
}
