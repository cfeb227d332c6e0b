/*
 * Singleton factory for the reaction-gallery step. It inflates the select_gallery layout as a
 * ReactsIndicatedGallery and passes it the step's params and the handler, with StateType.SELECT,
 * before returning it as the content view.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateType;

/**
 * Create reaction images gallery view.
 *
 */
public final class ReactsGalleryFactory extends ContentViewFactory {
    private static ReactsGalleryFactory instance;

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private ReactsGalleryFactory() {
        super();
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static ContentViewFactory getInstance() {
        if (instance == null) {
            instance = new ReactsGalleryFactory();
        }
        return instance;
    }

    /**
     * Create reaction images gallery view.
     */
    @Override
    public final View createView(final Context context, final ActionHandler handler, ScriptStep step,
                                 final ViewGroup anchor, final View.OnClickListener listener) {
        // The cast requires the root of select_gallery to be a ReactsIndicatedGallery; any other
        // root type throws ClassCastException.
        final ReactsIndicatedGallery gallery = (ReactsIndicatedGallery)
                View.inflate(context, R.layout.select_gallery, null);
        gallery.setItems(step.getParams(), handler, StateType.SELECT);
        return gallery;
    }
}
