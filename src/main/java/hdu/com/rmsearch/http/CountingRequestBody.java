/*
 * Wraps an OkHttp request body so each chunk written to the network sink is counted and passed to
 * the listener together with the delegate's length, while the content type and length pass through
 * unchanged.
 */
package hdu.com.rmsearch.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and tells the listener how many bytes of it have been written (upload
 * progress).
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; a delegate of unknown length reports -1 by OkHttp's
        // convention, and the listener then gets -1 as the total.
        long total = contentLength();
        // The counting sink sits between the delegate and the real sink, and Okio.buffer adds its
        // own buffer, so progress arrives per flushed segment rather than per delegate write, on
        // whatever thread OkHttp writes the request.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onRequestProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // Pushes the last buffered bytes through the counting sink; without it the final call,
        // with written equal to total, could be missing.
        counting.flush();
    }
}
