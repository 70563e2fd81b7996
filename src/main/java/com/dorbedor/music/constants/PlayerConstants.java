/*
 * Both arrays have four entries in the same order, so a play mode from 0 to 3 picks its icon and
 * its label by index.
 */
package com.dorbedor.music.constants;

import com.dorbedor.music.R;

/**
 * Icon and label of each play mode, indexed by Config.CURRENT_PLAY_MODE.
 */
public class PlayerConstants {

	public static final int[] PLAY_MODE_RESID = { R.drawable.ic_play_mode_order, R.drawable.ic_play_mode_loop,
			R.drawable.ic_play_mode_single, R.drawable.ic_play_mode_random };

	public static final String[] PLAY_MODE_NAME = { "顺序播放", "列表循环", "单曲循环", "随机播放" };
}
