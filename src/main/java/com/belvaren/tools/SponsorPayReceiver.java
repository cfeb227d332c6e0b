/*
 * Reports every install broadcast without looking at the referrer. onReceive gathers the telephony
 * device id, secure android id and Wi-Fi MAC address, each guarded so that null becomes a marker
 * string and any exception leaves "0". It encodes them with a fixed app id into a GET URL,
 * rewrites the host through RefererReciever.toTrackingHost, and starts SponsorPayTrackingThread,
 * which reads trackingUrl.
 */
package com.belvaren.tools;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class SponsorPayReceiver extends BroadcastReceiver {
    public String trackingUrl = "";

    /**
     * "0" is the starting value and also the value left after a lookup throws.
     */
    private String deviceId = "0";
    private String androidId = "0";
    private String macAddress = "0";

    private Thread thread = new SponsorPayTrackingThread(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = "null_deviceid_found";
            }
        } catch (Exception e) {
            deviceId = "0";
        }

        try {
            final ContentResolver resolver = context.getContentResolver();
            androidId = Settings.Secure.getString(resolver,"android_id");
            if (androidId == null) {
                androidId = "null_androidId_found";
            }
        } catch (Exception e) {
            androidId = "0";
        }

        try {
            // A missing Wi-Fi service or connection info throws NullPointerException here, which
            // the catch turns into "0".
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if (macAddress == null) {
                // A null MAC reuses the same marker text as a null device id.
                macAddress = "null_deviceid_found";
            }
        } catch (Exception e) {
            macAddress = "0";
        }


        final String packageName = context.getPackageName();


        // The one-argument URLEncoder.encode uses the platform default charset; all three ids are
        // non-null by this point.
        trackingUrl = "http://service.sponsorpay.com/installs?appid="
                + URLEncoder.encode("YOUR_SPONSORPAY_APP_ID")
                + "&device_id="
                + URLEncoder.encode(deviceId)
                + "&android_id="
                + URLEncoder.encode(androidId)
                + "&mac_address="
                + URLEncoder.encode(macAddress);

        trackingUrl = RefererReciever.toTrackingHost(context, trackingUrl);
        thread.start();

    }
}
