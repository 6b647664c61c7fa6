/*
 * Measures elapsed time with a commons-lang3 StopWatch and mirrors each start, pause, resume and
 * stop into the base state. The display is refreshed every 100 ms. init must run first, because it
 * creates the StopWatch.
 */
package bd.timefactory.android.timemute.timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.time.StopWatch;

public class StopWatchImp extends AbstractTimer {

	private static final int UPDATE_TIME_DELAY = 100;
	private StopWatch stopWatch;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	static {
		// The elapsed time is a duration, so no zone offset may be added to it.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public void init() {
		super.init();
		calendar = Calendar.getInstance();
		format = Format.STOPWATCH.form;
		if (stopWatch == null) {
			// Repeated init calls reuse the same StopWatch.
			stopWatch = new StopWatch();
		}
	}

	public void start() {
		super.start();
		// The StopWatch refuses start unless it is unstarted, so it is reset first. This lets
		// start also work after stop.
		stopWatch.reset();
		stopWatch.start();
	}

	public void stop() {
		super.stop();
		try {
			// Both stop and the swallowed exception make sure reset still runs.
			if (stopWatch.isStarted()) {
				stopWatch.stop();
			}
		} catch (IllegalStateException e) {
		}
		// Reset clears the elapsed time, so getTimeString reads 00:00 after stop.
		stopWatch.reset();
	}

	public void pause() {
		super.pause();
		stopWatch.suspend();
	}

	public void resume() {
		super.resume();
		stopWatch.resume();
	}

	public String getTimeString() {
		// Only minutes and seconds are printed. For example, 3725000 ms shows as 02:05.
		calendar.setTimeInMillis(stopWatch.getTime());
		return sdf.format(calendar.getTime());
	}

	@Override
	public int getUpdateTimeInMilli() {
		return UPDATE_TIME_DELAY;
	}
	
	@Override
	public int getUpdateTimeInMilli(long remain) {
		return UPDATE_TIME_DELAY;
	}
}
