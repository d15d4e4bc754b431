package app.ui;

import static org.junit.Assert.*;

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

    private static Activity activity(boolean themed) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        if (themed) a.setTheme(R.style.Theme_Sample);
        return a;
    }

    private static MaterialRadioButton attached(Activity a, AttributeSet attrs) {
        MaterialRadioButton b = new MaterialRadioButton(a, attrs);
        a.setContentView(b);
        return b;
    }

    private static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    @Test
    public void attachTintsFromTheme() {
        ColorStateList t = attached(activity(true), null).getButtonTintList();
        int[] want = {0xFF6200EE, 0xFF757575, 0xFF9E9E9E, 0xFF9E9E9E};
        for (int i = 0; i < 4; i++) {
            assertEquals(want[i], t.getColorForState(MaterialRadioButton.STATE_LIST[i], 0));
        }
    }

    @Test
    public void attributeTintKeptAndFlagOffGivesNone() {
        Activity a = activity(true);
        assertEquals(0xFF00FF00, attached(a, attrs(R.attr.buttonTint, "#FF00FF00")).getButtonTintList().getDefaultColor());
        assertNull(attached(a, attrs(R.attr.useMaterialThemeColors, "false")).getButtonTintList());
    }

    @Test
    public void flagOffClearsTint() {
        MaterialRadioButton b = attached(activity(true), null);
        ColorStateList theme = b.tintList;
        b.setButtonTintList(ColorStateList.valueOf(0xFF00FF00));
        b.setUseMaterialThemeColors(false);
        assertNull(b.getButtonTintList());
        b.setUseMaterialThemeColors(true);
        assertSame(theme, b.getButtonTintList());
    }

    @Test(expected = IllegalArgumentException.class)
    public void themeWithoutColorsThrowsOnAttach() {
        attached(activity(false), null);
    }
}
