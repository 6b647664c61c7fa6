/*
 * Drives an AbstractTimer through a Handler. Each start path clears tickerStopped, starts the
 * timer and runs a Runnable that shows or reports the time, then reposts itself with postAtTime.
 * WorldTime and StopWatch write getTimeString into a TextView. CountDown passes the remaining time
 * to an OnTimerListener and calls alarmOn once it reaches zero. pause, resume and stop control
 * this loop through the shared ticker and tickerStopped fields, so resume only works after a
 * start.
 */
package bd.timefactory.android.timemute.control;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import bd.timefactory.android.timemute.helper.Logs;
import bd.timefactory.android.timemute.timer.AbstractTimer;

public class TimeTaskControlEx {
	public interface OnTimerListener {
		public abstract void alarmOn(long duration);

		public abstract void update(long millis);
	}

	private AbstractTimer.TimerMode timerMode = AbstractTimer.TimerMode.WorldTime;
	private AbstractTimer timer;
	private Handler uiHandler;
	private Runnable ticker;
	private boolean tickerStopped;
	private TextView tv_Output;
	private OnTimerListener onTimerListener;

	public TimeTaskControlEx(Handler uiHandler, AbstractTimer.TimerMode mode) {
		this.uiHandler = uiHandler;
		this.timerMode = mode;
		try {
			// A null mode throws NullPointerException here, which is caught so a WorldTime timer
			// is used instead; timerMode still keeps the value passed in.
			this.timer = this.timerMode.getInstance();
		}
		catch (NullPointerException e) {
			this.timer = AbstractTimer.TimerMode.WorldTime.getInstance();
		}
		this.timer.init();
	}

	public TimeTaskControlEx(Handler uiHandler) {
		this(uiHandler, AbstractTimer.TimerMode.WorldTime);
	}

	/**
	 * 모드를 변경합니다.
	 */
	public void setMode(AbstractTimer.TimerMode timerMode) {
		this.timerMode = timerMode;
		try {
			this.timer = this.timerMode.getInstance();
		}
		catch (NullPointerException e) {
			this.timer = AbstractTimer.TimerMode.WorldTime.getInstance();
		}
		this.timer.init();
	}

	public AbstractTimer getTimer() {
		return this.timer;
	}

	public AbstractTimer.TimerMode getTimerMode() {
		return timerMode;
	}

	public AbstractTimer.TimerState getTimerState() {
		return timer.getTimerState();
	}

	/**
	 * 타이머를 시작합니다.
	 */
	public void start(TextView tv_time) {
		start(tv_time, null);
	}

	/**
	 * 타이머를 시작합니다.
	 */
	public void start(TextView tv_time, OnTimerListener onTimerListener) {
		// Only these three modes start anything. CountDown keeps the listener so resume can
		// restart with it, and the listener must be non-null because the first tick calls it.
		if (AbstractTimer.TimerMode.StopWatch.equals(timerMode)) {
			startStopWatch(tv_time);
		}
		else if (AbstractTimer.TimerMode.CountDown.equals(timerMode)) {
			this.onTimerListener = onTimerListener;
			startTimer(onTimerListener);
		}
		else if (AbstractTimer.TimerMode.WorldTime.equals(timerMode)) {
			startWorldTime(tv_time);
		}
	}

	/**
	 * 타이머모드를 설정합니다.
	 */
	public void setTimerMethod(AbstractTimer.TimerMethod timerMethod) {
		timer.setTimerMethod(timerMethod);
	}

	/**
	 * 현재시간을 출력합니다.
	 */
	private void startWorldTime(TextView tv_time) {
		tv_Output = tv_time;
		tickerStopped = false;

		timer.start();

		ticker = new Runnable() {
			@Override
			public void run() {
				if (!tickerStopped) {
					tv_Output.setText(timer.getTimeString());

					int delay = timer.getUpdateTimeInMilli();
					long now = SystemClock.uptimeMillis();
					// Aligns the next tick to a multiple of the delay on the uptime clock. With
					// delay 1000 and now 12345, now % delay is 345 and next is 13000; when now is
					// already a multiple, the tick comes one full delay later.
					long next = now + (delay - now % delay);

					uiHandler.postAtTime(ticker, next);
				}
			}
		};
		// The first run happens at once on the calling thread, so the view shows the time before
		// any delay; later runs come from uiHandler.
		ticker.run();
	}

	/**
	 * 스톱워치를 시작합니다.
	 */
	public void startStopWatch(TextView tv_time) {
		tv_Output = tv_time;
		tickerStopped = false;

		timer.start();

		ticker = new Runnable() {
			@Override
			public void run() {
				if (!tickerStopped) {
					tv_Output.setText(timer.getTimeString());

					int delay = timer.getUpdateTimeInMilli();
					long now = SystemClock.uptimeMillis();
					long next = now + (delay - now % delay);

					uiHandler.postAtTime(ticker, next);
				}
			}
		};
		ticker.run();
	}

	/**
	 * 카운트다운타이머의 지정된 시간을 설정합니다.
	 */
	public void setTimerDuration(long duration) {
		Logs.d("setTimerDuration:" + duration);
		timer.setTimerDuration(duration);
	}

	/**
	 * 카운트다운타이머를 시작합니다.
	 */
	public void startTimer(final OnTimerListener onTimerListener) {
		// Drops a ticker still queued from an earlier run so that two loops do not poll the same
		// timer.
		removeCallbacks();
		tickerStopped = false;

		timer.start();

		ticker = new Runnable() {
			@Override
			public void run() {
				if (!tickerStopped) {
					long remainTime = timer.getRemainTimerDuration();
					// At zero or below, the loop stops itself and reports the full configured
					// duration, not the elapsed time; tickerStopped keeps alarmOn from firing
					// again.
					if (remainTime <= 0) {
						tickerStopped = true;
						onTimerListener.alarmOn(timer.getTimerDuration());
					}
					else {
						onTimerListener.update(remainTime);
						int delay = timer.getUpdateTimeInMilli(remainTime);
						long now = SystemClock.uptimeMillis();
						long next = now + (delay - now % delay);
						uiHandler.postAtTime(ticker, next);
					}
				}
			}
		};
		ticker.run();
	}

	private void removeCallbacks() {
		if (ticker != null && uiHandler != null) {
			uiHandler.removeCallbacks(ticker);
		}
	}

	/**
	 * 타이머를 일시멈춤합니다.
	 */
	public void pause() {
		timer.pause();
		// A tick that is already queued still runs, but it sees the flag and neither updates nor
		// reposts.
		tickerStopped = true;
	}

	/**
	 * 타이머를 재생합니다.
	 */
	public void resume() {
		timer.resume();
		// CountDown restarts with the listener stored by start(); the other modes repost their own
		// ticker without starting the timer again.
		if (AbstractTimer.TimerMode.CountDown.equals(timerMode)) {
			startTimer(onTimerListener);
		}
		else {
			// Removing the queued ticker first means resume does not leave two copies in the
			// handler.
			removeCallbacks();
			tickerStopped = false;
			ticker.run();
		}
	}

	/**
	 * 타이머를 중지합니다.
	 */
	public void stop() {
		// Queued ticks are removed before the timer stops, and init then returns the timer to its
		// starting state.
		removeCallbacks();
		timer.stop();
		this.timer.init();
		tickerStopped = true;
	}

	public boolean startable() {
		AbstractTimer.TimerState state = timer.getTimerState();
		// Returns true only for WAIT, INITTED or STOPPED.
		return (AbstractTimer.TimerState.WAIT.equals(state) || AbstractTimer.TimerState.INITTED.equals(state) || AbstractTimer.TimerState.STOPPED.equals(state));
	}
}
