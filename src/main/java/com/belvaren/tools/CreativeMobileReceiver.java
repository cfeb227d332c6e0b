/*
 * Reports an install to a remote tracker when the referrer contains "creativemobile" in any case.
 * The client parameter is the MD5 hex of the telephony device id, or of the secure android id when
 * that is null or empty. The finished URL goes through RefererReciever.toTrackingHost into
 * trackingUrl before the paired CreativeMobileTrackingThread is started to send it.
 */
package com.belvaren.tools;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CreativeMobileReceiver extends BroadcastReceiver {
    public String trackingUrl = "";

    private Thread thread = new CreativeMobileTrackingThread(this);

    /**
     * Returns the 32 lowercase hex digits of the MD5 of src's bytes in the platform default
     * charset, or "" if MD5 is unavailable.
     */
    private static final String md5Hex (String src) {
        String hash = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            md.update(src.getBytes());

            final byte[] md5 = md.digest();
            final int len = md5.length;
            // An MD5 digest is 16 bytes, so the builder is sized to 32 characters.
            final StringBuilder hexString = new StringBuilder(len<<1);

            for (int i = 0; i < len; i++) {

                // The mask comes before the shift so a negative byte does not sign-extend; byte
                // 0xA3 gives 'a' here and then '3' below.
                final int high = (md5[i]&0xf0)>>4;
                hexString.append(Character.forDigit(high, 16));

                final int low = md5[i]&0x0f;
                hexString.append(Character.forDigit(low, 16));
            }

            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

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

        // The fallback strings never contain the keyword, so no request is made without a real
        // referrer.
        if (!TextUtils.isEmpty(referrer) && referrer.toLowerCase().contains("creativemobile")) {
            final StringBuilder builder = new StringBuilder()
                    .append("http://acm.creative-mobile.com/?adListener&op=installEvent&adID=")
                    .append(URLEncoder.encode("2"))
                    .append("&client=");

            String udid = null;
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager!=null) {
                udid = telephonyManager.getDeviceId();
            }
            // The android id is used both when there is no TelephonyManager and when it returns a
            // null or empty id.
            if (TextUtils.isEmpty(udid)) {
                final ContentResolver resolver = context.getContentResolver();
                udid = Settings.Secure.getString(resolver,"android_id");

            }


            trackingUrl = builder.append(URLEncoder.encode(md5Hex(udid))).toString();

            trackingUrl = RefererReciever.toTrackingHost(context, trackingUrl);
            thread.start();
        }
    }
}
