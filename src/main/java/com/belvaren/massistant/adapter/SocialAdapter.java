package com.belvaren.massistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.service.social.UserProfile;

import java.util.List;

/**
 * The connected social network profiles: the network and the user's name there. A tap asks
 * whether to remove the profile.
 */
public class SocialAdapter extends ArrayAdapter<UserProfile> {

    private final Notepad notepad;

    public SocialAdapter(Notepad notepad, List<UserProfile> profiles) {
        super(notepad, android.R.layout.simple_list_item_2, profiles);
        this.notepad = notepad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserProfile profile = getItem(position);
        View row = LayoutInflater.from(notepad).inflate(android.R.layout.simple_list_item_2, parent, false);
        String network = profile.getLabelRes() != 0 ? notepad.getString(profile.getLabelRes()) : String.valueOf(profile.getNetwork());
        ((TextView) row.findViewById(android.R.id.text1)).setText(network);
        ((TextView) row.findViewById(android.R.id.text2)).setText(profile.getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notepad.confirmRemove(profile);
            }
        });
        return row;
    }
}
