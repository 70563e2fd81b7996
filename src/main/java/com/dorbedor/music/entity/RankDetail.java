package com.dorbedor.music.entity;

/**
 * 排行榜实体
 * 
 */
public class RankDetail {
    /**
     * 24小时榜
     */
    public static final String TYPE_24H = "day";
    /**
     * 7天榜
     */
    public static final String TYPE_7D = "week";
    /**
     * 30天榜
     */
    public static final String TYPE_30D = "month";
    /**
     * 新歌榜
     */
    public static final String TYPE_NEW = "new";
}
