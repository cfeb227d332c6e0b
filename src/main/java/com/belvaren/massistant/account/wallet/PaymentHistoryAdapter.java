package com.belvaren.massistant.account.wallet;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvaren.massistant.R;

import java.util.List;

/**
 * The payment history's rows: the title, then the date and the amount (a refill with "+ ").
 */
final class PaymentHistoryAdapter extends ArrayAdapter {
    private final int layout;

    PaymentHistoryAdapter(Context context, int layout, List items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentHistoryItem item = (PaymentHistoryItem) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(item.description);
        String amount = getContext().getString(R.string.price_in_virtual_currency, Integer.parseInt(item.amount));
        ((TextView) view.findViewById(R.id.caption)).setText(DateFormat.format("dd MMM yyyy", item.timestamp) + "   "
                + (item.income ? "+ " + amount : amount));
        view.setTag(position);
        return view;
    }
}
