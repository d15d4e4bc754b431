package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.activity.o_2;
import androidx.activity.p_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import overlay.ThemeOverlay;

import resources.ThemeResources;

import theme.ThemeAttributes;

import threads.server.R;

import widget.CompoundButtons;

/**
 * A radio button that can tint itself from theme colors, but only when no other button tint is
 * set.
 */
public final class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * A negative attribute means that state must be absent. Rows line up with the colors built in
     * getMaterialThemeColorsTintList.
     */
    public static final int[][] STATE_LIST =
            new int[][]{
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };
    /**
     * Built on first use and then reused, so theme colors are read only once.
     */
    @Nullable
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The theme overlay is applied before the superclass reads its attributes, and
        // getContext() below returns the wrapped context.
        super(
                ThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs);

        Context wrappedContext = getContext();
        TypedArray a =
                ThemeAttributes.obtainStyledAttributes(
                        wrappedContext,
                        attrs,
                        p_2.v,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // A tint given in attributes is applied here, so onAttachedToWindow will not replace it
        // with theme colors.
        if (a.hasValue(0)) {
            CompoundButtons.setButtonTintList(this, ThemeResources.getColorStateList(wrappedContext, a, 0));
        }

        useMaterialThemeColors = a.getBoolean(1, false);
        // Recycle only after both values have been read.
        a.recycle();
    }

    @NonNull
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int[][] states = new int[4][];
            int[] colors = new int
                    [4];

            int colorControlActivated =
                    o_2.X(this, R.attr.colorControlActivated);
            int colorOnSurface =
                    o_2.X(this, R.attr.colorOnSurface);
            int colorSurface =
                    o_2.X(this, R.attr.colorSurface);

            // Checked state
            states[0] = STATE_LIST[0];
            colors[0] = o_2.l0(colorSurface, colorControlActivated, 1f);

            // Unchecked state
            states[1] = STATE_LIST[1];
            colors[1] = o_2.l0(colorSurface, colorOnSurface, 0.54f);

            // Disabled checked state
            states[2] = STATE_LIST[2];
            // This uses the same arguments as the disabled unchecked row, so a disabled button
            // looks the same whether checked or not.
            colors[2] = o_2.l0(colorSurface, colorOnSurface, 0.38f);

            // Disabled unchecked state
            states[3] = STATE_LIST[3];
            colors[3] = o_2.l0(colorSurface, colorOnSurface, 0.38f);

            tintList = new ColorStateList(states, colors);
        }
        return tintList;

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied only when the flag is on and no tint exists, so a caller's tint
        // is kept.
        if (useMaterialThemeColors && CompoundButtons.getButtonTintList(this) == null) {
            // If no button tint is set, tint ourselves.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the button tint, including one the caller set.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtons.setButtonTintList(
                    this, getMaterialThemeColorsTintList());

        } else {
            CompoundButtons.setButtonTintList(this, null);
        }
    }
}
