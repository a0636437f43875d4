/*
 * Reports upload progress as bytes written against the content length, plus a done flag.
 */
package com.altalor.shiyike.netapi.listener;

public interface IProgressRequestListener {

    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
