package com.belvaren.massistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.R;
import com.belvaren.massistant.push.BasePush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The reminders (pushes and skill tasks), each with its on/off state; a tap switches it. First the
 * last changed ones are shown, then a row that opens the whole list in alphabetical order.
 */
public class TaskListAdapter extends BaseAdapter {

    private static final int RECENT = 3;

    private final Notepad notepad;

    private final List<BasePush> all;

    private List<BasePush> shown;

    private TaskListListener resetListener;

    public TaskListAdapter(Notepad notepad, List<BasePush> pushes) {
        this.notepad = notepad;
        all = new ArrayList<BasePush>(pushes);
        shown = new ArrayList<BasePush>(pushes);
        Collections.sort(shown, new Comparator<BasePush>() {
            @Override
            public int compare(BasePush a, BasePush b) {
                return b.getChangedAt().compareTo(a.getChangedAt());
            }
        });
        if (shown.size() > RECENT) {
            shown = shown.subList(0, RECENT);
        }
    }

    public final void setOnResetListener(TaskListListener listener) {
        resetListener = listener;
    }

    private boolean isReset() {
        return shown.size() == all.size();
    }

    @Override
    public int getCount() {
        return isReset() ? shown.size() : shown.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(notepad);
        if (position == shown.size()) {
            TextView more = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            more.setText(R.string.task_list_abc);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAll();
                }
            });
            return more;
        }
        final BasePush push = shown.get(position);
        final CheckedTextView row = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        row.setText(push.getTitle());
        row.setChecked(push.isEnabled());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                push.setEnabled(!push.isEnabled());
                row.setChecked(push.isEnabled());
            }
        });
        return row;
    }

    final void showAll() {
        shown = new ArrayList<BasePush>(all);
        Collections.sort(shown, new Comparator<BasePush>() {
            @Override
            public int compare(BasePush a, BasePush b) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });
        if (resetListener != null) {
            resetListener.onListReset();
        }
    }
}
