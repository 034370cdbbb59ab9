/*
 * One day's step record, built from a date and a step count given as strings. _date is final and
 * has no setter, so it keeps the constructor's date even after setDate changes the serialized
 * date.
 */
package com.quarolin.walkercoin.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class StepModel {
    /**
     * Keeps the constructor's date and is not changed by setDate.
     */
    private final String _date;
    @SerializedName("date")
    private String date;
    @SerializedName("step")
    private String step;

    /**
     * For example, new StepModel(a, b) gives getDate and get_date both equal to a, and getStep
     * equal to b.
     */
    public StepModel(String _date, String _step) {
        this._date = _date;
        date = "";
        step = "";
        this.date = _date;
        step = _step;
    }

    public final String getDate() {
        return date;
    }

    public final String getStep() {
        return step;
    }

    public final String get_date() {
        return _date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setStep(String step) {
        this.step = step;
    }
}
