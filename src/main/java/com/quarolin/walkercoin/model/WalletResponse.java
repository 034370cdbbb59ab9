/*
 * Gson envelope for wallet data: total and today's coin counts as strings, a list of WalletModel
 * entries, a message and a success flag. No field has a default, so each missing key reads as
 * null, or as false for success.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class WalletResponse {
    @SerializedName("message")
    private String message;
    /**
     * Kept as the raw JSON string, so any numeric use requires the caller to parse it first.
     */
    @SerializedName("total_coin")
    private String totalCoin;
    @SerializedName("today_coin")
    private String todayCoin;
    @SerializedName("data")
    private List<WalletModel> data;
    @SerializedName("success")
    private boolean success;

    public final String getMessage() {
        return message;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final String getTodayCoin() {
        return todayCoin;
    }

    public final String getTotalCoin() {
        return totalCoin;
    }

    public final List<WalletModel> getData() {
        return data;
    }
}
