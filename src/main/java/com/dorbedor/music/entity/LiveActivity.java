/*
 * Plain Gson model of a live activity. It uses the same keys as Live plus activity_url, but it has
 * neither the BaseCode fields nor any parsing or formatting helpers.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;

public class LiveActivity {
    @SerializedName("is_play")
    public int mIsPlay; // 是否播放1:播放,0:不播放;

    @SerializedName("uid")
    public int mUseId; // 用户id

    @SerializedName("activity_time")
    public long mActivityTime;

    @SerializedName("activity_type")
    public String mActivityType;

    @SerializedName("user_pic")
    public String mUserPic; // 头像

    @SerializedName("user_name")
    public String mUserName; // 用户名

    /**
     * Mapped as an int here, whereas Live maps activity_id as a String.
     */
    @SerializedName("activity_id")
    public int mActivityId;

    @SerializedName("activity_detail")
    public String mActivityDetail; // 说明

    @SerializedName("activity_url")
    public String mActivityUrl;

    @SerializedName("activity_name")
    public String mActivityName;

    /** 活动图片 */
    @SerializedName("activity_pic")
    public String mActivityPic;

    @SerializedName("server_time")
    public long mServerTime;

}
