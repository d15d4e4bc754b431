// Replacement of material-components' MaterialColors (not served): theme colours and colour layering.
package com.google.android.material.color;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public final class MaterialColors {

    /**
     * The colour that attr resolves to in the view's theme; throws when the theme lacks it.
     */
    public static int getColor(View v, int attr) {
        TypedValue value = new TypedValue();
        if (!v.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(v.getResources().getResourceName(attr) + " is not set in the theme");
        }
        return value.resourceId != 0 ? v.getContext().getColor(value.resourceId) : value.data;
    }

    /**
     * fg with its alpha scaled by alpha, composited over bg.
     */
    public static int layer(int bg, int fg, float alpha) {
        int fa = Math.round(Color.alpha(fg) * alpha);
        int ba = Color.alpha(bg);
        int a = 0xFF - (0xFF - ba) * (0xFF - fa) / 0xFF;
        return Color.argb(a, mix(Color.red(fg), fa, Color.red(bg), ba, a),
                mix(Color.green(fg), fa, Color.green(bg), ba, a), mix(Color.blue(fg), fa, Color.blue(bg), ba, a));
    }

    private static int mix(int fc, int fa, int bc, int ba, int a) {
        return a == 0 ? 0 : (0xFF * fc * fa + bc * ba * (0xFF - fa)) / (a * 0xFF);
    }
}
