/*
 * Lists the repeat modes None, Once and All.
 */
package com.dorbedor.music.service;

public enum RepeatType {
	None, Once, All
}
