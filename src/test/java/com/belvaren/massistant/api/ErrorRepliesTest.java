package com.belvaren.massistant.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.response.ErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Replies the client does not know: an error type it has no code for, a body that is no JSON. */
@RunWith(RobolectricTestRunner.class)
public class ErrorRepliesTest {

    @Test
    public void anUnknownErrorTypeAndANonJsonBodyFailTheRequest() throws Exception {
        assertEquals(ErrorCode.UNKNOWN, ((ServerErrorException) replyTo("{\"error\":{\"type\":\"NEW_KIND\",\"message\":\"?\"}}")).getError().getCode());
        ApiException2 notJson = replyTo("<html>502 Bad Gateway</html>");
        assertFalse(notJson instanceof ServerErrorException);
        assertEquals("unknown content", notJson.getMessage());
    }

    /** The error a profile request ends with when the server answers body. */
    private static ApiException2 replyTo(final String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance(context).putString("profile_api_host", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        PreferenceStore.getInstance(context).putString("profileToken", "any");
        try {
            RequestManager.getInstance(context).sendRequest(new Message2(CommandType.RETRIEVE_PROFILE));
            fail("the request fails");
            return null;
        } catch (ApiException2 e) {
            return e;
        } finally {
            http.stop(0);
        }
    }
}
