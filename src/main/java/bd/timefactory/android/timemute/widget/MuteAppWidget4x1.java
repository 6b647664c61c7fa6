/*
 * Passes its own class and false to the shared base, then sets the 4x1 layout.
 */
package bd.timefactory.android.timemute.widget;

import bd.timefactory.android.timemute.R;

public class MuteAppWidget4x1 extends BaseMuteAppWidget {
    public MuteAppWidget4x1() {
        init(MuteAppWidget4x1.class, false);
        setInitialLayout(R.layout.mute_app_widget_4x1);
    }
}
