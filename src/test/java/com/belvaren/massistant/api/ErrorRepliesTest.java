package com.belvaren.massistant.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.response.ErrorCode;
import com.belvaren.massistant.skills.TestSkills;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Server replies that fail a request: errors the client knows, errors it doesn't, no JSON at all. */
@RunWith(RobolectricTestRunner.class)
public class ErrorRepliesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String reply;
    private HttpServer http;

    /** A server that answers every request with reply. */
    @Before
    public void startServer() throws Exception {
        TestSkills.resetSingletons();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        PreferenceStore.getInstance(context).putString("profile_api_host", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        PreferenceStore.getInstance(context).putString("profileToken", "any");
    }

    @After
    public void stopServer() {
        http.stop(0);
        RequestManager.getInstance(context).clearServerUnavailable();
    }

    @Test
    public void anUnknownErrorTypeAndANonJsonBodyFailTheRequest() throws Exception {
        reply = "{\"error\":{\"type\":\"NEW_KIND\",\"message\":\"?\"}}";
        assertEquals(ErrorCode.UNKNOWN, ((ServerErrorException) failure()).getError().getCode());
        reply = "<html>502 Bad Gateway</html>";
        ApiRequestException notJson = failure();
        assertFalse(notJson instanceof ServerErrorException);
        assertEquals("unknown content", notJson.getMessage());
    }

    @Test
    public void notAvailableServerBlocksRequestsForTheTimeGiven() throws Exception {
        reply = "{\"error\":{\"type\":\"NOT_AVAILABLE_SERVER\",\"message\":\"60000\"}}";
        assertEquals(ErrorCode.NOT_AVAILABLE_SERVER, ((ServerErrorException) failure()).getError().getCode());
        reply = "{\"data\":{}}";
        // blocked: refused here, the server hears nothing
        assertEquals(ErrorCode.NOT_AVAILABLE_SERVER, ((ServerErrorException) failure()).getError().getCode());
        assertEquals(1, requests.get());
        // for the 60000 ms the server named; once they are over, requests go out again
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        long until = preferences.getLong("serverNotAvailbleTime", -1) - System.currentTimeMillis();
        assertTrue(until > 50000 && until <= 60000);
        preferences.setLongValue("serverNotAvailbleTime", System.currentTimeMillis() - 1);
        RequestManager manager = RequestManager.getInstance(context);
        manager.sendRequest(new ApiRequest(CommandType.RETRIEVE_PROFILE));
        assertEquals(2, requests.get());
    }

    private ApiRequestException failure() {
        try {
            RequestManager.getInstance(context).sendRequest(new ApiRequest(CommandType.RETRIEVE_PROFILE));
            fail("the request fails");
            return null;
        } catch (ApiRequestException e) {
            return e;
        }
    }
}
