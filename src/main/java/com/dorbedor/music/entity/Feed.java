/*
 * Models one activity feed entry, parsed by Gson from the "feed_list" array of a server reply. It
 * also builds display text for the entry: an action caption chosen by feed type, a relative age
 * computed from feed_time, and a slash-joined genre caption looked up in GenreConstants.GENELIST.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.constants.GenreConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends BaseCode {

    public static final int FEEDTYPE_FOLLOW_MUSICIAN = 1;
    public static final int FEEDTYPE_LISTEN_MUSIC = 2;

    @SerializedName("feed_type")
    public int mFeedType;// 类型
    // 1关注了音乐人 2 收听了音乐

    public int is_fav;
    public int[] genre;// 流派标签
    public String music_url;
    public String music_name;
    public String user_pic;// 用户头像。
    public int musicianid; // 音乐人id
    public String musician_pic;// 音乐人头像。

    public long feed_time;// 动态时间。

    public String user_location;
    public String user_name;
    public String idol_pic;
    public String feed_name;

    public int uid; // 用户ID
    public String idol_name;

    public long mid;// 音乐id
    public Music new_song;// 最新歌曲
    public int idolid;// 关注音乐人的id
    public int play_time;

    /**
     * Returns null for null or malformed data, a missing feed_list array, or a mapping failure;
     * otherwise it returns the mapped list, which may be empty.
     */
    public static ArrayList<Feed> getFeedListFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                ArrayList<Feed> theList = DorbedorApplication.GSON.fromJson(obj.getJSONArray("feed_list")
                        .toString(), new TypeToken<List<Feed>>() {
                }.getType());
                return theList;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only type 1 gets the follow caption; every other value, including 0 when feed_type was
     * absent, gets the listen caption.
     */
    public String getActionString() {
        if (mFeedType == FEEDTYPE_FOLLOW_MUSICIAN)
            return feed_name + "关注了音乐人";
        return feed_name + "收听了音乐";
    }

    public String getTimeDifferent() {
        // feed_time is in seconds and is scaled to milliseconds. Example: a gap of 90,061,000 ms
        // splits into 1 day, 1 hour, 1 minute and 1 second, and only the largest nonzero unit is
        // shown, giving "1天前".
        long diff = System.currentTimeMillis() - feed_time * 1000;
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;

        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffDays > 0 ? diffDays + "天前" : (diffHours > 0 ? diffHours + "小时前"
                : (diffMinutes > 0 ? diffMinutes + "分钟前"
                        : (diffSeconds + "秒前")));
    }

    /**
     * Each genre id is checked against every GENELIST entry and the tag of each match is appended.
     * An id with no match adds no text but still gets a "/" after it unless it is last, so ids {1,
     * 99} with only 1 listed give the tag of 1 followed by "/".
     */
    public String getGenreString() {
        if (genre != null && genre.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < genre.length; i++) {
                for (int j = 0; j < GenreConstants.GENELIST.size(); j++) {
                    if (GenreConstants.GENELIST.get(j).id == genre[i])
                        sb.append(GenreConstants.GENELIST.get(j).tag);
                }
                if (i != genre.length - 1)
                    sb.append("/");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
