package bd.timefactory.android.timemute.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppHelper {

	/**
	 * The manifest's versionName, or an empty string if the package can't be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e(e);
			return "";
		}
	}
}
