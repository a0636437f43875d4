/*
 * Decorates an OkHttp RequestBody: content type and length come from the wrapped body. writeTo
 * routes its bytes through a counting ForwardingSink, so each chunk written raises a progress call
 * with the running total.
 */
package com.altalor.shiyike.netapi.httpclient;

import com.altalor.shiyike.netapi.listener.IProgressRequestListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far to the listener after each write.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final IProgressRequestListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, IProgressRequestListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per writeTo. When the wrapped body reports -1 for an unknown length, the done
        // flag never becomes true.
        final long contentLength = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            // The counter lives in the sink built by this call, so a repeated writeTo, as on a
            // retry, counts from zero again.
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                // Called on the writing thread after the bytes have passed to the real sink; e.g.
                // a 20000-byte body ends with (20000, 20000, true).
                progressListener.onRequestProgress(bytesWritten, contentLength,
                        bytesWritten == contentLength);
            }
        });
        requestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would not reach the sink, and the
        // last progress call would not fire.
        bufferedSink.flush();
    }
}
