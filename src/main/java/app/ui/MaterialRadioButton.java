/*
 * A radio button that wraps its context in a Material theme overlay and reads the buttonTint and
 * useMaterialThemeColors attributes from it. When theme colors are enabled and no tint is set when
 * the view is attached, it builds a four-state tint list from theme colors. It caches that list
 * and applies it as the button tint.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import threads.server.R;

public final class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Each row fixes both the enabled and the checked state, where a negative id means the state
     * must be absent, so every combination matches exactly one row.
     */
    public static final int[][] STATE_LIST =
            new int[][]{
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };
    /**
     * Built on the first request and kept; nothing in this class clears it, so later theme changes
     * are not picked up.
     */
    @Nullable
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The overlay has to be applied in the super call itself, because the wrapped context is a
        // constructor argument.
        super(
                MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs);

        Context wrappedContext = getContext();
        // The attributes are read from the wrapped context, so values from the overlay style
        // apply.
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        wrappedContext,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // An explicit tint is applied only when the attribute is present; otherwise the tint stays
        // unset, which onAttachedToWindow relies on.
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(wrappedContext, a, R.styleable.MaterialRadioButton_buttonTint));
        }

        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // Both values have been read, so the TypedArray can be returned to the pool.
        a.recycle();
    }

    @NonNull
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int[][] states = new int[4][];
            int[] colors = new int
                    [4];

            int colorControlActivated =
                    MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface =
                    MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface =
                    MaterialColors.getColor(this, R.attr.colorSurface);

            // Checked state
            states[0] = STATE_LIST[0];
            // Each color is the second color laid over colorSurface at the given opacity. At 1f
            // the activated color covers the surface completely.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);

            // Unchecked state
            states[1] = STATE_LIST[1];
            // An unchecked enabled button shows colorOnSurface at 54% opacity over the surface.
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);

            // Disabled checked state
            states[2] = STATE_LIST[2];
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            // Disabled unchecked state
            states[3] = STATE_LIST[3];
            // Both disabled states use the same 38% blend, so checked and unchecked look alike
            // when disabled.
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            tintList = new ColorStateList(states, colors);
        }
        return tintList;

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme tint is applied at attach time, and only if a tint is still unset, so an
        // explicit buttonTint always takes precedence.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            // If no button tint is set, tint ourselves.
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(
                    this, getMaterialThemeColorsTintList());

        } else {
            // Clearing the tint to null drops back to the button's default look.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
