/*
 * Singleton factory for the selection-menu step. It inflates the select layout as a LinearLayout
 * and gives it layout params that fill the parent in both directions. It also keeps item layout
 * params whose left and right margins are set to 10dp, converted to pixels, on each createView
 * call.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ScriptStep;

/**
 * Create Selection menu widget.
 *
 */
public final class SelectViewFactory extends ContentViewFactory {
    private static SelectViewFactory instance;
    private LinearLayout.LayoutParams fullParams;
    private LinearLayout.LayoutParams itemParams;

    private SelectViewFactory() {
        super();
        // Items span the full width and keep their natural height.
        itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // -1 is MATCH_PARENT, so the container fills its parent in width and height.
        fullParams = new LinearLayout.LayoutParams(-1, -1);
    }

    public static ContentViewFactory getInstance() {
        if (instance == null) {
            instance = new SelectViewFactory();
        }
        return instance;
    }

    /**
     * Inflate select widget.
     */
    @Override
    public final View createView(final Context context, final ActionHandler handler, ScriptStep step,
                                 ViewGroup anchor, View.OnClickListener listener) {
        // Margins are recomputed on each call because the pixel value is converted through the
        // given context.
        final int px10 = ViewUtil.dpToPx(context, 10);
        itemParams.leftMargin = px10;
        itemParams.rightMargin = px10;
        final LinearLayout container = (LinearLayout) View.inflate(context, R.layout.select,
                null);
        // The same fullParams object is shared by every container this factory returns.
        container.setLayoutParams(fullParams);
        return container;
    }

}
