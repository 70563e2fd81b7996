/*
 * Describes one row of the recommend list. mType holds one of the R.id view-type constants, and
 * the remaining fields carry what that row shows: musicians, a song, a title with an icon, or
 * subscription lists.
 */
package com.dorbedor.music.entity;

import com.dorbedor.music.R;

import java.util.ArrayList;

/**
 * 推荐模型
 * 
 */
public class Recommend implements Cloneable {
    /**
     * 推荐音乐人
     */
    public static final int RECOMMEND_TYPE_RECOMMEND_MUSICIAN = R.id.recommend_viewtype_musician;
    /**
     * 推荐音乐
     */
    public static final int RECOMMEND_TYPE_RECOMMEND_MUSIC = R.id.recommend_viewtype_music;
    /**
     * 流派的开始（流行，民谣。摇滚。电音。嘻哈。其他。电台）
     */
    public static final int RECOMMEND_TYPE_GENE_START = R.id.recommend_viewtype_gene_start;
    /**
     * 订阅
     */
    public static final int RECOMMEND_TYPE_SUBSCRIPTION = R.id.recommend_viewtype_subscription;
    /**
     * 标题分割栏
     */
    public static final int RECOMMEND_TYPE_RECOMMEND_TITLE = R.id.recommend_viewtype_title;

    /**
     * 推荐类型
     */
    public int mType;

    /**
     * 音乐人集合
     */
    public ArrayList<Musician> mMusicianList;

    /**
     * 歌曲
     */
    public Music mMusic;

    /**
     * 标题
     */
    public String mTitle;

    /**
     * 背景icon
     */
    public int mTitleIconResouceId;

    /**
     * 订阅的人
     */
    public ArrayList<Musician> mSubscriptionMusician;

    /**
     * 订阅的歌
     */
    public ArrayList<Music> mSubscriptionMusic;

    /**
     * Leaves every field at its default, so mType is 0 and all references are null.
     */
    public Recommend() {
        super();
    }

    /**
     * Sets only the type, the musician list and the song; the title, icon and subscription fields
     * keep their defaults.
     */
    public Recommend(int type, ArrayList<Musician> musician, Music music) {
        mType = type;
        mMusicianList = musician;
        mMusic = music;
    }
}
