package com.dorbedor.music.entity;

/**
 * 电台类型
 * 
 */
public class Radio {
    /**
	 * 精选
	 */
    public static final int TYPE_CHOICENESS = 0;
    /**
     * 流行
     */
    public static final int TYPE_POP = 1;
    /**
     * 民谣
     */
    public static final int TYPE_FLOK = 2;
    /**
     * 摇滚
     */
    public static final int TYPE_ROCK = 3;
    /**
     * 电音
     */
    public static final int TYPE_ELECTRONIC = 4;
    /**
     * 嘻哈
     */
    public static final int TYPE_HIPPOP = 5;
    /**
     * 其他
     */
    public static final int TYPE_OTHER = 6;
    /**
     * 我的电台
     */
    public static final int TYPE_MYRADIO = 7;

}
