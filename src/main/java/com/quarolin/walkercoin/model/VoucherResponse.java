/*
 * Gson envelope for voucher replies: data lists VoucherModel entries and is null if absent, the
 * message defaults to empty, and success defaults to false.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class VoucherResponse {
    @SerializedName("message")
    private String message = "";
    @SerializedName("data")
    public List<VoucherModel> data;
    @SerializedName("success")
    private boolean success;

    public final List<VoucherModel> getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean getSuccess() {
        return success;
    }
}
