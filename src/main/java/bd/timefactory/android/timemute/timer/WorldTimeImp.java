/*
 * Shows the current wall-clock time, date and day of week, refreshed every second. Each getter
 * reads the system clock when called and does not depend on start or stop. init must run first,
 * because it creates the calendar and sets the 12-hour pattern.
 */
package bd.timefactory.android.timemute.timer;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class WorldTimeImp extends AbstractTimer {

	private static final int UPDATE_TIME_DELAY = 1000; // 1sec;

	public void init() {
		super.init();
		calendar = Calendar.getInstance();
		format = Format.TIME12.form;
	}

	public void start() {
		super.start();
	}

	public void stop() {
		super.stop();
	}

	public void pause() {
		super.pause();
	}

	public void resume() {
		super.resume();
	}

	public long getTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.getTimeInMillis();
	}

	public String getTimeString() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The pattern is the one last chosen by init, setFormatHour12 or setFormatHour24.
		return (String) DateFormat.format(format, calendar);
	}

	public void setFormatHour12() {
		format = Format.TIME12.form;
	}
	public void setFormatHour24() {
		format = Format.TIME24.form;
	}
	

	@Override
	public int getUpdateTimeInMilli() {
		return UPDATE_TIME_DELAY;
	}
	@Override
	public int getUpdateTimeInMilli(long remain) {
		return UPDATE_TIME_DELAY;
	}

	public String getDateString(Context context) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The date pattern follows the device's locale settings from the context.
		return DateFormat.getDateFormat(context).format(calendar.getTime());
	}


	public String getDayOfWeekString(Context context) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Always uses the DAYOFWEEK pattern, whatever format is set.
		return (String) DateFormat.format(Format.DAYOFWEEK.form, calendar);
	}
}
