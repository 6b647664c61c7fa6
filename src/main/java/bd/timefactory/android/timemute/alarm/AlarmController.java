package bd.timefactory.android.timemute.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.helper.Logs;
import bd.timefactory.android.timemute.receiver.MuteBroadCastReceiver;
import bd.timefactory.android.timemute.widget.ConstWidget;
import bd.timefactory.android.timemute.widget.MuteAppWidget;
import bd.timefactory.android.timemute.widget.MuteAppWidget1x1;
import bd.timefactory.android.timemute.widget.MuteAppWidget2x1;
import bd.timefactory.android.timemute.widget.MuteAppWidget3x1;
import bd.timefactory.android.timemute.widget.MuteAppWidget4x1;

import org.joda.time.DateTime;

/**
 * Singleton that schedules the mute-complete alarm and the widget refresh alarms. Fixed request
 * codes keep at most one live alarm per intent.
 */
public class AlarmController {

    /** Public constants, static stuffs */
    public static final int REQUEST_ALARM_CODE = 1120135;
    /**
     * Shared by every widget class. PendingIntent matching includes the target component, so each
     * widget class still gets its own update alarm under this code.
     */
    public static final int REQUEST_UPDATE_CODE = 1120136;

    /** Singleton things */
    private static AlarmController instance = new AlarmController();
    public static AlarmController getInstance() {
        return instance;
    }
    /**
     * Held only in memory and lost when the process dies. checkRegistered and unregisterAlarm
     * rebuild it from the same request code, action and receiver.
     */
    private PendingIntent alarmIntent;

    /** Singleton things - done */

    /** Other app widget classes should be added at here */
    private static final Class<?>[] widgetClass = { MuteAppWidget1x1.class,
            MuteAppWidget2x1.class, MuteAppWidget3x1.class, MuteAppWidget4x1.class, MuteAppWidget.class};

    private AlarmController() {
        // Default constructor
    }

    /**
     * Returns the time in milliseconds at which the event fires,
     * which is now plus the item's hours and minutes
     * @param item item to put when the alarm activates
     * @return milliseconds long time
     */
    private long getProperTime(AlarmItem item) {

        // startHour and startMinute are added as an offset from now, not read as a clock time. For
        // example, 1 h 30 min at 10:00 gives 11:30.
        return DateTime.now().plusHours(item.startHour).plusMinutes(item.startMinute).getMillis();
    }

    /**
     * Registering pending alarm intent to alarm manager
     * This will start alarm, and whenever the alarm needs to be registered, this should be used
     * Usually to set new mute time, this will be called
     * @param context context of application
     * @param item {@code AlarmItem} item including timer to mute
     */
    public void registerAlarm(Context context, AlarmItem item) {
        // Computed once so the stored end time, the intent extra, the alarm and the widgets all
        // agree.
        long time = getProperTime(item);

        // Schedule end time will be saved
        PreferenceUtil.setScheduleEndTime(time);

        Intent it = new Intent(context, MuteBroadCastReceiver.class);
        it.setAction(ConstWidget.TIMER_MUTE_COMPLETE);
        it.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_MODE, item.originMode);
        it.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, time);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent and swaps its extras. Setting an
        // alarm with an equal PendingIntent replaces the earlier one, so registering again
        // replaces the schedule rather than adding one.
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM_CODE, it, PendingIntent.FLAG_UPDATE_CURRENT);
        registerExactTime(context, alarmIntent, time);
        startUpdate(context, time);
        Logs.i("registerAlarm - TIMER_MUTE_COMPLETE.id:" + item.id + "/requestCode:" + REQUEST_ALARM_CODE + "/time:" + time);
    }

    /**
     * Checking whether alarm manager has PendingIntent
     * @param context context of application
     * @return {@code boolean} return {@code true} if alarm is registered
     */
    public boolean checkRegistered(Context context) {
        if (alarmIntent == null) {
            // Only the receiver, action and request code decide the match; extras are ignored.
            // FLAG_NO_CREATE returns null instead of creating one, so this lookup never registers
            // anything.
            Intent it = new Intent(context, MuteBroadCastReceiver.class);
            it.setAction(ConstWidget.TIMER_MUTE_COMPLETE);
            it.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_MODE, 0);
            it.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, 0);
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM_CODE, it,
                    PendingIntent.FLAG_NO_CREATE);
            Logs.i("checkRegistered - alarmIntent was null and now :" + alarmIntent);

        } else {
            Logs.i("checkRegistered - alarmIntent was not null and now :" + alarmIntent);
        }
        // If 'alarmIntent' is null after this, it means there are no pending muting schedules
        return alarmIntent != null;
    }

    /**
     * Unregister recent alarm intent from AlarmManager
     * This will stop all the muting schedule. Input 'alarmIntent' as null
     * Also, this will update widget to turn off with 'stopUpdate' and 'stopUpdateBroadcast'
     * @param context context of application
     */
    public void unregisterAlarm(Context context) {
        if (alarmIntent == null) {
            Intent it = new Intent(context, MuteBroadCastReceiver.class);
            it.setAction(ConstWidget.TIMER_MUTE_COMPLETE);
            // Same request code, action and receiver as registerAlarm, so this refers to that
            // alarm after the cached reference was lost.
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM_CODE, it,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(alarmIntent);
        // Cancelled too, so the FLAG_NO_CREATE lookup in checkRegistered no longer finds it.
        alarmIntent.cancel();
        // Cleared so the next checkRegistered looks the alarm up again.
        alarmIntent= null;

        // Cancels the scheduled widget refreshes, then tells the placed widgets to show the
        // stopped state.
        stopUpdate(context);
        stopUpdateBroadcast(context);

        // 0 marks that no schedule is pending.
        PreferenceUtil.setScheduleEndTime(0L);
        Logs.i("unregisterAlarm - TIMER_MUTE_COMPLETE.requestCode:" + REQUEST_ALARM_CODE);
    }

    /**
     * Start update scheduled at start time
     * This will update widget to start its muting schedule
     * @param context context of application
     * @param properTime time to print on widget
     */
    private void startUpdate(Context context, long properTime) {
        // Broadcasts only to widget classes with at least one placed instance. informed counts
        // classes, not widget instances.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int informed = 0;

        for (final Class<?> cls : widgetClass) {

            int[] ids = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, cls));
            if (ids.length < 1) {
                continue;
            }
            Intent broadIntent = new Intent(context, cls);
            broadIntent.setAction(ConstWidget.TIMER_MUTE_UPDATE);
            broadIntent.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, properTime);
            context.sendBroadcast(broadIntent);

            informed++;
        }

        Logs.i("startUpdate - TIMER_MUTE_UPDATE on properTime:" + properTime + "/informed:" + informed);
    }

    /**
     * This will update widget just like 'startUpdate' but this needs to be executed by AlarmManager
     * @param context context of application
     * @param it Intent to wrap in the PendingIntent for AlarmManager
     * @param triggerTime time to execute for AlarmManager to put as argument
     */
    public void restartUpdate(Context context, Intent it, long triggerTime)  {
        // Local variable, so the field holding the mute alarm is left unchanged. The intent must
        // target a widget class with action TIMER_MUTE_UPDATE so stopUpdate can cancel it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_UPDATE_CODE, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmController.getInstance().registerExactTime(context, alarmIntent, triggerTime);
        Logs.i("restartUpdate - TIMER_MUTE_UPDATE.triggerTime:" + triggerTime);
    }

    /**
     * Stop update scheduled at start time
     * Cancels the pending widget update alarms in AlarmManager for every widget that is placed
     * @param context context of application
     */
    public void stopUpdate(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int informed = 0;

        for (final Class<?> cls : widgetClass) {

            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
            if (ids.length < 1) {
                continue;
            }
            Intent it = new Intent(context, cls);
            it.setAction(ConstWidget.TIMER_MUTE_UPDATE);
            it.putExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, 0);
            // Must match the intent given to restartUpdate by component and action; extras play no
            // part in matching.
            PendingIntent tempIntent = PendingIntent.getBroadcast(context, REQUEST_UPDATE_CODE, it,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.cancel(tempIntent);

            informed++;
        }
        Logs.i("stopUpdate - TIMER_MUTE_UPDATE - informed:" + informed);
    }

    /**
     * Sends broadcast of {@code TIMER_MUTE_STOP} to all the widgets
     * @param context context of application
     */
    private void stopUpdateBroadcast(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int informed = 0;

        for (final Class<?> cls : widgetClass) {

            int[] ids = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, cls));
            if (ids.length < 1) {
                continue;
            }
            Intent broadIntent = new Intent(context, cls);
            broadIntent.setAction(ConstWidget.TIMER_MUTE_STOP);
            context.sendBroadcast(broadIntent);

            informed++;
        }
        Logs.i("stopUpdateBroadcast - TIMER_MUTE_STOP - informed:" + informed);
    }

    /**
     * Register alarm exactly on time {@code long timeToWake}
     * Advanced with SDK version branch, providing various method for alarm registration
     * @param context context of application
     * @param pi PendingIntent to execute
     * @param timeToWake time to execute as it is
     */
    @SuppressLint("NewApi")
    public void registerExactTime(Context context, PendingIntent pi, long timeToWake) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. From KitKat, set() may be
        // delayed, hence setExact. From M, setExactAndAllowWhileIdle still fires in Doze.
        int currentSdk = android.os.Build.VERSION.SDK_INT;
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (currentSdk >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToWake, pi);
        } else if (Build.VERSION_CODES.KITKAT <= currentSdk && currentSdk < Build.VERSION_CODES.M) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToWake, pi);
        } else if (currentSdk < Build.VERSION_CODES.KITKAT) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeToWake, pi);
        }
    }
}
