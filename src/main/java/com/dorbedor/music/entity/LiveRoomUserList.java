/*
 * Gson model of a live room's head counts by role: guests, musicians and users, each defaulting to
 * 0 when absent.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;

public class LiveRoomUserList {

    /**
     * { guest_num:1, musician_num:1, user_num:1 }
     */

    @SerializedName("guest_num")
    public int mGuestCount;

    @SerializedName("musician_num")
    public int mMusicianCount;

    @SerializedName("user_num")
    public int mUserCount;

}
