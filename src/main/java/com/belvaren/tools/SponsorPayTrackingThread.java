/*
 * Sends the receiver's trackingUrl as one HTTP GET on its own thread and consumes any response
 * entity. The connection manager is shut down in finally, and all exceptions are discarded.
 */
package com.belvaren.tools;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SponsorPayTrackingThread extends Thread {

    private SponsorPayReceiver receiver;

    SponsorPayTrackingThread(SponsorPayReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            final HttpClient client = new DefaultHttpClient();
            try {
                final HttpGet request = new HttpGet(this.receiver.trackingUrl);
                // Consuming the entity releases the connection before shutdown; a response without
                // a body returns a null entity, which is skipped.
                final HttpEntity entity = client.execute(request).getEntity();
                if (entity != null) {
                    entity.consumeContent();
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        }
    }
}
