/*
 * Gson-mapped wallet entry of coin, date and message strings, each null when its key is missing.
 * equals, hashCode and toString all cover the three fields, so matching entries count as one in
 * sets and compare equal in lists.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class WalletModel {
    @SerializedName("coin")
    private String coin;
    @SerializedName("date")
    private String date;
    @SerializedName("message")
    private String message;

    public final String getCoin() {
        return coin;
    }

    public final String getDate() {
        return date;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once. Otherwise the type and all three fields must
        // match, with null matching null.
        if (this != other) {
            if (!(other instanceof WalletModel)) {
                return false;
            }

            WalletModel model = (WalletModel) other;
            if (!Objects.equals(coin, model.coin) || !Objects.equals(date, model.date) || !Objects.equals(message, model.message)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = coin != null ? coin.hashCode() : 0;
        // Computes ((h(coin)*31 + h(date))*31) + h(message), with a null adding 0, which keeps it
        // consistent with equals.
        result = (result * 31 + (date != null ? date.hashCode() : 0)) * 31;
        return result + (message != null ? message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "WalletModel(coin=" + coin + ", date=" + date + ", message=" + message + ")";
    }
}
