/*
 * Stores the mute timer's settings in one private SharedPreferences file through static getter and
 * setter pairs. setContext must run before any other call, because every method opens the file
 * through the stored context and throws a NullPointerException while it is null. Each setter
 * commits synchronously and ignores the boolean result. Each getter returns a default when its key
 * was never written.
 */
package bd.timefactory.android.timemute.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import bd.timefactory.android.timemute.AppConfig;

public class PreferenceUtil {

	private static final String PREFERENCE_TIMEMUTE = "PREFERENCE_TIMEMUTE";
	private static final String _SET_MUTE_TIME_HOUR = "_SET_MUTE_TIME_HOUR";
	private static final String _SET_MUTE_TIME_MIN = "_SET_MUTE_TIME_MIN";
	private static final String _SET_MUTE_END_TIME = "_SET_MUTE_END_TIME";
	private static final String _SET_MUTE_TIMER_CHANGE_MODE = "_SET_MUTE_TIMER_CHANGE_MODE";
	private static final String _SET_MUTE_TIMER_ORIGIN_MODE = "_SET_MUTE_TIMER_ORIGIN_MODE";

	/**
	 * Shared by every method; it holds the last Context passed to setContext.
	 */
	private static Context context = null;

	public static void setContext(Context context) {
		PreferenceUtil.context = context;
	}

	@SuppressLint("NewApi")
	public static void setTimerDuration(String[] duration) throws Exception {
		// Index 0 is saved as the hour and index 1 as the minute, so {"1", "30"} saves hour "1"
		// and minute "30"; any other length is rejected before anything is written.
		if (duration.length != 2) {
			throw new Exception("The length of parameter should be 2");
		}
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE).edit();

		prefs.putString(_SET_MUTE_TIME_HOUR, duration[0]);
		prefs.putString(_SET_MUTE_TIME_MIN, duration[1]);
		prefs.commit();
	}

	@SuppressLint("NewApi")
	public static String[] getTimerDuration() {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE);
		// The two keys are read separately, so a file holding only one of them returns that value
		// paired with the AppConfig default for the other.
		String hour = prefs.getString(_SET_MUTE_TIME_HOUR, AppConfig.Lock.INITIAL_TIMER_HOUR);
		String min = prefs.getString(_SET_MUTE_TIME_MIN, AppConfig.Lock.INITIAL_TIMER_MINUTE);
		return new String[] { hour, min };
	}

	public static void setScheduleEndTime(long endTime) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE).edit();
		prefs.putLong(_SET_MUTE_END_TIME, endTime);
		prefs.commit();
	}

	public static long getScheduleEndTime() {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE);
		// Returns 0 when no end time has been saved.
		return prefs.getLong(_SET_MUTE_END_TIME, 0);
	}

	public static void setMuteTimerChangeMode(int changeMode) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE).edit();
		prefs.putInt(_SET_MUTE_TIMER_CHANGE_MODE, changeMode);
		prefs.commit();
	}

	public static int getMuteTimerChangeMode() {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE);
		// Returns 0 when the mode was never saved; the origin mode below uses the same default.
		return prefs.getInt(_SET_MUTE_TIMER_CHANGE_MODE, 0);
	}

	public static void setMuteTimerOriginMode(int originMode) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE).edit();
		prefs.putInt(_SET_MUTE_TIMER_ORIGIN_MODE, originMode);
		prefs.commit();
	}

	public static int getMuteTimerOriginMode() {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_TIMEMUTE, Context.MODE_PRIVATE);
		return prefs.getInt(_SET_MUTE_TIMER_ORIGIN_MODE, 0);
	}
}
