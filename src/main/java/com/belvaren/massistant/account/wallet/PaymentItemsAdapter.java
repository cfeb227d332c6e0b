package com.belvaren.massistant.account.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvaren.massistant.list.WalletItem;

import java.util.List;

/**
 * Rows of the refill screen: each item's title, its description as the caption (when the layout
 * has one), the "more" mark, and a progress indicator while the lists are not loaded. Each row's
 * tag is its index.
 */
final class PaymentItemsAdapter extends ArrayAdapter {
    private final int layout;
    private final int titleId;
    private final int captionId;
    private final int moreId;
    private final boolean more;
    private final int progressId;
    private final boolean loaded;

    PaymentItemsAdapter(Context context, int layout, int titleId, int captionId, int moreId, boolean more, List items) {
        this(context, layout, titleId, captionId, moreId, more, items, false, 0, true);
    }

    PaymentItemsAdapter(Context context, int layout, int titleId, int captionId, int moreId, boolean more, List items,
            boolean withProgress, int progressId, boolean loaded) {
        super(context, layout, items);
        this.layout = layout;
        this.titleId = titleId;
        this.captionId = captionId;
        this.moreId = moreId;
        this.more = more;
        this.progressId = withProgress ? progressId : 0;
        this.loaded = loaded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletItem item = (WalletItem) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(titleId)).setText(item.getTitle());
        if (captionId != 0) {
            ((TextView) view.findViewById(captionId)).setText(item.getDescription());
        }
        view.findViewById(moreId).setVisibility(more && loaded ? View.VISIBLE : View.INVISIBLE);
        if (progressId != 0) {
            view.findViewById(progressId).setVisibility(loaded ? View.GONE : View.VISIBLE);
        }
        view.setTag(position);
        return view;
    }
}
