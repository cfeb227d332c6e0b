package com.belvaren.tools;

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
            final HttpGet request = new HttpGet(this.receiver.trackingUrl);
            client.execute(request);
        } catch (Exception e) {
        }
    }
}
