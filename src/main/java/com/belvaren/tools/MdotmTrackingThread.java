/*
 * Sends the receiver's trackingUrl as one HTTP GET on a background thread, ignoring the response
 * and all exceptions. The connection manager is shut down once execute returns or throws.
 */
package com.belvaren.tools;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class MdotmTrackingThread extends Thread {

    private MdotmReceiver receiver;

    MdotmTrackingThread(MdotmReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            final HttpClient client = new DefaultHttpClient();
            final HttpGet request = new HttpGet(this.receiver.trackingUrl);
            try {
                client.execute(request);
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        }
    }
}
