/*
 * Handles the install referrer broadcast. It saves the raw referrer into two private files,
 * "freferrer" and "sreferrer", and then hands the same intent in turn to the imported analytics
 * and referral receivers and to this package's tracker receivers. The static getters and clears
 * let other code read and delete each saved copy on its own. toTrackingHost is the shared step
 * every tracker uses to redirect its URL.
 */
package com.belvaren.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.util.AppConfig;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.tapjoy.TapjoyReferralTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class RefererReciever extends BroadcastReceiver {

    public static String getFirstReferrer(Context context) {
        final String encodedReferrer = readFile(context, "freferrer");
        // readFile yields "" when the file is missing or unreadable, and null when the file is
        // empty.
        return Uri.decode(encodedReferrer);
    }

    public static void clearFirstReferrer(Context context) {
        try {
            // A failed delete is ignored; the file then stays and is read again later.
            context.deleteFile( "freferrer");
        } catch (Exception e) {
        }
    }

    public static boolean hasSecondReferrer(Context context) {
        return fileExists(context, "sreferrer");
    }

    public static String getSecondReferrer(Context context) {
        final String encodedReferrer = readFile(context, "sreferrer");
        return Uri.decode(encodedReferrer);
    }

    public static void clearSecondReferrer(Context context) {
        try {
            context.deleteFile( "sreferrer");
        } catch (Exception e) {
        }
    }

    /**
     * The trackers' hosts are third parties': the setting TRACKING_HOST (massistant.properties), when
     * set, takes the place of the url's scheme and host.
     */
    static String toTrackingHost(Context context, String url) {
        String host = AppConfig.getInstance(context).getString("TRACKING_HOST", null);
        // The pattern takes the scheme and everything up to the first slash or question mark, so
        // the path and query survive; a URL not starting with http or https is returned unchanged.
        // host is a regex replacement string, so a $ or backslash in it is treated as a group
        // reference or escape.
        return host == null ? url : url.replaceFirst("^https?://[^/?]+", host);
    }

    private static boolean fileExists(Context context, String filename) {
        boolean exists = false;
        try {
            exists = context.getFileStreamPath(filename).exists();
        } catch (Exception e) {
        }
        return exists;
    }

    private static String readFile(Context context, String filename) {
        String data = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));
            // Only the first line is kept, matching writeFile, which writes the value with no
            // newline.
            data = reader.readLine();
        } catch (Exception e) {
        } finally {
            if (reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private static void writeFile(Context context, String filename, String data) {
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so each broadcast overwrites the saved
            // referrer.
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE)));
            // Writer.append writes the text "null" for a null value, so a broadcast without the
            // extra stores that word.
            writer.append(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same value goes into both files so the first and second copies can be consumed and
        // cleared independently.
        final String firstReferrer = intent.getExtras().getString("referrer");
        writeFile(context, "freferrer", firstReferrer);
        writeFile(context, "sreferrer", firstReferrer);

        // Each receiver is created fresh because the package's trackers hold a thread that can be
        // started only once.
        new AnalyticsReceiver().onReceive(context, intent);
        new MdotmReceiver().onReceive(context, intent);
        new TapjoyReferralTracker().onReceive(context, intent);
        new CreativeMobileReceiver().onReceive(context, intent);
        new SponsorPayReceiver().onReceive(context, intent);
        new AlawarReceiver().onReceive(context, intent);

        // Clears the abort flag, which matters only for an ordered broadcast.
        clearAbortBroadcast();
    }

}
