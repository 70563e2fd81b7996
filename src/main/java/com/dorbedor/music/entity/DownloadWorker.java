/*
 * Pairs a download listener with a payload of any type T.
 */
package com.dorbedor.music.entity;

import com.dorbedor.music.core.DownloadListener;

public class DownloadWorker<T> {
    public DownloadListener mListener;
    public T t;
}
