/*
 * Sends the receiver's trackingUrl as one HTTP GET on its own thread, consumes any response body,
 * and shuts the connection manager down in the finally block. Every exception, a malformed URL
 * included, is swallowed.
 */
package com.belvaren.tools;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class AlawarTrackingThread extends Thread {

    private AlawarReceiver receiver;

    AlawarTrackingThread(AlawarReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            final HttpClient client = new DefaultHttpClient();
            try {
                // trackingUrl is read when run starts, not when this thread is constructed.
                final HttpGet request = new HttpGet(this.receiver.trackingUrl);
                final HttpResponse response = client.execute(request);
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        }
    }
}
