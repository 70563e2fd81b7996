/*
 * Banner entries are read from the "banner" array of a server JSON reply. getJSONObjectFromString
 * parses the reply first and may save its sid. Gson then maps each array element into a Banner
 * using the SerializedName keys, and the three string constants list the values banner_type is
 * compared against.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends BaseCode implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("banner_type")
    public String mBannerType;// 归属类型：歌曲、用户、普通。

    /** 类型 “user”：用户。 “song”：歌曲。 “normal”：普通。 */
    public static final String BANNER_TYPE_USER = "user";

    public static final String BANNER_TYPE_SONG = "song";

    public static final String BANNER_TYPE_NORMAL = "normal";

    @SerializedName("URL")
    public String mUrl;

    @SerializedName("pic_url")
    public String mPicUrl;

    @SerializedName("level")
    public int mLevel;// 优先级

    @SerializedName("uid")
    public int mUserId;// 用户id。

    @SerializedName("mid")
    public int mMusicId;// 歌曲id。

    @SerializedName("theId")
    public int mTheId;// 专题id。

    /**
     * Returns null for null or malformed data, for a missing or non-array "banner" value, or for a
     * Gson mapping failure; an empty array gives an empty list rather than null.
     */
    public static ArrayList<Banner> getBannerListFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                // The array is turned back into JSON text so that Gson, not org.json, maps its
                // fields.
                ArrayList<Banner> theList = DorbedorApplication.GSON.fromJson(obj.getJSONArray("banner")
                        .toString(), new TypeToken<List<Banner>>() {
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

}
