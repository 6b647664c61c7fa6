/*
 * Drives the mute home-screen widget providers end to end under Robolectric. Each test places
 * widgets through the shadow AppWidgetManager, clicks their views, sends broadcasts and fires
 * shadow alarms. It then reads back drawn icons, time-left text, visible button layers, ringer
 * mode, radio states and scheduled alarms. Each action is followed by idling the main looper, so
 * queued broadcasts and updates have run before anything is asserted. Timers start and stop
 * through AlarmController. The tests expect it to schedule a mute alarm plus a refresh alarm for
 * each provider, spaced by the time left.
 */
package bd.timefactory.android.timemute.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bd.timefactory.android.timemute.R;
import bd.timefactory.android.timemute.activity.MainActivity;
import bd.timefactory.android.timemute.alarm.AlarmController;
import bd.timefactory.android.timemute.alarm.AlarmItem;
import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.helper.MuteModeHelper;
import bd.timefactory.android.timemute.receiver.MuteBroadCastReceiver;

import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MuteAppWidgetTest {

    /**
     * buttons() counts how many of these four layers are visible; a fixed-size widget n cells wide
     * is expected to show n of them.
     */
    private static final int[] LAYERS = {R.id.layer_widget_sound, R.id.layer_widget_timer,
            R.id.layer_widget_wifi, R.id.layer_widget_bluetooth};
    /**
     * SIZED_LAYOUTS and SIZED pair by index: entry n-1 is the n-wide provider and the layout it is
     * placed with.
     */
    private static final int[] SIZED_LAYOUTS = {R.layout.mute_app_widget_1x1, R.layout.mute_app_widget_2x1,
            R.layout.mute_app_widget_3x1, R.layout.mute_app_widget_4x1};
    private static final Class<?>[] SIZED = {MuteAppWidget1x1.class, MuteAppWidget2x1.class,
            MuteAppWidget3x1.class, MuteAppWidget4x1.class};

    private Application app;
    private AudioManager audio;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The ringer is reset to normal so each test starts from a known sound state and the sound
        // button's cycle is predictable.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int place(Class<?> provider, int layout) {
        // The raw Class cast lets the Class<?> entries of SIZED reach createWidget's narrower
        // parameter type.
        int id = widgets.createWidget((Class) provider, layout);
        // Idling lets the provider's first update run, so the widget's views are drawn before the
        // id is used.
        idle();
        return id;
    }

    private int placeResizable() {
        // The resizable provider chooses how many buttons to show from width options and resize
        // broadcasts, not from its layout alone.
        return place(MuteAppWidget.class, R.layout.mute_app_widget);
    }

    private static void idle() {
        // Broadcasts and posted work run only when the paused main looper is idled; without this,
        // assertions would see the state from before delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    private String image(int widgetId, int viewId) {
        ImageView view = (ImageView) view(widgetId, viewId);
        // The drawable is compared by resource entry name, taken from the resource id the shadow
        // recorded when the drawable was created.
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private String timeLeft(int widgetId) {
        // Value and unit are joined with "|", so "1|h" is one hour and "-|" is the no-timer
        // display with an empty unit.
        return ((TextView) view(widgetId, R.id.tv_time_remain)).getText() + "|"
                + ((TextView) view(widgetId, R.id.tv_time_remain_unit)).getText();
    }

    private int buttons(int widgetId) {
        int shown = 0;
        for (int layer : LAYERS) {
            if (view(widgetId, layer).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given class, or null if
     * none does; this tells the mute alarm apart from a provider's refresh alarm.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The tests treat startHour and startMinute as the timer's length: (1, 30) shows 1 h left and
     * (0, 20) shows 19 m.
     */
    private static void startTimer(int hours, int minutes) {
        AlarmItem item = new AlarmItem();
        item.startHour = hours;
        item.startMinute = minutes;
        AlarmController.getInstance().registerAlarm(RuntimeEnvironment.getApplication(), item);
        idle();
    }

    /**
     * Builds a refresh aimed at one provider, with an end time millisLeft from now; a negative
     * millisLeft puts the end in the past.
     */
    private Intent update(Class<?> provider, long millisLeft) {
        return new Intent("TIMER_MUTE_UPDATE").setClass(app, provider)
                .putExtra("TIMER_MUTE_COMPLETE_TIME", System.currentTimeMillis() + millisLeft);
    }

    @Test
    public void placedSizedWidgetsShowTheStateAndNButtons() {
        // Vibrate mode and Bluetooth off give those icons states that differ from the defaults;
        // Wi-Fi is expected to read on without any setup.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        BluetoothAdapter.getDefaultAdapter().disable();
        for (int n = 1; n <= 4; n++) {
            int id = place(SIZED[n - 1], SIZED_LAYOUTS[n - 1]);
            assertEquals(n, buttons(id));
            assertEquals("selector_circle_sound_vibrator_on", image(id, R.id.iv_sound_vibrator));
            assertEquals("selector_circle_wifi_on", image(id, R.id.iv_wifi));
            assertEquals("selector_circle_bluetooth_off", image(id, R.id.iv_bluetooth));
            // No timer is running, so each widget shows the empty "-|" display.
            assertEquals("-|", timeLeft(id));
            // The timer button opens MainActivity on every widget size.
            click(id, R.id.iv_mute_timer);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void soundButtonCyclesTheRingerAndCancelsTheTimer() {
        int small = place(MuteAppWidget1x1.class, R.layout.mute_app_widget_1x1);
        int wide = place(MuteAppWidget2x1.class, R.layout.mute_app_widget_2x1);
        startTimer(1, 30);
        // Ninety minutes left shows only the largest unit, hours.
        assertEquals("1|h", timeLeft(wide));

        // With a timer running, the sound button moves the ringer from normal to vibrate. It also
        // cancels the mute alarm and the refresh alarm and clears the stored end time to 0.
        click(wide, R.id.iv_sound_vibrator);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(alarmFor(MuteBroadCastReceiver.class));
        assertNull(alarmFor(MuteAppWidget2x1.class));
        assertEquals(0L, PreferenceUtil.getScheduleEndTime());
        assertEquals("-|", timeLeft(wide));
        // The other placed widget is redrawn too, though only the wide one was clicked.
        assertEquals("selector_circle_sound_vibrator_on", image(small, R.id.iv_sound_vibrator));

        // Further clicks cycle vibrate, then silent, then back to normal.
        click(small, R.id.iv_sound_vibrator);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("selector_circle_sound_off", image(wide, R.id.iv_sound_vibrator));
        click(small, R.id.iv_sound_vibrator);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("selector_circle_sound_on", image(wide, R.id.iv_sound_vibrator));
    }

    @Test
    public void wifiAndBluetoothButtonsToggleTheRadios() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        int id = place(MuteAppWidget4x1.class, R.layout.mute_app_widget_4x1);

        // Each radio icon is checked only after the broadcast that reports the change has been
        // delivered.
        click(id, R.id.iv_wifi);
        assertFalse(wifi.isWifiEnabled());
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("selector_circle_wifi_off", image(id, R.id.iv_wifi));
        click(id, R.id.iv_wifi);
        assertTrue(wifi.isWifiEnabled());
        // A connectivity change broadcast also redraws the Wi-Fi icon.
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("selector_circle_wifi_on", image(id, R.id.iv_wifi));

        click(id, R.id.iv_bluetooth);
        assertTrue(bluetooth.isEnabled());
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("selector_circle_bluetooth_on", image(id, R.id.iv_bluetooth));
        click(id, R.id.iv_bluetooth);
        assertFalse(bluetooth.isEnabled());
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("selector_circle_bluetooth_off", image(id, R.id.iv_bluetooth));
        // A device without Wi-Fi networks still draws the radio's state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With the Wi-Fi network info removed, the icon still follows WifiManager's enabled state,
        // which is on here.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals("selector_circle_wifi_on", image(id, R.id.iv_wifi));
    }

    @Test
    public void runningTimerShowsTheTimeLeftAndRefreshes() {
        int id = place(MuteAppWidget2x1.class, R.layout.mute_app_widget_2x1);
        startTimer(1, 30);
        assertEquals("1|h", timeLeft(id));
        // For 90 minutes left, the provider's refresh alarm carries TIMER_MUTE_UPDATE and is due
        // about ten minutes ahead, within a one-second tolerance.
        ScheduledAlarm refresh = alarmFor(MuteAppWidget2x1.class);
        assertEquals("TIMER_MUTE_UPDATE", shadowOf(refresh.operation).getSavedIntent().getAction());
        assertEquals(600000L, refresh.triggerAtTime - System.currentTimeMillis(), 1000);

        // Firing the refresh redraws the time and schedules the next one another ten minutes
        // ahead.
        alarms.fireAlarm(refresh);
        idle();
        assertEquals("1|h", timeLeft(id));
        assertEquals(600000L, alarmFor(MuteAppWidget2x1.class).triggerAtTime - System.currentTimeMillis(), 1000);

        send(update(MuteAppWidget2x1.class, 45500));
        // 45.5 seconds left shows 45, so the value is truncated rather than rounded.
        assertEquals("45|s", timeLeft(id));

        // The refresh that comes after the end shows no time and schedules no other.
        send(update(MuteAppWidget2x1.class, -1000));
        assertEquals("-|", timeLeft(id));
        assertNull(alarmFor(MuteAppWidget2x1.class));

        startTimer(0, 20);
        // A little time passes between scheduling and drawing, so just under 20 minutes remain and
        // the truncated value reads 19.
        assertEquals("19|m", timeLeft(id));
        // Stopping the timer clears the display and removes the refresh alarm.
        AlarmController.getInstance().unregisterAlarm(app);
        idle();
        assertEquals("-|", timeLeft(id));
        assertNull(alarmFor(MuteAppWidget2x1.class));

        // A refresh already on its way when the timer stopped schedules no other.
        assertFalse(AlarmController.getInstance().checkRegistered(app));
        send(update(MuteAppWidget2x1.class, 600000));
        assertNull(alarmFor(MuteAppWidget2x1.class));
    }

    @Test
    public void refreshIntervalFollowsTheTimeLeft() {
        place(MuteAppWidget3x1.class, R.layout.mute_app_widget_3x1);
        // A timer must be registered, since a refresh with no timer schedules nothing; each update
        // then supplies its own end time.
        startTimer(3, 0);
        // Each pair is a sample of time left and the refresh interval expected for it: 150 min
        // gives 30 min, 80 min gives 10 min, 5 min gives 30 s, 90 s gives 10 s, and 70 s or 30 s
        // gives 1 s.
        long[][] cases = {
                {150 * 60000L, 1800000L},
                {80 * 60000L, 600000L},
                {5 * 60000L, 30000L},
                {90000L, 10000L},
                {70000L, 1000L},
                {30000L, 1000L}};
        for (long[] c : cases) {
            send(update(MuteAppWidget3x1.class, c[0]));
            assertEquals(c[1], alarmFor(MuteAppWidget3x1.class).triggerAtTime - System.currentTimeMillis(), 500);
        }
    }

    @Test
    public void remainingTimeShowsTheLargestUnit() {
        MuteModeHelper helper = MuteModeHelper.getInstance();
        // Joda's Period takes hours, minutes, seconds and millis. The largest nonzero unit among
        // the first three is shown; under a second, a negative period or null shows "-" with an
        // empty unit.
        Object[][] cases = {
                {new Period(1, 30, 0, 0), "1", "h"},
                {new Period(0, 5, 20, 0), "5", "m"},
                {new Period(0, 0, 45, 0), "45", "s"},
                {new Period(0, 0, 0, 500), "-", ""},
                {new Period(0, 0, -3, 0), "-", ""},
                {null, "-", ""}};
        for (Object[] c : cases) {
            assertEquals(c[1], helper.getRemainTimeValue((Period) c[0]));
            assertEquals(c[2], helper.getRemainTimeUnit((Period) c[0]));
        }
    }

    @Test
    public void ringerChangeRedrawsEveryPlacedWidget() {
        int small = place(MuteAppWidget1x1.class, R.layout.mute_app_widget_1x1);
        int large = place(MuteAppWidget4x1.class, R.layout.mute_app_widget_4x1);
        int resizable = placeResizable();
        // The ringer is changed directly and the system broadcast is sent by hand, so one
        // broadcast must redraw all three kinds of widget.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        for (int id : new int[] {small, large, resizable}) {
            assertEquals("selector_circle_sound_off", image(id, R.id.iv_sound_vibrator));
        }
    }

    @Test
    public void resizableWidgetGetsTheTimerAndItsButtonsWork() {
        int id = placeResizable();
        startTimer(2, 30);
        assertEquals("2|h", timeLeft(id));
        // With 150 minutes left, the resizable provider's refresh is due about 30 minutes ahead,
        // matching the interval table.
        assertEquals(1800000L, alarmFor(MuteAppWidget.class).triggerAtTime - System.currentTimeMillis(), 1000);
        AlarmController.getInstance().unregisterAlarm(app);
        idle();
        assertEquals("-|", timeLeft(id));
        assertNull(alarmFor(MuteAppWidget.class));

        startTimer(1, 0);
        // On the resizable widget, the sound button still moves normal to vibrate and cancels the
        // running timer's mute alarm.
        click(id, R.id.iv_sound_vibrator);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(alarmFor(MuteBroadCastReceiver.class));

        click(id, R.id.iv_wifi);
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        // The completion broadcast sets the ringer to the mode in its extra and redraws the sound
        // icon.
        send(new Intent("TIMER_MUTE_COMPLETE").setClass(app, MuteAppWidget.class)
                .putExtra("TIMER_MUTE_COMPLETE_MODE", AudioManager.RINGER_MODE_SILENT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("selector_circle_sound_off", image(id, R.id.iv_sound_vibrator));
    }

    @Test
    public void resizingShowsAsManyButtonsAsTheWidthHolds() {
        // Like a launcher, each update replaces the widget's views instead of merging them.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = placeResizable();
        startTimer(1, 30);
        // Before any width option arrives, a newly placed resizable widget shows a single button.
        assertEquals(1, buttons(id));
        // Minimum widths are in dp; they map to 1 through 4 buttons, and 320 still shows 4 because
        // only four layers exist.
        int[] widths = {40, 110, 180, 250, 320};
        int[] shown = {1, 2, 3, 4, 4};
        for (int i = 0; i < widths.length; i++) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widths[i]);
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            idle();
            assertEquals(shown[i], buttons(id));
        }
        // Views are rebuilt on each update, so the icons and time left must be drawn again each
        // time, not kept from before.
        assertEquals("selector_circle_wifi_on", image(id, R.id.iv_wifi));
        assertEquals("selector_circle_bluetooth_off", image(id, R.id.iv_bluetooth));
        assertEquals("1|h", timeLeft(id));
        click(id, R.id.iv_wifi);
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // The vendor resize broadcast gives the width in cells; a span of 2 shows 2 buttons.
        send(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").putExtra("widgetId", id)
                .putExtra("widgetspanx", 2).putExtra("widgetspany", 1));
        assertEquals(2, buttons(id));
        // A resize broadcast without spans changes nothing.
        send(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").putExtra("widgetId", id));
        assertEquals(2, buttons(id));
    }
}
