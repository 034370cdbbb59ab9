/*
 * Step-upload payload that carries a list of StepModel entries plus an identifier, a device id and
 * a language, with setters for building it before serialization. Every field starts non-null, as
 * an empty list or empty strings, so a new instance serializes with empty values instead of nulls.
 * @Keep stops shrinking tools from stripping the class.
 */
package com.quarolin.walkercoin.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@Keep
public final class ListStep {
    @SerializedName("data")
    private List<StepModel> list = Collections.emptyList();
    @SerializedName("fauth_id")
    private String fauth_id = "";
    @SerializedName("device_id")
    private String device_id = "";
    @SerializedName("language")
    private String language = "";

    public final String getDevice_id() {
        return this.device_id;
    }

    public final String getFauth_id() {
        return this.fauth_id;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final List<StepModel> getList() {
        return this.list;
    }

    public final void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public final void setFauth_id(String fauth_id) {
        this.fauth_id = fauth_id;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setList(List<StepModel> list) {
        this.list = list;
    }
}
