/*
 * Drives MainActivity under Robolectric and checks its effects through the shadows. It reads the
 * AudioManager ringer mode, the alarms recorded by ShadowAlarmManager, the application's broadcast
 * log and the values saved through PreferenceUtil. Posted work and delays run only when a test
 * advances the main looper with idle. Where a saved end time must truly pass, a test also sleeps
 * in real time. The helpers read field text and visibility, name an ImageView's drawable by its
 * resource, and pick out the scheduled alarms that target one receiver class.
 */
package bd.timefactory.android.timemute.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bd.timefactory.android.timemute.AppFrame;
import bd.timefactory.android.timemute.R;
import bd.timefactory.android.timemute.alarm.AlarmController;
import bd.timefactory.android.timemute.alarm.AlarmItem;
import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.receiver.MuteBroadCastReceiver;
import bd.timefactory.android.timemute.widget.MuteAppWidget2x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private AudioManager audio;
    /**
     * The shadow records every alarm that is set or cancelled, so tests inspect the schedule
     * without anything firing on its own.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Opens the activity with the package's launch intent, as the launcher would. setup() leaves
     * it resumed and visible.
     */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock by millis and runs every runnable due in that window. Timer
     * ticks and press-and-hold repeats are timed this way.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Compares drawables by resource entry name, such as selector_circle_sound_on. This only works
     * for drawables loaded from a resource.
     */
    private String image(MainActivity a, int id) {
        ImageView view = a.findViewById(id);
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Matches alarms on the component class of the intent saved in each alarm's PendingIntent.
     * Alarms aimed at any other receiver are left out of the count.
     */
    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Starts a timer as the start button does, then moves its end to the given time from now. */
    private void runningTimer(int originMode, long millisLeft) throws Exception {
        // Stores the same preferences the start button saves for a 1 h 30 min timer with a silent
        // change mode.
        PreferenceUtil.setTimerDuration(new String[] {"1", "30"});
        PreferenceUtil.setMuteTimerChangeMode(AudioManager.RINGER_MODE_SILENT);
        PreferenceUtil.setMuteTimerOriginMode(originMode);
        AlarmItem item = new AlarmItem();
        item.startHour = 1;
        item.startMinute = 30;
        item.originMode = originMode;
        AlarmController.getInstance().registerAlarm(app, item);
        // Overwrites only the saved end time, so the activity sees the chosen time left. The alarm
        // that registerAlarm scheduled is left as it is.
        PreferenceUtil.setScheduleEndTime(System.currentTimeMillis() + millisLeft);
    }

    @Test
    public void startShowsVersionSavedDurationAndStartButton() {
        MainActivity a = launch();
        assertTrue(a.getApplication() instanceof AppFrame);
        assertEquals("v 1.0", text(a, R.id.tv_version));
        assertEquals("0", text(a, R.id.et_set_hour));
        assertEquals("10", text(a, R.id.et_set_minute));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_timer_start));
        assertEquals(View.GONE, visibility(a, R.id.btn_timer_stop));
    }

    @Test
    public void currentModeImageCyclesTheRealRinger() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity a = launch();
        assertEquals("selector_circle_sound_on", image(a, R.id.iv_mute_mode_current));
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        String[] images = {"selector_circle_sound_vibrator_on", "selector_circle_sound_off", "selector_circle_sound_on"};
        for (int i = 0; i < modes.length; i++) {
            click(a, R.id.iv_mute_mode_current);
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(images[i], image(a, R.id.iv_mute_mode_current));
        }
    }

    @Test
    public void muteModeImageCyclesTheTimersModeOnly() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity a = launch();
        assertEquals("selector_circle_sound_off", image(a, R.id.iv_mute_mode_change));
        String[] images = {"selector_circle_sound_on", "selector_circle_sound_vibrator_on", "selector_circle_sound_off"};
        for (String expected : images) {
            click(a, R.id.iv_mute_mode_change);
            assertEquals(expected, image(a, R.id.iv_mute_mode_change));
        }
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void plusAndMinusStepAndWrap() {
        MainActivity a = launch();
        ((EditText) a.findViewById(R.id.et_set_hour)).setText("23");
        click(a, R.id.ib_hour_plus);
        assertEquals("0", text(a, R.id.et_set_hour));
        click(a, R.id.ib_hour_minus);
        assertEquals("23", text(a, R.id.et_set_hour));
        ((EditText) a.findViewById(R.id.et_set_minute)).setText("0");
        click(a, R.id.ib_minute_minus);
        assertEquals("59", text(a, R.id.et_set_minute));
        click(a, R.id.ib_minute_plus);
        assertEquals("0", text(a, R.id.et_set_minute));
        // Unreadable text counts as 0.
        ((EditText) a.findViewById(R.id.et_set_minute)).setText("");
        click(a, R.id.ib_minute_plus);
        assertEquals("1", text(a, R.id.et_set_minute));
    }

    @Test
    public void holdingPlusRepeatsUntilRelease() {
        MainActivity a = launch();
        View plus = a.findViewById(R.id.ib_minute_plus);
        long down = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(400);
        assertEquals("10", text(a, R.id.et_set_minute));
        idle(150);
        assertEquals("11", text(a, R.id.et_set_minute));
        idle(200);
        assertEquals("13", text(a, R.id.et_set_minute));
        plus.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        String released = text(a, R.id.et_set_minute);
        idle(1000);
        assertEquals(released, text(a, R.id.et_set_minute));
    }

    @Test
    public void movingTheFingerAwayStopsTheRepeat() {
        MainActivity a = launch();
        View minus = a.findViewById(R.id.ib_hour_minus);
        long down = SystemClock.uptimeMillis();
        minus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(550);
        assertEquals("23", text(a, R.id.et_set_hour));
        minus.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5, 200, 0));
        idle(1000);
        assertEquals("23", text(a, R.id.et_set_hour));
    }

    @Test
    public void typingOverTheLimitIsClamped() {
        MainActivity a = launch();
        ((EditText) a.findViewById(R.id.et_set_minute)).setText("75");
        assertEquals("59", text(a, R.id.et_set_minute));
        ((EditText) a.findViewById(R.id.et_set_hour)).setText("30");
        assertEquals("23", text(a, R.id.et_set_hour));
        ((EditText) a.findViewById(R.id.et_set_hour)).setText("");
        assertEquals("", text(a, R.id.et_set_hour));
        // Without the layout's two-digit limit, a third digit shortens the text when clamped.
        EditText minute = (EditText) a.findViewById(R.id.et_set_minute);
        // An empty filter array removes the layout's length limit, so "590" can reach the clamp.
        minute.setFilters(new InputFilter[0]);
        minute.setText("590");
        assertEquals("59", text(a, R.id.et_set_minute));
    }

    @Test
    public void startSavesMutesAndRegistersTheAlarm() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A placed 2x1 widget gives the update broadcast a provider to target.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MuteAppWidget2x1.class, R.layout.mute_app_widget_2x1);
        MainActivity a = launch();
        ((EditText) a.findViewById(R.id.et_set_hour)).setText("1");
        ((EditText) a.findViewById(R.id.et_set_minute)).setText("30");
        click(a, R.id.iv_mute_mode_change);
        click(a, R.id.iv_mute_mode_change);
        // Clears the broadcast log so the count below holds only what the start button sent.
        shadowOf(app).clearBroadcastIntents();
        click(a, R.id.btn_timer_start);

        assertArrayEquals(new String[] {"1", "30"}, PreferenceUtil.getTimerDuration());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, PreferenceUtil.getMuteTimerChangeMode());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, PreferenceUtil.getMuteTimerOriginMode());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The ringer changes at once, but the mute alarm only appears after the main looper runs.
        assertTrue(alarmsFor(MuteBroadCastReceiver.class).isEmpty());

        long before = System.currentTimeMillis();
        idle(1000);
        List<ScheduledAlarm> mute = alarmsFor(MuteBroadCastReceiver.class);
        assertEquals(1, mute.size());
        assertEquals(AlarmManager.RTC_WAKEUP, mute.get(0).type);
        assertEquals("TIMER_MUTE_COMPLETE", shadowOf(mute.get(0).operation).getSavedIntent().getAction());
        // 1 h 30 min is 90 × 60 × 1000 = 5,400,000 ms past the time read before the idle. A 5 s
        // tolerance covers the gap between the two clock reads.
        long expected = before + 90 * 60 * 1000L;
        assertTrue(Math.abs(mute.get(0).triggerAtTime - expected) < 5000);
        assertEquals(mute.get(0).triggerAtTime, PreferenceUtil.getScheduleEndTime());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast is expected: the update action, addressed to the widget provider
        // class, after which the activity finishes.
        assertEquals(1, sent.size());
        assertEquals("TIMER_MUTE_UPDATE", sent.get(0).getAction());
        assertEquals(MuteAppWidget2x1.class.getName(), sent.get(0).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void zeroDurationStartsNothing() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity a = launch();
        ((EditText) a.findViewById(R.id.et_set_hour)).setText("0");
        ((EditText) a.findViewById(R.id.et_set_minute)).setText("0");
        click(a, R.id.iv_mute_mode_change);
        click(a, R.id.btn_timer_start);
        idle(1000);
        assertArrayEquals(new String[] {"0", "10"}, PreferenceUtil.getTimerDuration());
        assertTrue(alarmsFor(MuteBroadCastReceiver.class).isEmpty());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(a.isFinishing());
    }

    @Test
    public void reopeningShowsTheCountdownUntilItEnds() throws Exception {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Time left is 89 min 30 s, which is 5,370,000 ms. It is expected to show as "01" and
        // "29", zero-padded with the seconds dropped.
        runningTimer(AudioManager.RINGER_MODE_VIBRATE, (60 + 29) * 60 * 1000L + 30000);
        MainActivity a = launch();
        assertEquals("01", text(a, R.id.et_set_hour));
        assertEquals("29", text(a, R.id.et_set_minute));
        assertFalse(a.findViewById(R.id.et_set_hour).isEnabled());
        assertFalse(a.findViewById(R.id.iv_mute_mode_current).isEnabled());
        // While the timer runs, the current-mode image shows the saved origin mode, vibrate, not
        // the live ringer, which is silent.
        assertEquals("selector_circle_sound_vibrator_on", image(a, R.id.iv_mute_mode_current));
        assertEquals("selector_circle_sound_off", image(a, R.id.iv_mute_mode_change));
        // The start and stop buttons are expected to swap only after the looper has run.
        idle(1000);
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_timer_stop));
        assertEquals(View.GONE, visibility(a, R.id.btn_timer_start));

        // Under a minute left: seconds instead of hours, then the end unlocks the inputs.
        runningTimer(AudioManager.RINGER_MODE_VIBRATE, 2900);
        MainActivity b = launch();
        assertEquals("00", text(b, R.id.et_set_minute));
        assertTrue(text(b, R.id.et_set_second).matches("0[12]"));
        assertEquals(View.GONE, visibility(b, R.id.layer_set_hour));
        assertEquals(View.VISIBLE, visibility(b, R.id.layer_set_second));
        // The real sleep lets the wall clock pass the saved end time. The idle then runs the tick
        // that sees it.
        Thread.sleep(3000);
        idle(1000);
        assertTrue(b.findViewById(R.id.et_set_hour).isEnabled());
        // Once the timer ends, the minute field shows the saved duration of 30 again and the
        // inputs are enabled.
        assertEquals("30", text(b, R.id.et_set_minute));
        assertEquals(View.VISIBLE, visibility(b, R.id.layer_set_hour));
        assertEquals(View.VISIBLE, visibility(b, R.id.btn_timer_start));
        assertEquals(View.GONE, visibility(b, R.id.btn_timer_stop));
    }

    @Test
    public void anEndTimeInThePastIsNotRunning() throws Exception {
        // An end time 1 s in the past counts as not running. The saved duration is shown, and the
        // alarm that runningTimer registered is expected to be gone after launch.
        runningTimer(AudioManager.RINGER_MODE_NORMAL, -1000);
        MainActivity a = launch();
        assertEquals("30", text(a, R.id.et_set_minute));
        assertTrue(a.findViewById(R.id.et_set_minute).isEnabled());
        assertEquals(View.GONE, visibility(a, R.id.btn_timer_stop));
        assertTrue(alarmsFor(MuteBroadCastReceiver.class).isEmpty());
    }

    @Test
    public void stopCancelsTheTimerAndRestoresTheFields() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).createWidget(MuteAppWidget2x1.class, R.layout.mute_app_widget_2x1);
        runningTimer(AudioManager.RINGER_MODE_NORMAL, 60 * 60 * 1000L);
        MainActivity a = launch();
        idle(1000);
        // After launch and one idle, two alarms are scheduled.
        assertEquals(2, alarms.getScheduledAlarms().size());
        shadowOf(app).clearBroadcastIntents();
        // Stop must cancel both alarms, reset the end time to 0 and broadcast TIMER_MUTE_STOP
        // first. The fields go back to the unpadded saved duration, 1 and 30.
        click(a, R.id.btn_timer_stop);
        idle(1000);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0L, PreferenceUtil.getScheduleEndTime());
        assertEquals("TIMER_MUTE_STOP", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("1", text(a, R.id.et_set_hour));
        assertEquals("30", text(a, R.id.et_set_minute));
        assertEquals(View.GONE, visibility(a, R.id.btn_timer_stop));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_timer_start));
        // The countdown must no longer tick after stop, so two more seconds leave the minute
        // unchanged.
        String before = text(a, R.id.et_set_minute);
        idle(2000);
        assertEquals(before, text(a, R.id.et_set_minute));
    }

    @Test
    public void theAlarmRestoresTheOriginMode() throws Exception {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        runningTimer(AudioManager.RINGER_MODE_VIBRATE, 60 * 60 * 1000L);
        ScheduledAlarm mute = alarmsFor(MuteBroadCastReceiver.class).get(0);
        // Delivering the mute alarm to its receiver and running the looper is expected to return
        // the ringer from silent to the origin mode, vibrate.
        alarms.fireAlarm(mute);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void likeOffersCommentAndShare() {
        MainActivity a = launch();
        // The like row and the like button each open a two-item list. Item 0 opens the store page
        // for this package, and item 1 starts a text/plain send with the share message.
        click(a, R.id.layer_like);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals(app.getString(R.string.bottom_like_item_leave_comment), dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=bd.timefactory.android.timemute"), market.getData());

        click(a, R.id.ibtn_like);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.bottom_like_share_with_msg), share.getStringExtra(Intent.EXTRA_TEXT));

        click(a, R.id.ibtn_like);
        // Cancelling the list instead of choosing an item must start no activity.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void versionRowOpensTheStore() {
        MainActivity a = launch();
        // The version row opens the same store page as the comment item.
        click(a, R.id.layer_version);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=bd.timefactory.android.timemute"), intent.getData());
    }
}
