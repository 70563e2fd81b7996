/*
 * The downloadable song model: MusicBase holds the server and download fields, and Music adds
 * download-task bookkeeping and genre ids. Lists come from the "music_list" array of a reply, with
 * entries that lack an id dropped. deepCopy copies another song's state into this one, and
 * equality compares music ids only.
 */
package com.dorbedor.music.entity;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorbedor.music.DorbedorApplication;
import com.dorbedor.music.constants.GenreConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Music extends MusicBase implements Serializable {

    //冗余的字段，仅仅为了管理音乐下载.
    public int downloadTaskID;
    /**
     * Path of the downloaded file; Utils.isDownloadedMusic sets it when the file is found.
     */
    public String localPath;
    public boolean isChecked = false;
    public int progress = 0;
    @SerializedName("genre")
    public int[] mGenre;

    /**
     * Every constructor starts downloadTaskID at -1. Gson builds instances through the public
     * no-arg constructor, so parsed songs get that value too.
     */
    public Music(Long musicId) {
        super(musicId);
        downloadTaskID = -1;
    }

    public Music(Integer isFav, String userPic, Integer userId, String musicUrl, String musicianLocation,
            Integer playTime, String userName, Long musicId, String musicName, Integer downloadType,
            Integer downloadStatus, Integer downloadProgress) {
        super(isFav, userPic, userId, musicUrl, musicianLocation, playTime, userName, musicId, musicName, downloadType,
                downloadStatus, downloadProgress);
        downloadTaskID = -1;
    }

    public Music() {
        super();
        downloadTaskID = -1;
    }

    public static ArrayList<Music> getMusicListFromJson(String data) {
        JSONObject obj = getJSONObjectFromString(data);
        if (obj != null) {
            try {
                ArrayList<Music> theList = DorbedorApplication.GSON.fromJson(obj.getJSONArray("music_list")
                        .toString(), new TypeToken<List<Music>>() {
                }.getType());
                // Null is returned for an empty array as well as for null or malformed data, a
                // missing array, or a mapping failure.
                if (theList == null)
                    return null;
                else if (theList.size() == 0)
                    return null;
                else {
                    //去掉没有musicId的歌曲
                    for (int i = 0; i < theList.size(); i++) {
                        // After a removal, i steps back so the element that shifted into slot i is
                        // checked as well. With ids [5, null, null, 7], both nulls are removed and
                        // [5, 7] remains. If no entry has an id, an empty list is returned, not
                        // null.
                        if (theList.get(i).getMusicId() == null) {
                            theList.remove(i);
                            i--;
                        }
                    }
                    return theList;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same lookup as Feed.getGenreString: an unmatched id adds no text but still gets a separator.
     */
    public String getGenreString() {
        if (mGenre != null && mGenre.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mGenre.length; i++) {
                for (int j = 0; j < GenreConstants.GENELIST.size(); j++) {
                    if (GenreConstants.GENELIST.get(j).id == mGenre[i])
                        sb.append(GenreConstants.GENELIST.get(j).tag);
                }
                if (i != mGenre.length - 1)
                    sb.append("/");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Copies every MusicBase field plus localPath, downloadTaskID and isChecked from origin. The
     * genre array is copied element by element, so later changes to one array leave the other
     * unchanged. progress and the BaseCode fields are not copied.
     */
    public void deepCopy(Music origin) {
        this.isFav = origin.getIsFav();
        this.userPic = origin.getUserPic();
        this.userId = origin.getUserId();
        this.musicUrl = origin.getMusicUrl();
        this.musicianLocation = origin.getMusicianLocation();
        this.playTime = origin.getPlayTime();
        this.userName = origin.getUserName();
        this.musicId = origin.getMusicId();
        this.musicName = origin.getMusicName();
        this.downloadType = origin.getDownloadType();
        this.downloadStatus = origin.getDownloadStatus();
        this.downloadProgress = origin.getDownloadProgress();
        if (origin.mGenre != null) {
            mGenre = new int[origin.mGenre.length];
            for (int i = 0; i < origin.mGenre.length; i++) {
                mGenre[i] = origin.mGenre[i];
            }
        } else {
            mGenre = null;
        }
        this.localPath = origin.localPath;
        this.downloadTaskID = origin.downloadTaskID;
        this.isChecked = origin.isChecked;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality compares only music ids, via Long.equals. Two copies of one song with different
        // download state are therefore equal, and List.contains or indexOf find a song by id
        // alone.
        return musicId.equals(((Music)o).getMusicId());
    }

}
