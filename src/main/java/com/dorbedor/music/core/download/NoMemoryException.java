/*
 * A DownloadException subtype with a message-only constructor, told apart from other download
 * errors by type alone.
 */
package com.dorbedor.music.core.download;

/**
 * 存储卡内存不足
 */
public class NoMemoryException extends DownloadException {

  private static final long serialVersionUID = 1L;

  public NoMemoryException(String detailMessage) {
    super(detailMessage);
  }

}
