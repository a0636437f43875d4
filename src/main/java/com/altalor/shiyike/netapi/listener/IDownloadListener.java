/*
 * Callbacks for a download: one when it starts, progress given as bytes so far against total
 * bytes, and a final success flag.
 */
package com.altalor.shiyike.netapi.listener;

public interface IDownloadListener {
    void onDownloadProgress(long currentSize, long totalSize);

    void onDownloadStart();

    void onDownloadResult(boolean result);
}
