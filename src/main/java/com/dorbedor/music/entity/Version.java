/*
 * Gson-mapped details of a new app version, read from the "ver", "description" and "url" keys.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 新版本
 * 
 */
public class Version {
    @SerializedName("ver")
    public String mVersion;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("url")
    public String mDownloadUrl;
}
