package com.belvaren.massistant.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections: each section is an adapter, optionally under a header row.
 */
public class NoteListAdapter extends BaseAdapter {

    private final Context context;

    private final List<Section> sections = new ArrayList<Section>();

    public NoteListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds a section under a header; the returned setter changes the header text.
     */
    public final TextSetter addSection(String header, ListAdapter adapter) {
        Section section = new Section(header, adapter);
        sections.add(section);
        return section;
    }

    public final void addAdapter(ListAdapter adapter) {
        sections.add(new Section(null, adapter));
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position < section.size()) {
                return section.isHeader(position) ? section.header : section.adapter.getItem(section.toChild(position));
            }
            position -= section.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections) {
            if (position < section.size()) {
                return !section.isHeader(position) && section.adapter.isEnabled(section.toChild(position));
            }
            position -= section.size();
        }
        return false;
    }

    /**
     * Rows are not reused across sections: every section builds its own views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Section section : sections) {
            if (position < section.size()) {
                if (section.isHeader(position)) {
                    TextView header = (TextView) LayoutInflater.from(context)
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                    header.setText(section.header);
                    header.setTypeface(Typeface.DEFAULT_BOLD);
                    return header;
                }
                return section.adapter.getView(section.toChild(position), null, parent);
            }
            position -= section.size();
        }
        return null;
    }

    private final class Section implements TextSetter {
        String header;
        final ListAdapter adapter;

        Section(String header, ListAdapter adapter) {
            this.header = header;
            this.adapter = adapter;
        }

        int size() {
            return (header == null ? 0 : 1) + adapter.getCount();
        }

        boolean isHeader(int position) {
            return header != null && position == 0;
        }

        int toChild(int position) {
            return header == null ? position : position - 1;
        }

        @Override
        public void setText(String text) {
            header = text;
        }
    }
}
