/*
 * Reports every referrer broadcast to a remote tracker, with no keyword check. onReceive gathers
 * the referrer, telephony device id, secure android id and package name, each with its own
 * fallback. It URL-encodes them into one GET URL, rewrites the host through
 * RefererReciever.toTrackingHost, and starts MdotmTrackingThread, which reads trackingUrl.
 */
package com.belvaren.tools;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class MdotmReceiver extends BroadcastReceiver {
    public String trackingUrl = "";

    private String deviceId = "0";
    private String androidId = "0";

    private Thread thread = new MdotmTrackingThread(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer;
        try {
            referrer = intent.getStringExtra("referrer");
            if (referrer == null) {
                referrer = "null_referrer_found";
            }
        } catch (Exception e) {
            referrer = "exception_found_retrieving_referrer";
        }

        try {
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null id becomes a marker string, while any exception, such as a missing telephony
            // service, leaves "0", so the two cases give different values.
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = "null_deviceid_found";
            }
        } catch (Exception e) {
            deviceId = "0";
        }

        try {
            final ContentResolver resolver = context.getContentResolver();
            // Same pattern as the device id: null gives a marker, an exception gives "0".
            androidId = Settings.Secure.getString(resolver,"android_id");
            if (androidId == null) {
                androidId = "null_androidId_found";
            }
        } catch (Exception e) {
            androidId = "0";
        }


        String packageName = context.getPackageName();
        if (packageName == null) {
            packageName = "com.belvaren.everfriends";
        }


        // The one-argument URLEncoder.encode uses the platform default charset, and every value is
        // already non-null here.
        trackingUrl = "http://ads.mdotm.com/ads/receiver.php?referrer="
                + URLEncoder.encode(referrer)
                + "&package="
                + URLEncoder.encode(packageName)
                + "&deviceid="
                + URLEncoder.encode(deviceId)
                + "&androidid="
                + URLEncoder.encode(androidId);

        trackingUrl = RefererReciever.toTrackingHost(context, trackingUrl);
        thread.start();

    }
}
