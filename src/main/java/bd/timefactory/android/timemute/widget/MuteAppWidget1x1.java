/*
 * Passes its own class and false to the shared base, then sets the 1x1 layout.
 */
package bd.timefactory.android.timemute.widget;

import bd.timefactory.android.timemute.R;

public class MuteAppWidget1x1 extends BaseMuteAppWidget {
    public MuteAppWidget1x1() {
        init(MuteAppWidget1x1.class, false);
        setInitialLayout(R.layout.mute_app_widget_1x1);
    }
}
