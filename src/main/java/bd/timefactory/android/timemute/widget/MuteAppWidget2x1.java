/*
 * Passes its own class and false to the shared base, then sets the 2x1 layout.
 */
package bd.timefactory.android.timemute.widget;

import bd.timefactory.android.timemute.R;

public class MuteAppWidget2x1 extends BaseMuteAppWidget {
    public MuteAppWidget2x1() {
        init(MuteAppWidget2x1.class, false);
        setInitialLayout(R.layout.mute_app_widget_2x1);
    }
}
