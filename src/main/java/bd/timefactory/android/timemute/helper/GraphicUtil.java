package bd.timefactory.android.timemute.helper;

import android.content.Context;
import android.util.DisplayMetrics;

public class GraphicUtil {

	/**
	 * Pixels to dp by the display density: 104 px on a 320 dpi screen gives 52 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
}
