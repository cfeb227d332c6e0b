/*
 * Reports an install to a remote tracker, but only when the install referrer contains "alawar" in
 * any letter case. onReceive builds a GET URL from the package name and a number mixed from the
 * telephony device id and the secure android id. It passes the URL through
 * RefererReciever.toTrackingHost and stores it in the public trackingUrl field, then starts the
 * AlawarTrackingThread made with this receiver. That thread reads trackingUrl only once it runs,
 * so the field must be set before start.
 */
package com.belvaren.tools;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.net.URLEncoder;

public class AlawarReceiver extends BroadcastReceiver {
    public String trackingUrl = "";

    private Thread thread = new AlawarTrackingThread(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer;
        try {
            referrer = intent.getStringExtra("referrer");
            // Both fallback strings lack the keyword, so a missing extra or a failed read means
            // nothing is sent.
            if (referrer == null) {
                referrer = "null_referrer_found";
            }
        } catch (Exception e) {
            referrer = "exception_found_retrieving_referrer";
        }

        if (!TextUtils.isEmpty(referrer) && referrer.toLowerCase().contains("alawar")) {
            String gameId = context.getPackageName();
            if (gameId == null) {
                gameId = "com.belvaren.everfriends";
            }

            final StringBuilder builder = new StringBuilder()
                    .append("http://udid.logger.services.alawar.com/track.php?action=install&gameId=")
                    .append(URLEncoder.encode(gameId))
                    .append("&udid=");

            final ContentResolver resolver = context.getContentResolver();
            final String android_id = Settings.Secure.getString(resolver,"android_id");
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String mac = telephonyManager.getDeviceId();

            // udid combines the device id hash with half of the hex android id
            long fifi = 0;
            if (mac!=null) {
                // The int hash is sign-extended to long and shifted by 16, so hashCode 1 becomes
                // 65536.
                fifi = (long) (mac.hashCode()) << 16;
            }
            if (android_id != null) {
                // The id is parsed as base 16 and halved by integer division, so "1f" gives 15
                // before the XOR; text that is not hex throws NumberFormatException, which is not
                // caught here.
                fifi ^= new BigInteger(android_id, 16).divide(new BigInteger("2")).longValue();
            }

            final String udid = String.valueOf(fifi);

            trackingUrl = builder.append(URLEncoder.encode(udid)).toString();

            trackingUrl = RefererReciever.toTrackingHost(context, trackingUrl);
            thread.start();
        }

    }
}
