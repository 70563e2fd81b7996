/*
 * A DownloadException subtype that adds only its type, passing the message to the parent
 * constructor.
 */
package com.dorbedor.music.core.download;

/**
 * 文件已经存在
 */
public class FileAlreadyExistException extends DownloadException {

  private static final long serialVersionUID = 1L;

  public FileAlreadyExistException(String detailMessage) {
    super(detailMessage);
  }

}
