package com.dorbedor.music.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 排行榜列表
 * 
 */
public class RankingTitle {
    /**
     * 新歌榜
     */
    @SerializedName("new_rank")
    public String mNewRank;

    /**
     * 24小时榜
     */
    @SerializedName("24h_rank")
    public String m24hRank;

    /**
     * 7天榜
     */
    @SerializedName("7d_rank")
    public String m7dRank;

    /**
     * 30天榜
     */
    @SerializedName("30d_rank")
    public String m30dRank;
}
