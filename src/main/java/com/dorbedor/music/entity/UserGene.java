/*
 * Stores a genre string in shared preferences under the user name itself as the key. Each
 * instance's geneArray starts empty with capacity 6.
 */
package com.dorbedor.music.entity;

import com.dorbedor.music.util.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * 用户喜欢音乐的流派
 * 
 */
public class UserGene {

	private ArrayList<String> geneArray;

	public UserGene() {
		geneArray = new ArrayList<String>(6);
	}

	public static String getGene(String userName) {
		return SharedPreferenceUtil.getString(userName, "");
	}

	public static void setGene(String userName, String gene) {
		SharedPreferenceUtil.put(userName, gene);
	}

}
