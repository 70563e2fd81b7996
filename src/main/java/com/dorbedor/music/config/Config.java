package com.dorbedor.music.config;

/**
 * User settings. DorbedorApplication reads them from the preferences at start (the defaults are
 * there); MoreFragment and PlayerMenuDialog change and store them.
 */
public class Config {

	/** 播放模式: 0 顺序播放, 1 列表循环, 2 单曲循环, 3 随机播放 (pref "play_mode") */
	public static int CURRENT_PLAY_MODE;

	/** 仅在wifi下联网播放 (pref "connect_net_type") */
	public static boolean IS_DOWNLOAD_ONLY_ON_WIFI;

	/** 在线播放时顺便缓存 (pref "download_type") */
	public static boolean IS_DOWNLOAD_WITH_PLAY;

	/** 支持线控 (pref "support_head_set") */
	public static boolean IS_HEAD_SET_CONTROLER;
}
