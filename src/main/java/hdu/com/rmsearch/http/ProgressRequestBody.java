/*
 * Wraps another OkHttp request body so that its upload reports progress. Content type and length
 * are delegated to the wrapped body. writeTo routes the wrapped body's bytes through a buffered
 * CountingSink placed over the network sink. Each chunk that reaches CountingSink is forwarded
 * first, then added to a running total, which is passed to the listener together with the current
 * content length.
 */
package hdu.com.rmsearch.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Okhttp 加上进度监听
 */

public class ProgressRequestBody extends RequestBody {

    private RequestBody mRequestBody;
    private OnProgressListener mProgressListener;//进度监听接口

    public interface OnProgressListener {
        /**
         * 返回已上传内容的字节数，contentLength代表内容总字节数
         * Report how many bytes of the content have been read or written.
         *
         * @param bytesRead  已上传的字节数
         * @param contentLength 资源的总大小，出错时为 -1
         */
        void OnProgress(long bytesRead, long contentLength);
    }


    /**
     * @param mRequestBody     请求体
     * @param mProgressListener 实现了OnProgressListener接口的监听器对象
     */
    public ProgressRequestBody(RequestBody mRequestBody, OnProgressListener mProgressListener) {
        this.mRequestBody = mRequestBody;
        this.mProgressListener = mProgressListener;
    }


    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }


    @Override
    public long contentLength() {
        try {
            return mRequestBody.contentLength();
        } catch (IOException e) {
            // A length that cannot be read is reported as -1, and the listener receives that value
            // as its contentLength argument.
            return -1;
        }

    }

    /**
     * 计算上传文件的字节数
     * 计算的方法是把BufferedSink包装成自定义的sink，重写write方法读取上传文件字节数
     * 再通过OnProgress方法告诉监听器
     */
    @Override
    public void writeTo(BufferedSink mSink) throws IOException {
        // 包装完成的BufferedSink，okio 提供的方法,可以创建一个接收原始数据的Sink
        BufferedSink buffSink = Okio.buffer(new CountingSink(mSink));
        // 写入
        mRequestBody.writeTo(buffSink);
        // 立即刷新
        buffSink.flush();
    }

    /** 重写ForwardingSink以计算rawSink写入多少字节 */
    protected final class CountingSink extends ForwardingSink {

        public CountingSink(Sink mSink) {
            super(mSink);
        }

        /**
         * Running total for one writeTo call; each writeTo makes a new CountingSink, so a repeated
         * upload restarts at zero.
         */
        private long byteWrite;

        @Override
        public void write(Buffer mSource, long byteCount) throws IOException {
            // Forwarding before counting means the listener only hears of bytes the underlying
            // sink has accepted.
            super.write(mSource, byteCount);
            byteWrite += byteCount;
            // 回调，上传字节数/总字节大小，回调进度监听器的进度显示
            mProgressListener.OnProgress(byteWrite, contentLength());
        }
    }

}
