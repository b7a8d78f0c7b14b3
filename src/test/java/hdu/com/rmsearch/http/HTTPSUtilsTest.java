/*
 * Checks that the OkHttp client built by HTTPSUtils sends a request to the URL exactly as written
 * when the rmsearch.backend property is absent. Before each test a loopback HttpServer is started
 * on a free port. It answers every path with the request URI it received, so the body shows which
 * path arrived. Teardown clears the property and stops the server.
 */
package hdu.com.rmsearch.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;

/** Without the rmsearch.backend setting (which every job test sets) a request goes where it is written. */
@RunWith(RobolectricTestRunner.class)
public class HTTPSUtilsTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build base; the
        // second 0 keeps the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request gets status 200 and its own URI (path plus any query) as the body.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // System properties are shared by the whole JVM, so clearing here keeps a value set in one
        // test from redirecting requests in the next.
        System.clearProperty("rmsearch.backend");
        server.stop(0);
    }

    private String get(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // The call runs synchronously, and try-with-resources closes the response with its body.
        try (Response response = new HTTPSUtils(RuntimeEnvironment.getApplication()).getInstance().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void withoutPropertyRequestGoesWhereWritten() throws Exception {
        System.clearProperty("rmsearch.backend");
        assertEquals("/plain/path", get(base + "/plain/path"));
    }
}
