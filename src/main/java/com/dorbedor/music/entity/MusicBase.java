/*
 * Abstract base holding a song's server fields, which Gson maps through their SerializedName keys,
 * plus three download fields without keys. The fields are boxed so that null can mean absent.
 * updateNotNull uses this to merge a partial song into this one without wiping known values.
 */
package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**管理下载缓存用的音乐model。
 * 该类仅仅提供被继承。
 *
 **/
public abstract class MusicBase extends BaseCode  implements Serializable {

    @SerializedName("is_fav")
    protected Integer isFav;
    
    @SerializedName("user_pic")
    protected String userPic;
    
    @SerializedName("uid")
    protected Integer userId;
    
    @SerializedName("music_url")
    protected String musicUrl;
    
    @SerializedName("musician_location")
    protected String musicianLocation;
    
    @SerializedName("play_time")
    protected Integer playTime;
    
    @SerializedName("user_name")
    protected String userName;
    
    @SerializedName("mid")
    protected Long musicId;
    
    @SerializedName("music_name")
    protected String musicName;

    /**为了存储下载 相关信息。*/
    protected Integer downloadType = -1;
    /**
     * Defaults are -1 for type and status and 0 for progress. The full constructor overwrites all
     * three with whatever it is given, including null.
     */
    protected Integer downloadStatus = -1;
    protected Integer downloadProgress = 0;

    /**
     * Sets every field straight from its argument with no null checks.
     */
    public MusicBase(Integer isFav, String userPic, Integer userId, String musicUrl, String musicianLocation,
            Integer playTime, String userName, Long musicId, String musicName, Integer downloadType,
            Integer downloadStatus, Integer downloadProgress) {
        super();
        this.isFav = isFav;
        this.userPic = userPic;
        this.userId = userId;
        this.musicUrl = musicUrl;
        this.musicianLocation = musicianLocation;
        this.playTime = playTime;
        this.userName = userName;
        this.musicId = musicId;
        this.musicName = musicName;
        this.downloadType = downloadType;
        this.downloadStatus = downloadStatus;
        this.downloadProgress = downloadProgress;
    }

    /**
     * All other fields keep their defaults: null for the server fields, and -1, -1 and 0 for the
     * download fields.
     */
    public MusicBase(Long musicId) {
        this.musicId = musicId;
    }

    public MusicBase() {
    }

    public Integer getIsFav() {
        return isFav;
    }

    public void setIsFav(Integer isFav) {
        this.isFav = isFav;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicianLocation() {
        return musicianLocation;
    }

    public void setMusicianLocation(String musicianLocation) {
        this.musicianLocation = musicianLocation;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getMusicId() {
        return musicId;
    }

    public void setMusicId(Long musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(Integer downloadType) {
        this.downloadType = downloadType;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Integer getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(Integer downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Has an empty body here, and Music does not override it.
     */
    public void onBeforeSave() {
    }

    /**
     * Copies each non-null field of music into this object and keeps this object's value wherever
     * music's is null. Example: if this has musicName "A" and playTime 30, and music has musicName
     * null and playTime 45, the result keeps "A" and takes 45. Passing this object itself returns
     * at once. Only MusicBase fields are merged, not Music fields such as localPath or mGenre.
     */
    public void updateNotNull(Music music) {
        if (this == music)
            return;

        if (music.isFav != null)
            this.isFav = music.isFav;
        if (music.userPic != null)
            this.userPic = music.userPic;
        if (music.userId != null)
            this.userId = music.userId;
        if (music.musicUrl != null)
            this.musicUrl = music.musicUrl;
        if (music.musicianLocation != null)
            this.musicianLocation = music.musicianLocation;
        if (music.playTime != null)
            this.playTime = music.playTime;
        if (music.userName != null)
            this.userName = music.userName;
        // A non-null id in music replaces this object's id, which changes what Music.equals
        // matches.
        if (music.musicId != null)
            this.musicId = music.musicId;
        if (music.musicName != null)
            this.musicName = music.musicName;
        // A song built by the no-arg or id constructor carries non-null download defaults of -1,
        // -1 and 0, so those defaults overwrite this object's download values.
        if (music.downloadType != null)
            this.downloadType = music.downloadType;
        if (music.downloadStatus != null)
            this.downloadStatus = music.downloadStatus;
        if (music.downloadProgress != null)
            this.downloadProgress = music.downloadProgress;
    }

}
