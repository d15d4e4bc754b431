/*
 * Checks how MaterialRadioButton picks its button tint: once attached under a theme with no tint
 * of its own, it builds a per-state list from theme colors. A tint given in the attributes is
 * kept, and the useMaterialThemeColors flag, set in attributes or by setter, removes or restores
 * the theme tint.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import threads.server.R;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {

    private static Activity themedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before any button is created, so the theme colors it reads come from
        // Theme_Sample.
        activity.setTheme(R.style.Theme_Sample);
        return activity;
    }

    private static MaterialRadioButton attached(Activity activity, AttributeSet attrs) {
        MaterialRadioButton button = new MaterialRadioButton(activity, attrs);
        // Setting it as the content view attaches the button, which is where the theme tint is
        // applied.
        activity.setContentView(button);
        return button;
    }

    private static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    /**
     * On attach an untinted button takes the theme colors per state.
     */
    @Test
    public void attachTintsFromTheme() {
        ColorStateList tint = attached(themedActivity(), null).getButtonTintList();
        int[] want = {0xFF6200EE, 0xFF757575, 0xFF9E9E9E, 0xFF9E9E9E};
        for (int i = 0; i < 4; i++) {
            // Expected colors line up with STATE_LIST by index; the last two states share one
            // color.
            assertEquals(want[i], tint.getColorForState(MaterialRadioButton.STATE_LIST[i], 0));
        }
    }

    /**
     * An attribute tint is kept; the flag off in attributes gives no tint.
     */
    @Test
    public void attributeTintKeptAndFlagOffGivesNone() {
        Activity activity = themedActivity();
        assertEquals(0xFF00FF00, attached(activity, attrs(R.attr.buttonTint, "#FF00FF00")).getButtonTintList().getDefaultColor());
        assertNull(attached(activity, attrs(R.attr.useMaterialThemeColors, "false")).getButtonTintList());
    }

    /**
     * The flag off clears any tint; on brings back the theme tint.
     */
    @Test
    public void flagOffClearsTint() {
        MaterialRadioButton button = attached(themedActivity(), null);
        // The field keeps the theme tint that was built, so turning the flag back on must reuse
        // this same instance.
        ColorStateList theme = button.tintList;
        button.setButtonTintList(ColorStateList.valueOf(0xFF00FF00));
        button.setUseMaterialThemeColors(false);
        assertNull(button.getButtonTintList());
        button.setUseMaterialThemeColors(true);
        assertSame(theme, button.getButtonTintList());
    }
}
