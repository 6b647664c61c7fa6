package bd.timefactory.android.timemute.timer;

/**
 * The countdown timer: it ticks each second, and once under a second remains, at the moment it
 * runs out.
 */
public class TimeAlarmImp extends AbstractTimer {

	private static final int UPDATE_TIME_DELAY = 1000; // 1sec;

	@Override
	public int getUpdateTimeInMilli() {
		return UPDATE_TIME_DELAY;
	}

	@Override
	public int getUpdateTimeInMilli(long remain) {
		return (remain > 0 && remain < UPDATE_TIME_DELAY) ? (int) remain : UPDATE_TIME_DELAY;
	}
}
