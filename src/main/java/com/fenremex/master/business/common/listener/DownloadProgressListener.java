/*
 * Callback that DownloadManager uses to receive total and current size as a download progresses.
 */
package com.fenremex.master.business.common.listener;

public interface DownloadProgressListener {
    void onDownload(long totalSize, long currentSize);
}
