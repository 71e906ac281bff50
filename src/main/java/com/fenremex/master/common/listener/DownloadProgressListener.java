/*
 * Callback receiving a download's total size and progress so far.
 */
package com.fenremex.master.common.listener;

public interface DownloadProgressListener {
    public void onDownload(long total, long progress);
}
