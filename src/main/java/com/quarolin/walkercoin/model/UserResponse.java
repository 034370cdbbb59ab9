/*
 * Gson envelope for user replies: the message defaults to empty and success to false. The public
 * data list of UserModel has no default and stays null when the reply has no "data".
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UserResponse {
    @SerializedName("message")
    private String message = "";
    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    public List<UserModel> data;

    public final String getMessage() {
        return message;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final List<UserModel> getData() {
        return data;
    }
}
