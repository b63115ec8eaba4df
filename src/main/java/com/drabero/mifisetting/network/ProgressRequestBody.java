/*
 * Wraps another request body and reports how much of it has been sent, as a percentage, through
 * IRequestHandler.onProgress; the content type and length come from the delegate.
 */
package com.drabero.mifisetting.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    protected RequestBody mDelegate;
    protected IRequestHandler mListener;
    protected CountingSink mCountingSink;
    public ProgressRequestBody(RequestBody delegate,IRequestHandler listener){
        this.mDelegate=delegate;
        this.mListener=listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return mDelegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 tells OkHttp the length is unknown.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counter is made for each writeTo, so a repeated write counts from zero.
        mCountingSink=new CountingSink(sink);
        BufferedSink bufferedSink= Okio.buffer(mCountingSink);

        mDelegate.writeTo(bufferedSink);
        // The flush pushes the buffered bytes through the counter before writeTo returns; without
        // it the tail would be neither sent nor counted.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink{

        private long bytesWritten=0;
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten+=byteCount;

            // For example, 2048 of 8192 bytes gives 25, while an unknown length of -1 gives a
            // negative value.
            mListener.onProgress((int)(100f*bytesWritten/contentLength()));
        }
    }
}
