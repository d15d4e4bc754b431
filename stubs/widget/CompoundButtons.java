// Replacement of AppCompat's CompoundButtonCompat (not served under this name).
package widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class CompoundButtons {

    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static ColorStateList getButtonTintList(CompoundButton button) {
        return button.getButtonTintList();
    }
}
