/*
 * Defines a base timer that keeps a start time, a stop time, a duration and a state, read from one
 * of two clocks. It also holds enums that choose an implementation (TimerMode), name date patterns
 * (Format) and list the states. Subclasses call init before use, then drive start, pause, resume
 * and stop. The remaining time is always computed against the clock at the moment it is read.
 */
package bd.timefactory.android.timemute.timer;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;

public abstract class AbstractTimer {
	protected Calendar calendar;
	protected String format;
	
	private TimerState state = TimerState.WAIT;
	/**
	 * Start times and durations are in this clock's unit: nanoseconds for system_nanotime,
	 * milliseconds for system_millis. A duration must be given in the same unit as the clock.
	 */
	private TimerMethod method = TimerMethod.system_nanotime;

	protected long startTime = 0;
	protected long stopTime = 0;

	protected long timerDuration = 0;

	protected Locale localeMain = Locale.getDefault();
	protected LinkedHashSet<Locale> localeSet = new LinkedHashSet<Locale>();

	public static enum TimerMode {
		WorldTime(WorldTimeImp.class),
		StopWatch(StopWatchImp.class),
		CountDown(TimeAlarmImp.class),
		Alarm(null);

		private Class<?> timerClass;

		private TimerMode(Class<?> timerClass) {
			this.timerClass = timerClass;
		}

		/**
		 * Builds the timer by reflection, so the class needs an accessible no-argument
		 * constructor. Returns null when instantiation throws.
		 */
		public AbstractTimer getInstance() {
			try {
				return (AbstractTimer) timerClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public boolean isCountDownOn() {
			return this.equals(TimerMode.CountDown);
		}
	}

	public static enum Format {
		TIME("h:mm"),
		TIME12("h:mm:ss aa"),
		TIME24("k:mm:ss"),
		DATE("yy/MM/dd"),
		DAYOFWEEK("E"),
		AMPM("aa"),
		STOPWATCH("k:mm:ss");
		public String form;

		private Format(String form) {
			this.form = form;
		}
	}

	public static enum TimerState {
		WAIT,
		INITTED,
		STARTED,
		PAUSED,
		RESUMED,
		SPLITTED,
		STOPPED
	}
	public static enum TimerMethod {
		system_nanotime{
			@Override
			long getTime() {
				return System.nanoTime();
			}
		},
		system_millis{
			@Override
			long getTime() {
				return System.currentTimeMillis();
			}
		};

		abstract long getTime();
	}

	public void init() {
		startTime = 0;
		stopTime = 0;
		timerDuration = 0;
		state = TimerState.WAIT;
		// After init the timer reads wall-clock milliseconds, whatever method was set before.
		method = TimerMethod.system_millis;
	}

	public void setTimerMethod(TimerMethod method) {
		this.method = method;
	}

	public void start() {
		startTime = method.getTime();
		state = TimerState.STARTED;
	}

	public void stop() {
		stopTime = method.getTime();
		state = TimerState.STOPPED;
	}

	public void pause() {
		// Stores the time left so that resume can count down from it. Example: duration 60000,
		// started at 1000, paused at 21000 gives 40000.
		timerDuration = getRemainTimerDuration();
		state = TimerState.PAUSED;
	}

	public void resume() {
		// Restarting from now with the stored remainder continues the countdown. Resumed at 50000
		// with 40000 stored, getRemainTimerDuration reads 40000 at that moment.
		startTime = method.getTime();
		state = TimerState.RESUMED;
	}

	public void split() {
		state = TimerState.SPLITTED;
	}

	public String getTimeString() {
		return "NOT_NULL";
	}

	public void setTimerDuration(long time) {
		timerDuration = time;
	}

	public long getTimerDuration() {
		return timerDuration;
	}

	public long getRemainTimerDuration() {
		// Goes negative once the end has passed.
		return (startTime + timerDuration) - method.getTime();
	}

	public void selectLocaleMain(Locale locale) {
		this.localeMain = locale;
	}

	public void addLocaleSub(Locale locale) {
		this.localeSet.add(locale);
	}

	public void removeLocaleSub(Locale locale) {
		this.localeSet.remove(locale);
	}

	public TimerState getTimerState() {
		return state;
	}

	public abstract int getUpdateTimeInMilli();
	
	public abstract int getUpdateTimeInMilli(long remain);
}
