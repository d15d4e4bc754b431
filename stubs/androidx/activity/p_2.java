// Replacement of an R8 class of the app's shrunk build (not served): the radio button's styleable.
package androidx.activity;

import threads.server.R;

public final class p_2 {
    /**
     * buttonTint at 0, useMaterialThemeColors at 1.
     */
    public static final int[] v = R.styleable.MaterialRadioButton;
}
