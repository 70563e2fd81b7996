/*
 * Wraps the string array found under "type_list". getGeneListFromJson maps the whole reply with
 * Gson, skips the sid check, and returns null for null input.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;
import com.dorbedor.music.DorbedorApplication;

public class GeneList {

    @SerializedName("type_list")
    public String[] mGeneList;

    public static GeneList getGeneListFromJson(String data) {
        GeneList gl = null;
        if (data != null) {
            gl = DorbedorApplication.GSON.fromJson(data, GeneList.class);
        }
        return gl;

    }
}
