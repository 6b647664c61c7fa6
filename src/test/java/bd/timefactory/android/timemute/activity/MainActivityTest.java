package bd.timefactory.android.timemute.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bd.timefactory.android.timemute.AppFrame;
import bd.timefactory.android.timemute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("bd.timefactory.android.timemute");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsVersionSavedDurationAndStartButton() {
        MainActivity a = launch();
        assertTrue(a.getApplication() instanceof AppFrame);
        assertEquals("v 1.0", text(a, R.id.tv_version));
        assertEquals("0", text(a, R.id.et_set_hour));
        assertEquals("10", text(a, R.id.et_set_minute));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_timer_start).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_timer_stop).getVisibility());
    }
}
