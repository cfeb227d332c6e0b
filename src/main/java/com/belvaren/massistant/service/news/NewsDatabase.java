package com.belvaren.massistant.service.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvaren.massistant.c.CacheDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The news cache (table news of cache.db): each channel's last loaded items, and which of them the
 * user has heard.
 */
public class NewsDatabase extends CacheDatabase {

    public NewsDatabase(Context context) {
        super(context);
    }

    /** Replaces the channel's items; an item heard before stays heard. */
    public final void saveItems(NewsChannel channel, List items) {
        synchronized (lock) {
            Set heard = new HashSet();
            Cursor cursor = readableDb.query("news", new String[] {"link", "title"}, "channel = ? AND read = 1",
                    new String[] {channel.getUrl()}, null, null, null);
            while (cursor.moveToNext()) {
                heard.add(cursor.isNull(0) ? cursor.getString(1) : cursor.getString(0));
            }
            cursor.close();
            writableDb.beginTransaction();
            try {
                writableDb.delete("news", "channel = ?", new String[] {channel.getUrl()});
                for (Object o : items) {
                    NewsEntry entry = (NewsEntry) o;
                    ContentValues values = new ContentValues();
                    values.put("channel", channel.getUrl());
                    values.put("title", entry.getTitle());
                    values.put("source", entry.getSource());
                    values.put("link", entry.getLink());
                    values.put("image", entry.getImage());
                    values.put("date", entry.getDate());
                    values.put("read", heard.contains(entry.getLink() != null ? entry.getLink() : entry.getTitle()));
                    writableDb.insert("news", null, values);
                }
                writableDb.setTransactionSuccessful();
            } finally {
                writableDb.endTransaction();
            }
        }
    }

    /** The channel's items, newest first (undated ones last, in the feed's order); unheard ones only if asked. */
    public final List getItems(NewsChannel channel, boolean unheardOnly) {
        synchronized (lock) {
            List items = new ArrayList();
            Cursor cursor = readableDb.query("news", new String[] {"title", "source", "link", "image", "date"},
                    unheardOnly ? "channel = ? AND read = 0" : "channel = ?", new String[] {channel.getUrl()},
                    null, null, "date DESC, rowid");
            while (cursor.moveToNext()) {
                items.add(new NewsEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4)));
            }
            cursor.close();
            return items;
        }
    }

    public final int count(NewsChannel channel) {
        synchronized (lock) {
            Cursor cursor = readableDb.rawQuery("SELECT COUNT(*) FROM news WHERE channel = ?", new String[] {channel.getUrl()});
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            return count;
        }
    }

    /** Marks the item heard. */
    public final void saveEntry(NewsEntry entry) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("read", true);
            if (entry.getLink() != null) {
                writableDb.update("news", values, "link = ?", new String[] {entry.getLink()});
            } else if (entry.getTitle() != null) {
                writableDb.update("news", values, "link IS NULL AND title = ?", new String[] {entry.getTitle()});
            }
        }
    }

    public final void clear() {
        synchronized (lock) {
            writableDb.delete("news", null, null);
        }
    }
}
