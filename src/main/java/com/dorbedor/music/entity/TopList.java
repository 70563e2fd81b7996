/*
 * Plain holder for one chart's title, description, picture URL and list type.
 */
package com.dorbedor.music.entity;

/**
 * 榜单模型
 * 
 */
public class TopList {
    public String mDesc;
    public String mPicUrl;
    public String mTitle;
    public int mMusicListType;
}
