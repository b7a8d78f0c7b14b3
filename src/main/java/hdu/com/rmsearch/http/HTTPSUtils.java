package hdu.com.rmsearch.http;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives the app's OkHttpClient. One client is shared by every screen, so all calls use the same
 * connection pool and threads.
 * When the Java system property "rmsearch.backend" holds a base address (e.g.
 * "http://127.0.0.1:8123"), every request is sent there instead of to the scheme, host and port
 * written in the code; path and query stay as they are. Without it requests go where the code says.
 */
public class HTTPSUtils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)   // uploads of pictures and videos
            .addInterceptor(new BackendInterceptor())
            .build();

    public HTTPSUtils(Context context) {
    }

    public OkHttpClient getInstance() {
        return client;
    }

    /** Rewrites scheme, host and port to the "rmsearch.backend" address; read on every request. */
    static class BackendInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String backend = System.getProperty("rmsearch.backend");
            if (backend == null || backend.isEmpty()) {
                return chain.proceed(request);
            }
            HttpUrl base = HttpUrl.get(backend);
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
