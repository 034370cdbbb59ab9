/*
 * ViewModel that also maps a bare Gson status reply, with a message that defaults to empty, a
 * success flag that defaults to false, and read-only getters.
 */
package com.quarolin.walkercoin.model;

import androidx.lifecycle.ViewModel;

import com.google.gson.annotations.SerializedName;

public final class StatusViewModel extends ViewModel {
    @SerializedName("message")
    private String message = "";
    @SerializedName("success")
    private boolean success;

    public final String getMessage() {
        return message;
    }

    public final boolean getSuccess() {
        return success;
    }
}
