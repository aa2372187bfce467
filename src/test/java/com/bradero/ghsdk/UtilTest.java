/*
 * Drives Util against a local HTTP server that echoes back what each request carried, so the tests
 * can check what Util sent as well as how it reads the answer. Each test gets a fresh server from
 * startServer, and stopServer shuts it down. Further tests check the app and device details that
 * Util reads from the activity given to it, the locale values, the shared data path and the stream
 * helpers.
 */
package com.bradero.ghsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.selrorio.slp3.love.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private HttpServer server;
    private String url;

    /** Answers with what it got: method, content type, extra header, body and accept; 404 under /missing. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the URL at the end of this method is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null for an absent header, so a request without Content-Type or
            // X-Game echoes the text "null" in that field, which the GET assertions rely on.
            String received = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + exchange.getRequestHeaders().getFirst("X-Game") + "|" + new String(exchange.getRequestBody().readAllBytes(), UTF_8)
                    + "|" + exchange.getRequestHeaders().getFirst("Accept");
            byte[] out = received.getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.getResponseHeaders().add("Served", "yes");
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            // A length of -1 tells HttpServer that no body follows, which HEAD needs; the other
            // methods send the exact length of the echo.
            exchange.sendResponseHeaders(status, exchange.getRequestMethod().equals("HEAD") ? -1 : out.length);
            exchange.getResponseBody().write(exchange.getRequestMethod().equals("HEAD") ? new byte[0] : out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once rather than waiting for open exchanges.
        server.stop(0);
    }

    private static String body(HttpResponse response) {
        return new String(response.body, UTF_8);
    }

    @Test
    public void postSendsJsonWithItsHeadersAndExtraHeaders() {
        // Method 0 maps to POST through HttpMethod.fromInt, and the extra headers arrive as a JSON
        // object in text, one header per key.
        HttpResponse r = Util.sendHttpRequest(url + "/score", "{\"by\":\"Zo\u00eb\"}", 0, "{\"X-Game\":\"lb2\"}", 2000);
        assertEquals(200, r.status);
        // The echo shows that Util set a JSON content type with a UTF-8 charset and an Accept
        // header by itself, added X-Game from the JSON, and sent the non-ASCII body intact.
        assertEquals("POST|application/json; charset=UTF-8|lb2|{\"by\":\"Zo\u00eb\"}|application/json", body(r));
        assertEquals("yes", r.headers.get("Served").get(0));
    }

    @Test
    public void getAndHeadReturnStatusHeadersAndBody() {
        HttpResponse get = Util.sendHttpRequest(url + "/news", "", 1, "{\"X-Game\":\"lb2\"}", -1);
        assertEquals(200, get.status);
        // Only the prefix is pinned: a GET sent no Content-Type and an empty body, yet still
        // carried the extra header.
        assertTrue(body(get).startsWith("GET|null|lb2||"));
        HttpResponse head = Util.sendHttpRequest(url + "/news", "", 2, "", 2000);
        assertEquals(200, head.status);
        assertEquals("yes", head.headers.get("Served").get(0));
        // A HEAD answer still gives status and headers, and its body is an empty array rather than
        // null.
        assertEquals(0, head.body.length);
    }

    @Test
    public void invalidExtraHeadersAreLoggedAndTheRequestStillGoes() {
        // Text that does not parse as JSON loses only the extra headers: the GET still goes out,
        // and Logger.error records the parse exception under the SDK tag.
        HttpResponse r = Util.sendHttpRequest(url + "/news", "", 1, "{not json", 2000);
        assertTrue(body(r).startsWith("GET|null|null||"));
        assertTrue(ShadowLog.getLogsForTag("BradeRoSdk").stream().anyMatch(l -> l.type == android.util.Log.ERROR && l.throwable != null));
    }

    @Test
    public void errorStatusGivesTheErrorBody() {
        // An error status is still returned as a response, with the server's body read, rather
        // than being treated as a failure.
        HttpResponse r = Util.sendHttpRequest(url + "/missing", "", 1, "", 2000);
        assertEquals(404, r.status);
        assertTrue(body(r).startsWith("GET|null|null||"));
    }

    @Test
    public void unknownMethodsGiveNoResponseAndRefusedConnectionsStatusZero() throws Exception {
        // 3 and -1 both fall outside 0 to 2, so fromInt gives kHttpUnknown and Util answers null
        // without sending anything.
        assertNull(Util.sendHttpRequest(url, "", 3, "", 2000));
        assertNull(Util.sendHttpRequest(url, "", -1, "", 2000));
        int closedPort;
        // Binding a socket and closing it at once leaves a port with no listener, so the
        // connection is refused, and Util returns a response with status 0 and null headers and
        // body rather than null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpResponse refused = Util.sendHttpRequest("http://127.0.0.1:" + closedPort + "/", "", 1, "", 2000);
        assertEquals(0, refused.status);
        assertNull(refused.headers);
        assertNull(refused.body);
    }

    @Test
    public void deviceAndAppInfoComeFromTheActivityThatTheSdkWasGiven() {
        // With no activity set, the app id and version come back as empty strings; building
        // GameActivity then registers it, as assertSame shows.
        Util.setMainActivity(null);
        assertEquals("", Util.getAppId());
        assertEquals("", Util.getAppVersion());
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(a, Util.getMainActivity());
        assertEquals("com.bradero.lb2", Util.getAppId());
        assertEquals("100861", Util.getAppVersion());
        assertEquals("android", Util.getPlatform());
        assertEquals(Build.MODEL, Util.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, Util.getOsVersion());
        assertEquals("3.3.1", Util.getBradeRoSdkVersion());
        Locale saved = Locale.getDefault();
        // Under Locale.GERMANY the language, country and currency all follow the default locale;
        // the finally block restores the old one so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("de|de|EUR", Util.getCurrentLanguageCode() + "|" + Util.getCurrentCountryCode() + "|" + Util.getCurrentCurrency());
        } finally {
            Locale.setDefault(saved);
        }

        // The path is null while external storage is unmounted; once mounted, it names an existing
        // directory under Android/data for the app's package.
        assertNull(Util.getApplicationSharedDataPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Util.getApplicationSharedDataPath());
        assertTrue(shared.isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.bradero.lb2"), shared);
    }

    @Test
    public void streamHelpersReadWholeStreams() {
        assertEquals("", Util.convertStreamToString(new ByteArrayInputStream(new byte[0])));
        assertEquals("a\nb", Util.convertStreamToString(new ByteArrayInputStream("a\nb".getBytes(UTF_8))));
        // A 40000-byte stream whose last byte alone is set checks that every byte is read, up to
        // the very end.
        byte[] large = new byte[40000];
        large[39999] = 7;
        assertArrayEquals(large, Util.readStreamData(new ByteArrayInputStream(large)));
        // A null stream gives null rather than an exception.
        assertNull(Util.readStreamData(null));
    }
}
