package com.belvaren.massistant.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.alarm.AlarmContent;
import com.belvaren.massistant.engine.ValueResolver;

import java.util.List;

/**
 * The personal settings: a title and the current value, which the row's key resolves to (or the
 * value given with it). A tap opens the setting's dialog in Main.
 */
public class ContentListAdapter extends ArrayAdapter<AlarmContent> {

    private final Notepad notepad;

    public ContentListAdapter(Notepad notepad, List<AlarmContent> items) {
        super(notepad, android.R.layout.simple_list_item_2, items);
        this.notepad = notepad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlarmContent item = getItem(position);
        View row = LayoutInflater.from(notepad).inflate(android.R.layout.simple_list_item_2, parent, false);
        String value = ValueResolver.resolve(notepad, item.getMessage());
        if (value == null) {
            value = item.getAction();
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(value == null ? "" : value);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(notepad, notepad.getResourceId(item.getMessage()));
            }
        });
        return row;
    }

    /**
     * Main takes over on the given raw dialog; the notepad closes, as on back.
     */
    static void openDialog(Activity activity, int rawId) {
        Intent intent = new Intent(activity, Main.class);
        intent.setAction("com.belvaren.massistant.action.START_DIALOG");
        intent.putExtra("EXTRA_START_XML_ID", rawId);
        activity.startActivity(intent);
        activity.finish();
    }
}
