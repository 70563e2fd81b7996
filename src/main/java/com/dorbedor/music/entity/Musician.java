/*
 * Holds a musician profile that Gson maps from server JSON, and builds a display string of the
 * musician's genres. The static factories turn a raw response into one musician or into the list
 * found under the "musician_list" key. getGenreString maps the numeric ids in mGenre to tags by
 * looking them up in GenreConstants.GENELIST.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.constants.GenreConstants;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐人
 * 
 */
public class Musician implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 用户id
     */
    @SerializedName("uid")
    public int mUserId;

    /**
     * 用户名字
     */
    @SerializedName("user_name")
    public String mUserName;

    /**
     * 音乐人状态
     */
    @SerializedName("musician_status")
    public String mMusicianStatus;

    /**
     * 流派
     */
    @SerializedName("genre")
    public int[] mGenre;

    /**
     * 用户图片地址
     */
    @SerializedName("user_pic")
    public String mUserPic;

    /**
     * 音乐人介绍
     */
    @SerializedName("introduction")
    public String mIntroduction;

    /**
     * 是否收藏该音乐人
     */
    @SerializedName("is_fav")
    public int mIsFav;

    /**
     * 身份
     */
    @SerializedName("identity")
    public int[] mIdentity;

    /**
     * 用户所在区域
     */
    @SerializedName("user_location")
    public String mUserLocation;

    /**
     * 是否关注该音乐人
     */
    @SerializedName("is_fan")
    public int mIsFan;

    /**
     * 新歌
     */
    @SerializedName("new_song")
    public Music mNewSong;

    /**
     * 歌曲列表
     */
    @SerializedName("music_list")
    public ArrayList<Music> mMusicList;

    /**
     * 音乐人列表
     */
    public static ArrayList<Musician> getMusicianListFromJson(String jsonString) {
        // Stays null when the input is null, is not valid JSON or has no "musician_list" array,
        // because the JSONException is caught and only logged; callers must null-check the result.
        ArrayList<Musician> list = null;
        if (jsonString != null) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                if (jobj != null) {
                    // The array is turned back into text and parsed again by Gson with a
                    // TypeToken, so the generic element type Musician survives erasure and each
                    // element becomes a Musician rather than a map.
                    list = DorbedorApplication.GSON.fromJson(jobj.getJSONArray("musician_list").toString(),
                        new TypeToken<ArrayList<Musician>>() {
                        }.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Musician getMusicianFromJson(String jsonString) {
        Musician m = null;
        if (jsonString != null) {
            // Unlike the list factory, this call catches no parsing errors, so malformed JSON
            // propagates to the caller instead of yielding null.
            m = DorbedorApplication.GSON.fromJson(jsonString, Musician.class);
        }
        return m;
    }

    /**
     * For each genre id, appends every GENELIST tag whose id matches and puts "/" between ids; ids
     * {1, 3} with tags "A" and "B" give "A/B". An id with no match adds no tag but keeps its
     * separator, so {1, 99} gives "A/". A null or empty array gives "".
     */
    public String getGenreString() {
        if (mGenre != null && mGenre.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mGenre.length; i++) {
                for (int j = 0; j < GenreConstants.GENELIST.size(); j++) {
                    int id = GenreConstants.GENELIST.get(j).id;
                    if(id == mGenre[i]) {
                        sb.append(GenreConstants.GENELIST.get(j).tag);
                    }
                }
                // No separator follows the last id, so there is no trailing slash.
                if (i != mGenre.length - 1) {
                    sb.append("/");
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
