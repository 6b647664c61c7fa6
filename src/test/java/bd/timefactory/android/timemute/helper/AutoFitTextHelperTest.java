/*
 * Checks that AutoFitTextHelper sets a TextView's pixel text size from the width passed to
 * onSizeChanged. It shrinks the text until it fits, stops at a set minimum, and ignores text
 * changes before any width is known. A maximum set before layout is kept. Native graphics mode
 * lets the paint measure real text widths.
 */
package bd.timefactory.android.timemute.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoFitTextHelperTest {

    private static final String TEXT = "Mute for one hour and thirty minutes";

    /**
     * Each test starts from a fresh view at 40 px, so 40 is the size the assertions compare
     * against.
     */
    private static TextView view() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText(TEXT);
        return view;
    }

    @Test
    public void shrinksUntilTheTextFits() {
        TextView view = view();
        new AutoFitTextHelper(view).onSizeChanged(200, 20, 0, 0);
        assertTrue(view.getTextSize() < 40);
        assertTrue(view.getPaint().measureText(TEXT) <= 200);
        // The lower bound shows the size settles where the text fits rather than dropping to a
        // tiny floor.
        assertTrue(view.getTextSize() > 8);
    }

    @Test
    public void neverBelowTheMinimumAndNotBeforeLayout() {
        TextView view = view();
        AutoFitTextHelper helper = new AutoFitTextHelper(view);
        helper.setMinTextSize(20);
        helper.onTextChanged(TEXT, 0, 0, TEXT.length());
        // No onSizeChanged has run yet, so no width is known and the 40 px size stays.
        assertEquals(40f, view.getTextSize(), 0f);
        // A 10 px width cannot hold the text at 20 px or above, so the result clamps to the 20 px
        // minimum.
        helper.onSizeChanged(10, 20, 0, 0);
        assertEquals(20f, view.getTextSize(), 0f);
    }

    @Test
    public void keepsTheMaximumSetBeforeLayout() {
        TextView view = view();
        AutoFitTextHelper helper = new AutoFitTextHelper(view);
        helper.setMaxTextSize(20);
        // A 5000 px width would fit the text far above 40 px, yet the size settles at the 20 px
        // maximum.
        helper.onSizeChanged(5000, 20, 0, 0);
        assertEquals(20f, view.getTextSize(), 0f);
    }
}
