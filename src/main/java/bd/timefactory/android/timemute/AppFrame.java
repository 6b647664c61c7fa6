package bd.timefactory.android.timemute;

import android.app.Application;

import bd.timefactory.android.timemute.config.PreferenceUtil;

/**
 * The app's Application: hands its context to the settings before any screen, widget or receiver
 * reads them.
 */
public class AppFrame extends Application {

    private static AppFrame instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);
        PreferenceUtil.setContext(this);
    }

    public static String getStr(int resId) {
        return instance.getString(resId);
    }
}
