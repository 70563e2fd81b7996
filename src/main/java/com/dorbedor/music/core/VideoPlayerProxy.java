/*
 * Declares the VideoPlayerProxy type, which has no fields or methods.
 */
package com.dorbedor.music.core;

public class VideoPlayerProxy {
}
