/*
 * Runs TimeTaskControlEx on a main-looper Handler in its three modes: a wall clock written to a
 * TextView, a stopwatch, and a countdown reported through OnTimerListener. Real time has to pass
 * for elapsed or remaining time to change, so tests pair Thread.sleep with idle, which runs the
 * handler's posted ticks. Each mode is taken through pause, resume and stop, checking both the
 * displayed text and the number of callbacks.
 */
package bd.timefactory.android.timemute.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import bd.timefactory.android.timemute.timer.AbstractTimer;
import bd.timefactory.android.timemute.timer.TimeAlarmImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeTaskControlExTest {

    /**
     * One view shared by the clock and stopwatch tests. The countdown tests pass null and read the
     * recorder instead.
     */
    private final TextView out = new TextView(RuntimeEnvironment.getApplication());

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records the countdown's callbacks. */
    private static class Recorder implements TimeTaskControlEx.OnTimerListener {
        final List<Long> updates = new ArrayList<>();
        int alarms;

        @Override
        public void alarmOn(long duration) {
            alarms++;
        }

        @Override
        public void update(long millis) {
            updates.add(millis);
        }

        long last() {
            return updates.get(updates.size() - 1);
        }
    }

    @Test
    public void worldTimeWritesTheClockEachSecond() {
        TimeTaskControlEx control = new TimeTaskControlEx(new Handler());
        control.start(out);
        // The default mode is expected to write the time of day at once, in a form like "3:07:09
        // PM".
        assertTrue(out.getText().toString(), out.getText().toString().matches("\\d{1,2}:\\d\\d:\\d\\d [AP]M"));
        out.setText("");
        // After one second of looper time, the text is rewritten.
        idle(1000);
        assertTrue(out.getText().length() > 0);
    }

    @Test
    public void stopWatchCountsPausesResumesAndStops() throws Exception {
        // An offset of 5:30 must not show up in the elapsed minutes.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            stopWatch();
        } finally {
            // Restores the zone so other tests aren't run in the +5:30 offset.
            TimeZone.setDefault(zone);
        }
    }

    private void stopWatch() throws Exception {
        TimeTaskControlEx control = new TimeTaskControlEx(new Handler(), AbstractTimer.TimerMode.StopWatch);
        control.start(out);
        assertEquals("00:00", out.getText().toString());
        // Elapsed time is measured on the real clock, so 1.1 s of sleep is needed. The idle then
        // runs the tick that shows "00:01".
        Thread.sleep(1100);
        idle(100);
        assertEquals("00:01", out.getText().toString());

        control.pause();
        assertEquals(AbstractTimer.TimerState.PAUSED, control.getTimerState());
        out.setText("");
        Thread.sleep(1000);
        idle(1000);
        // While paused, no tick may write to the view, even after real time has passed.
        assertEquals("", out.getText().toString());

        control.resume();
        // Resume redraws "00:01" at once, so the paused second isn't counted.
        assertEquals("00:01", out.getText().toString());
        Thread.sleep(1000);
        idle(100);
        assertEquals("00:02", out.getText().toString());

        control.stop();
        assertTrue(control.startable());
        // After stop the control can start again, and it counts from zero.
        control.start(out);
        assertEquals("00:00", out.getText().toString());
    }

    @Test
    public void countDownPausesResumesWithTheTimeLeftAndStops() throws Exception {
        TimeTaskControlEx control = new TimeTaskControlEx(new Handler());
        // Switching to countdown is expected to replace the timer with a TimeAlarmImp.
        control.setMode(AbstractTimer.TimerMode.CountDown);
        assertTrue(control.getTimer() instanceof TimeAlarmImp);
        Recorder recorder = new Recorder();
        control.setTimerDuration(60000);
        control.start(null, recorder);
        // Start reports at once, with just under the 60,000 ms set.
        assertTrue(recorder.last() > 59000);

        control.pause();
        // After a pause the timer's duration is expected to hold the time left.
        long atPause = control.getTimer().getTimerDuration();
        int ticks = recorder.updates.size();
        Thread.sleep(300);
        idle(3000);
        assertEquals(ticks, recorder.updates.size());

        control.resume();
        assertTrue(recorder.last() > atPause - 100);
        idle(1000);
        // Resume reports once at once, picking up from the time left at pause, and one second of
        // looper time adds one tick, for two updates in all.
        assertEquals(ticks + 2, recorder.updates.size());

        control.stop();
        idle(3000);
        // After stop, no further updates arrive, and the countdown never reported its end.
        assertEquals(ticks + 2, recorder.updates.size());
        assertEquals(0, recorder.alarms);
    }

    @Test
    public void countDownUnderASecondEndsWhenItRunsOut() throws Exception {
        TimeTaskControlEx control = new TimeTaskControlEx(new Handler(), AbstractTimer.TimerMode.CountDown);
        Recorder recorder = new Recorder();
        // With 300 ms left, TimeAlarmImp waits the remaining 300 ms instead of a full second. The
        // end is reported once with no second update, and no ticks follow.
        control.setTimerDuration(300);
        control.start(null, recorder);
        assertEquals(1, recorder.updates.size());
        Thread.sleep(350);
        idle(300);
        assertEquals(1, recorder.alarms);
        idle(2000);
        assertEquals(1, recorder.updates.size());
    }
}
