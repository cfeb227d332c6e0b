package com.belvaren.massistant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.R;

import java.util.List;

/**
 * The "add a social network" row; a tap opens the social networks dialog in Main.
 */
public class AddProfileAdapter extends ArrayAdapter<String> {

    private final Notepad notepad;

    public AddProfileAdapter(Notepad notepad, List<String> titles) {
        super(notepad, android.R.layout.simple_list_item_1, titles);
        this.notepad = notepad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, null, parent);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentListAdapter.openDialog(notepad, R.raw.notebook_sn);
            }
        });
        return row;
    }
}
