/*
 * Models a live broadcast entry and builds its display time text. Gson parses it either on its own
 * or from the "activity_list" array of a reply. Both parsers stamp mLocalTime with the device
 * clock at parse time, and all entries of one list share a single stamp. Server time fields are in
 * seconds and are multiplied by 1000 before they are used as Java dates.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Live extends BaseCode implements Serializable {

    @SerializedName("activity_time")
    public long mActivityTime;

    @SerializedName("activity_pic")
    public String mActivityPic;

    @SerializedName("activity_type")
    public String mActivityType;

    @SerializedName("activity_name")
    public String mActivityName;

    @SerializedName("is_play")
    public int mIsPlay;

    @SerializedName("user_pic")
    public String mUserPic;

    @SerializedName("user_name")
    public String mUserName;

    @SerializedName("uid")
    public int mUserId;

    @SerializedName("activity_id")
    public String mLiveId;

    @SerializedName("server_time")
    public long mServerTime;

    @SerializedName("activity_detail")
    public String mLiveDesc;

    /**
     * Device time in milliseconds, set by the parsers below.
     */
    public long mLocalTime;

    /** 开播时间 */
    public String getDisplayTimeStr() {

        String str;
        // When mIsPlay is 1, the start time is shown as a date: month without padding, two-digit
        // day, full Chinese weekday name, then 24-hour time. Otherwise the text says how long ago
        // the broadcast started, measured against server_time, not the device clock.
        if (mIsPlay == 1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("M-dd EEEE HH:mm", Locale.CHINA);
            str = dateFormat.format(new Date(mActivityTime * 1000));
        } else {
            // 时间字段以秒为单位
            long diffMinutes = (mServerTime - mActivityTime) * 1000 / (60 * 1000);
            String minutesStr = null;
            // A gap of 3,900 s shows "65分钟". A gap under 60 s gives 0 and shows "1分钟".
            if (diffMinutes > 0) {
                minutesStr = diffMinutes + "分钟";
            } else
                minutesStr = "1分钟";
            str = "已开播" + minutesStr;
        }
        return str;
    }

    /**
     * Always formats mActivityTime as a date, whatever the value of mIsPlay.
     */
    public String getDisplayNextLiveTimeStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("M-dd EEEE HH:mm", Locale.CHINA);
        return dateFormat.format(new Date(mActivityTime * 1000));
    }

    /**
     * Returns null for null or malformed data, a missing activity_list array, or a Gson mapping
     * failure.
     */
    public static ArrayList<Live> getLiveListFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                ArrayList<Live> theLiveList = DorbedorApplication.GSON.fromJson(obj.getJSONArray("activity_list")
                        .toString(), new TypeToken<List<Live>>() {
                }.getType());
                if (theLiveList == null)
                    return null;
                // The clock is read once before the loop, so every entry in the list gets the same
                // stamp.
                long localTime = System.currentTimeMillis();
                for (int i = 0; i < theLiveList.size(); i++) {
                    theLiveList.get(i).mLocalTime = localTime;
                }
                return theLiveList;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps the whole string as a single Live, without the sid check the list parser does. Gson
     * returns null for null or empty input, and then no stamp is set. Malformed input throws
     * JsonSyntaxException to the caller.
     */
    public static Live getLiveFromJson(String data) {
        Live theLive = DorbedorApplication.GSON.fromJson(data, Live.class);
        if (theLive != null)
            theLive.mLocalTime = System.currentTimeMillis();
        return theLive;
    }

}
