/*
 * Holds app-wide settings as static members: a widget host id, a fixed debug flag, lock timing and
 * default timer fields, and store and contact strings. init keeps the given context in a static
 * field and starts logging with false.
 */
package bd.timefactory.android.timemute;

import android.content.Context;

import bd.timefactory.android.timemute.helper.Logs;

public class AppConfig {

    public static int MY_WIDGET_HOST_ID = 1257745;

    private static Context context;

    /**
     * Always false, because it only returns the private constant below.
     */
    public static boolean isDebug() {
        return Builds.DEBUG;
    }

    public static void init(Context context) {
        AppConfig.context = context;
        Logs.init(false);
    }

    private static class Builds {
        private static final boolean DEBUG = false;
    }

    public static class Lock {

        /**
         * 30 * 1000 is thirty seconds in milliseconds.
         */
        public static final long BREAKLOCK_TIME = 30 * 1000;

        public final static String INITIAL_TIMER_HOUR = "0";
        public final static String INITIAL_TIMER_MINUTE = "10";
    }

    public static class Config {
        public static final String PLAYSTORE_MARKET_URI = "market://details?id=bd.timefactory.android.timemute";
        public static final String OFFICIAL_EMAIL = "support@mail.example";
    }
}
