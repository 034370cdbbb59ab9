/*
 * Gson-mapped user profile of seven string fields. Each field defaults to empty, so a missing key
 * reads as "" instead of null. There are no setters, so values come only from deserialization.
 */
package com.quarolin.walkercoin.model;

import com.google.gson.annotations.SerializedName;

public final class UserModel {
    @SerializedName("name")
    private String name = "";
    @SerializedName("username")
    private String username = "";
    @SerializedName("mobile")
    private String mobile = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("gender")
    private String gender = "";
    @SerializedName("image")
    private String image = "";
    /**
     * Filled from the JSON key "registration_date".
     */
    @SerializedName("registration_date")
    private String registrationDate = "";

    public final String getEmail() {
        return email;
    }

    public final String getGender() {
        return gender;
    }

    public final String getImage() {
        return image;
    }

    public final String getMobile() {
        return mobile;
    }

    public final String getName() {
        return name;
    }

    public final String getRegistrationDate() {
        return registrationDate;
    }

    public final String getUsername() {
        return username;
    }
}
