// Replacement of material-components' MaterialResources (not served).
package com.google.android.material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class MaterialResources {

    /**
     * The colour state list at index: a referenced resource, else the value itself.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        int id = a.getResourceId(index, 0);
        return id != 0 ? context.getColorStateList(id) : a.getColorStateList(index);
    }
}
