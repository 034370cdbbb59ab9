/*
 * Gson-mapped record of one conversion entry with coin, date and step strings, each null when the
 * JSON omits its key. It gives value equality over all three fields, a matching hash and a
 * readable toString, so entries can be compared or used as map keys.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class ConversionModel {
    @SerializedName("coin")
    private String coin;
    @SerializedName("date")
    private String date;
    @SerializedName("step")
    private String step;

    public final String getCoin() {
        return coin;
    }

    public final String getDate() {
        return date;
    }

    public final String getStep() {
        return step;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once. Otherwise the type must match and each field
        // must be equal, with two nulls counting as equal.
        if (this != other) {
            if (!(other instanceof ConversionModel)) {
                return false;
            }

            ConversionModel model = (ConversionModel) other;
            if (!Objects.equals(coin, model.coin) || !Objects.equals(date, model.date) || !Objects.equals(step, model.step)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = coin != null ? coin.hashCode() : 0;
        // Computes ((h(coin)*31 + h(date))*31) + h(step), with a null field adding 0, so objects
        // that are equal under equals always hash alike.
        result = (result * 31 + (date != null ? date.hashCode() : 0)) * 31;
        return result + (step != null ? step.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ConversionModel(coin=" + coin + ", date=" + date + ", step=" + step + ")";
    }
}
