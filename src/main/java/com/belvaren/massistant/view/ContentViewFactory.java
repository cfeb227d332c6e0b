/*
 * Abstract builder for the input view of one script step. ViewUtil.showQuestion picks a subclass
 * by the step's type and puts the returned view into the gallery container.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ScriptStep;

public abstract class ContentViewFactory {

    /**
     * The parent passed here is the gallery container, whose old children are removed only after
     * this returns.
     */
    public abstract View createView(final Context context,
                                    final ActionHandler actionHandler,
                                    final ScriptStep scriptStep,
                                    final ViewGroup parent,
                                    final View.OnClickListener onClickListener);
}
