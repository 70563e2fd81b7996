/*
 * Used as the error value that onPostExecute passes to errorDownload, with a message naming the
 * cause and the URL.
 */
package com.dorbedor.music.core.download;

/**
 * Base of the errors a DownloadTask reports through errorDownload.
 */
public class DownloadException extends Exception {

  /**
   * Fixed serial version keeps serialized instances compatible between builds.
   */
  private static final long serialVersionUID = 1L;

  public DownloadException(String detailMessage) {
    super(detailMessage);
  }

}
