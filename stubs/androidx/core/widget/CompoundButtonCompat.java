// Replacement of androidx.core's CompoundButtonCompat (not served).
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class CompoundButtonCompat {

    /**
     * Always makes the framework call, unlike the library, which falls back to
     * TintableCompoundButton below API 21.
     */
    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static ColorStateList getButtonTintList(CompoundButton button) {
        return button.getButtonTintList();
    }
}
