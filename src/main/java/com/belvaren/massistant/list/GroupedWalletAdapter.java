package com.belvaren.massistant.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvaren.massistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet's lists: groups, each a title row followed by its rows. A group is either the rows of
 * an adapter (addSection) or one wallet item (addItem: its title row, tagged 0, and its caption
 * row, tagged 1). Title rows and rows that can't be chosen are of kind 0, the others of kind 1.
 */
public final class GroupedWalletAdapter extends BaseAdapter {
    private final Context context;
    /** Each row: {group title} or {adapter, position} or {wallet item, tag}. */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public GroupedWalletAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter section) {
        rows.add(new Object[] {title});
        for (int i = 0; i < section.getCount(); i++) {
            rows.add(new Object[] {section, i});
        }
        notifyDataSetChanged();
    }

    public void addItem(String title, WalletItem item) {
        rows.add(new Object[] {title});
        rows.add(new Object[] {item, 0});
        if (item.isCaptionShown()) {
            rows.add(new Object[] {item, 1});
        }
        notifyDataSetChanged();
    }

    public int getItemKind(int position) {
        Object[] row = rows.get(position);
        if (row.length == 1) {
            return 0;
        }
        return row[0] instanceof WalletItem && !((WalletItem) row[0]).isEnabled() ? 0 : 1;
    }

    public int getItemType(int position) {
        return getItemKind(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemKind(position) != 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Object[] row = rows.get(position);
        return row.length == 1 ? row[0] : row[0] instanceof Adapter ? ((Adapter) row[0]).getItem((Integer) row[1]) : row[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] row = rows.get(position);
        if (row.length == 1) {
            TextView title = new TextView(context);
            title.setText((String) row[0]);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(8, 16, 8, 4);
            return title;
        }
        if (row[0] instanceof Adapter) {
            return ((Adapter) row[0]).getView((Integer) row[1], null, parent);
        }
        WalletItem item = (WalletItem) row[0];
        View view = LayoutInflater.from(context).inflate(R.layout.account_payments_list_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText((Integer) row[1] == 0 ? item.getTitle() : item.getCaption());
        view.findViewById(R.id.more).setVisibility(item.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        view.setTag(row[1]);
        return view;
    }
}
