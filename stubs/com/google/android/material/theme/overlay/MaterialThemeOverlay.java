// Replacement of material-components' MaterialThemeOverlay (not served).
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import threads.server.R;

public final class MaterialThemeOverlay {

    /**
     * Wraps the context in the theme overlay named by materialThemeOverlay, if any.
     */
    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(
                set, new int[]{R.attr.materialThemeOverlay}, defStyleAttr, defStyleRes);
        int id = a.getResourceId(0, 0);
        a.recycle();
        // Wraps even a context already wrapped in this overlay, which material-components returns
        // unchanged.
        return id == 0 ? context : new ContextThemeWrapper(context, id);
    }
}
