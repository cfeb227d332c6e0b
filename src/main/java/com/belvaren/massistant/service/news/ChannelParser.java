package com.belvaren.massistant.service.news;

import android.util.Xml;

import com.belvaren.massistant.util.AppLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a channel list (R.raw.rss_channels): {@code <Channels><Channel name adjective url/>...</Channels>},
 * in the file's order.
 */
public final class ChannelParser {
    private static final String TAG = ChannelParser.class.getSimpleName();

    private ChannelParser() {
    }

    public static List<NewsChannel> parse(InputStream in) {
        List<NewsChannel> channels = new ArrayList<NewsChannel>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Channel".equals(parser.getName())) {
                    channels.add(new NewsChannel(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "adjective"), parser.getAttributeValue(null, "url")));
                }
            }
        } catch (XmlPullParserException e) {
            AppLog.error(TAG, "Bad channel list: %s", e);
        } catch (IOException e) {
            AppLog.error(TAG, "Cannot read the channel list: %s", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read already
            }
        }
        return channels;
    }
}
