/*
 * Runs a home-screen widget that shows and toggles the ringer mode, Wi-Fi and Bluetooth, and shows
 * the time left on a mute timer. Every broadcast enters through onReceive, which turns the action
 * into a ringer change, a radio toggle or a redraw. Redraws go through updateAppWidget or
 * remakeViewOnResizedEvent. Both build a complete RemoteViews and choose how many button layers to
 * show by dividing the widget's minimum width by one button's width. Button clicks are
 * PendingIntents that broadcast back to this same class. While a timer runs, TIMER_MUTE_UPDATE
 * redraws all widgets and asks AlarmController for the next update, sooner as the end nears, and
 * TIMER_MUTE_COMPLETE then applies the final ringer mode.
 */
package bd.timefactory.android.timemute.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import bd.timefactory.android.timemute.R;
import bd.timefactory.android.timemute.activity.MainActivity;
import bd.timefactory.android.timemute.alarm.AlarmController;
import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.helper.BluetoothHelper;
import bd.timefactory.android.timemute.helper.GraphicUtil;
import bd.timefactory.android.timemute.helper.Logs;
import bd.timefactory.android.timemute.helper.MuteModeHelper;
import bd.timefactory.android.timemute.helper.WifiHelper;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class MuteAppWidget extends AppWidgetProvider {

	public static final String TIMER_MUTE_START = "TIMER_MUTE_START";
	public static final String TIMER_MUTE_STOP = "TIMER_MUTE_STOP";

	public static final String TIMER_MUTE_UPDATE = "TIMER_MUTE_UPDATE";
	public static final String TIMER_MUTE_COMPLETE = "TIMER_MUTE_COMPLETE"; 		// for muteComplete expired
	/**
	 * Extra holding the timer's end as epoch milliseconds. When it is 0 or absent, getValidPeriod
	 * returns null and isMiddleOfTimer returns false.
	 */
	public static final String TIMER_MUTE_COMPLETE_TIME = "TIMER_MUTE_COMPLETE_TIME";
	/**
	 * Extra naming the AudioManager ringer mode applied when the timer completes. If it is absent,
	 * setNextSoundMode falls back to RINGER_MODE_NORMAL.
	 */
	public static final String TIMER_MUTE_COMPLETE_MODE = "TIMER_MUTE_COMPLETE_MODE";

	/**
	 * Standard actions are listed only so onReceive can skip them, because super.onReceive already
	 * routes them to onUpdate and onDisabled.
	 */
	private static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	private static final String APPWIDGET_UPDATE_DISABLE = "android.appwidget.action.APPWIDGET_DISABLED";
	/**
	 * Launcher-specific resize broadcast whose extras give the new size in grid cells.
	 * handleWidgetResizedEvent turns those spans into an options bundle.
	 */
	private static final String APPWIDGET_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE";

	// when ringer mode clicked, pendingIntent broadcasted
	private static final String CLICK_SOUND_MODE_CHANGE = "CLICK_SOUND_MODE_CHANGE";
	/**
	 * System broadcast sent whenever the ringer mode changes by any means. It keeps the sound icon
	 * in step with the real mode.
	 */
	private static final String RINGER_MODE_CHANGED = "android.media.RINGER_MODE_CHANGED";

	// when bluetooth button clicked, pendingIntent broadcasted
	private static final String CLICK_BLUETOOTH_CHANGE = "CLICK_BLUETOOTH_CHANGE";
	private static final String BLUETOOTH_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";

	// when wifi button clicked, pendingIntent broadcasted
	private static final String CLICK_WIFI_CHANGE = "CLICK_WIFI_CHANGE";
	private static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	/**
	 * Both network actions only trigger a redraw, so the Wi-Fi icon follows the real radio state
	 * rather than the click.
	 */
	private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		remakeViewOnResizedEvent(context, appWidgetManager, appWidgetId, newOptions);
	}

	/**
	 * Rebuilds the whole widget for new options. Remaining time is read from PreferenceUtil's
	 * stored end time, since an options bundle carries no timer extras.
	 */
	private void remakeViewOnResizedEvent(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
	                                      Bundle newOptions) {

		// The button width resource is in pixels while OPTION_APPWIDGET_MIN_WIDTH is in dp, so it
		// is converted before dividing. The cast truncates, so 72.7 dp becomes 72.
		int baseSize = (int)GraphicUtil.convertPixelsToDp(getSize(context, R.dimen.widget_size_width), context);
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		Logs.i("MuteAppWidget.onAppWidgetOptionsChanged - appWidgetId:" + appWidgetId
				+ " / minWidth:" + minWidth + "/ baseSize" + baseSize
				+ " / newOptions:" + newOptions);

		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();

		// 두 번째는 리소스에 지정한 레이아웃
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mute_app_widget);

		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));

		// Intent 생성
		views.setOnClickPendingIntent(R.id.iv_sound_vibrator, buildPendingSoundIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_mute_timer, buildPendingConfigIntent(context, appWidgetId));

		// The update replaces the whole widget, so the other buttons and the time left are set too.
		long complete = PreferenceUtil.getScheduleEndTime();
		// A stored end time of 0 or less means no timer and gives a null period. An end already
		// past gives a negative period.
		Period period = (complete > 0) ? new Period(DateTime.now(), new DateTime(complete)) : null;
		views.setImageViewResource(R.id.iv_wifi, WifiHelper.getInstance().getStateImageResource(context));
		views.setImageViewResource(R.id.iv_bluetooth, BluetoothHelper.getInstance().getStateImageResource());
		views.setTextViewText(R.id.tv_time_remain, muteModeHelper.getRemainTimeValue(period));
		views.setTextViewText(R.id.tv_time_remain_unit, muteModeHelper.getRemainTimeUnit(period));
		views.setOnClickPendingIntent(R.id.iv_wifi, buildPendingWifiIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_bluetooth, buildPendingBluetoothIntent(context, appWidgetId));

		// Integer division gives how many buttons fit. A minWidth of 250 with a baseSize of 72
		// gives 3, which shows sound, timer and Wi-Fi.
		int countVisible = minWidth / baseSize;
		updateVisibility(views, countVisible);

		// 위젯 갱신
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Shows the first countVisible button layers in the fixed order sound, timer, Wi-Fi,
	 * Bluetooth, with 0 still showing sound alone. A value outside 0..4 matches no case, such as
	 * the -1 from updateAppWidget on older platforms or 5 on a very wide widget. The layout's own
	 * visibility settings then stay in effect.
	 */
	private void updateVisibility(RemoteViews views, int countVisible) {
		switch (countVisible) {
			case 0:
			case 1:
				views.setViewVisibility(R.id.layer_widget_sound, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_timer, View.GONE);
				views.setViewVisibility(R.id.layer_widget_wifi, View.GONE);
				views.setViewVisibility(R.id.layer_widget_bluetooth, View.GONE);
				break;
			case 2:
				views.setViewVisibility(R.id.layer_widget_sound, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_timer, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_wifi, View.GONE);
				views.setViewVisibility(R.id.layer_widget_bluetooth, View.GONE);
				break;
			case 3:
				views.setViewVisibility(R.id.layer_widget_sound, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_timer, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_wifi, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_bluetooth, View.GONE);
				break;
			case 4:
				views.setViewVisibility(R.id.layer_widget_sound, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_timer, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_wifi, View.VISIBLE);
				views.setViewVisibility(R.id.layer_widget_bluetooth, View.VISIBLE);
				break;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Lets AppWidgetProvider dispatch the standard widget actions to onUpdate,
		// onAppWidgetOptionsChanged and the other callbacks before the custom actions are checked.
		super.onReceive(context, intent);
		String action = intent.getAction();

		if (action != null) {
			// Built once per broadcast from TIMER_MUTE_COMPLETE_TIME. It is null for every action
			// that lacks that extra and is passed as null to the redraws.
			Period period = getValidPeriod(intent);
			// Ids of every placed instance of this widget. The array may be empty, in which case
			// the loops below do nothing.
			final int[] appWidgetIds = getWidgetIds(context);
			Logs.i("MuteAppWidget.onReceive" + " - action:" + action + " / appWidgetIds:" + appWidgetIds.length);

			if (action.equals(CLICK_SOUND_MODE_CHANGE)) {
				if (appWidgetIds.length > 0) {
					// Only the first id gets setNext=true, so one click advances the mode exactly
					// one step however many widgets are placed. updateAllWidgets then redraws
					// every instance with the new mode.
					setNextSoundMode(context, intent, true, false, appWidgetIds[0]);
				}

				// UserWidget 에서 변경함. complete 에서 처리되지 않도록 처리함
				final AlarmController alarmController = AlarmController.getInstance();
				alarmController.unregisterAlarm(context);

				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(RINGER_MODE_CHANGED)) {
				// With setNext and scheduleEnd both false, setNextSoundMode changes nothing and
				// only redraws each sound icon for the mode that was set elsewhere.
				setAllNextSoundMode(context, intent, false, appWidgetIds);
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(TIMER_MUTE_START)) {
				// nothing to do

			} else if (action.equals(TIMER_MUTE_STOP)) {
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(APPWIDGET_UPDATE)
					|| action.equals(APPWIDGET_UPDATE_DISABLE)) {
				// do nothing

			} else if (action.equals(TIMER_MUTE_UPDATE)) {
				updateAllWidgets(context, period, appWidgetIds);
				// The redraw comes first so the current remaining time is shown. The alarm step
				// then either schedules the next TIMER_MUTE_UPDATE or stops updates once the timer
				// is over.
				registerUpdateAlarm(context, intent, period);

			} else if (action.equals(TIMER_MUTE_COMPLETE)) {
				// scheduleEnd=true applies TIMER_MUTE_COMPLETE_MODE. It runs once per widget, but
				// each call sets the same mode, so the result does not change.
				setAllNextSoundMode(context, intent, true, appWidgetIds);
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(APPWIDGET_RESIZE)) {
				handleWidgetResizedEvent(context, intent);
				
			} else if (action.equals(CLICK_BLUETOOTH_CHANGE)){
				BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
				// Only toggles the radio. The icons are redrawn by the BLUETOOTH_STATE_CHANGED
				// branch when that broadcast arrives.
				bluetoothHelper.changeBluetooth();

			} else if (action.equals(BLUETOOTH_STATE_CHANGED)){
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(CLICK_WIFI_CHANGE)){
				WifiHelper wifiHelper = WifiHelper.getInstance();
				// Only toggles Wi-Fi. The icon is redrawn by the Wi-Fi and connectivity branch
				// below when those broadcasts arrive.
				wifiHelper.changeWifiState(context);

			} else if (action.equals(WIFI_STATE_CHANGED) ||
					action.equals(CONNECTIVITY_CHANGE)){
				updateAllWidgets(context, period, appWidgetIds);
			}
		}
	}

	/**
	 * Returns the dimension in whole pixels, as rounded by getDimensionPixelSize, widened to float
	 * for the dp conversion.
	 */
	private float getSize(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	private void handleWidgetResizedEvent(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The extras default to 0, and the check below ignores the broadcast unless the id and
		// both spans are positive.
		int appWidgetId = intent.getIntExtra("widgetId", 0);
		int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
		int widgetSpanY = intent.getIntExtra("widgetspany", 0);

		if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
			Bundle newOptions = new Bundle();
			int baseSize = (int)GraphicUtil.convertPixelsToDp(getSize(context, R.dimen.widget_size_width), context);
			// Spans become dp sizes of whole buttons, so the later minWidth / baseSize equals
			// widgetSpanX. For example, a span of 3 shows three buttons.
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widgetSpanY * baseSize);
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widgetSpanX * baseSize);

			onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		}
	}

	private int[] getWidgetIds(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Looked up by the component name of the runtime class, so every placed instance of this
		// provider is returned.
		return appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
	}

	/**
	 * Returns the time from now to the extra's end instant, so an end 90 seconds ahead gives 1
	 * minute 30 seconds. An end already past gives a negative period rather than null.
	 */
	private Period getValidPeriod(Intent intent) {
		long complete = intent.getLongExtra(TIMER_MUTE_COMPLETE_TIME, 0);

		if (complete > 0) {
			return new Period(DateTime.now(), new DateTime(complete));
		}

		return null;
	}

	private void updateAllWidgets(Context context, Period period, int[] appWidgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		for (int i = 0; i < appWidgetIds.length; i++) {
			Logs.d("onReceive.updateAllWidgets" + "-appWidgetIds:" + appWidgetIds[i]);
			updateAppWidget(context, appWidgetManager, appWidgetIds[i], period);
		}
	}

	private void setAllNextSoundMode(Context context, Intent intent, boolean scheduleEnd, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			Logs.d("onReceive.setAllNextSoundMode" + "-appWidgetIds:" + appWidgetIds[i]);
			setNextSoundMode(context, intent, false, scheduleEnd, appWidgetIds[i]);
		}
	}

	/**
	 * True only while the intent's end time is still ahead and AlarmController reports its alarm
	 * as registered. A missing extra gives 0, which is never after now, so the result is false.
	 */
	private boolean isMiddleOfTimer(Context context, Intent intent) {
		long complete = intent.getLongExtra(TIMER_MUTE_COMPLETE_TIME, 0);
		DateTime now = DateTime.now();
		return now.isBefore(complete) && AlarmController.getInstance().checkRegistered(context);
	}

	/**
	 * Picks the next refresh delay from the time left. The else branch can use period without a
	 * null check because isMiddleOfTimer passes only when the end time is positive and ahead.
	 * Under that same condition, getValidPeriod built a period from this intent in onReceive.
	 */
	private void registerUpdateAlarm(Context context, Intent intent, Period period) {
		if (!isMiddleOfTimer(context, intent)) {
			Logs.d("registerUpdateAlarm - disable");
			AlarmController.getInstance().stopUpdate(context);

		} else {
			int h = period.getHours();
			int m = period.getMinutes();
			int s = period.getSeconds();
			long interval;

			// refresh less often the further away the end of the timer is
			if(h > 1) {
				interval = AlarmManager.INTERVAL_HALF_HOUR;
			} else if(h > 0 && m > 10){
				interval = 600000L;
			} else if(m > 1) {
				interval = 30000L;
			} else if(m > 0 && s > 10){
				interval = 10000L;
			} else {
				interval = 1000L;
			}

			// The delay is turned into an absolute epoch-millisecond time for restartUpdate.
			long firstTime = System.currentTimeMillis() + interval;
			AlarmController.getInstance().restartUpdate(context, intent, firstTime);
		}
	}

	/**
	 * scheduleEnd takes priority and applies the intent's completion mode. Otherwise setNext
	 * cycles NORMAL to VIBRATE to SILENT and back to NORMAL, and with neither flag the mode is
	 * left alone. Each call then sends the sound icon for the resulting mode to appWidgetId.
	 */
	private void setNextSoundMode(Context context, Intent intent, boolean setNext, boolean scheduleEnd, int appWidgetId) {
		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();

		if (scheduleEnd) {
			int finalMode = intent.getIntExtra(TIMER_MUTE_COMPLETE_MODE, AudioManager.RINGER_MODE_NORMAL);
			Logs.d("setNextSoundMode : setSoundOn > NORMAL");
			muteModeHelper.setRingerMode(context, finalMode);

		} else {
			if(setNext) {
				int curMode = muteModeHelper.getRingerMode(context);
				// A mode outside the three cases matches nothing and is left unchanged.
				switch (curMode) {
					case AudioManager.RINGER_MODE_SILENT:
						Logs.d("setNextSoundMode : SILENT > NORMAL");
						muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						Logs.d("setNextSoundMode : VIBRATE > SILENT");
						muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						Logs.d("setNextSoundMode : NORMAL > VIBRATE");
						muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
						break;
				}
			}
		}

		// 위젯 갱신
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mute_app_widget);
		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private PendingIntent buildPendingConfigIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the widget id, so each instance gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes an existing one in place.
		return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingSoundIntent(Context context, int appWidgetId) {
		Intent soundIntent = new Intent(context, MuteAppWidget.class);
		soundIntent.setAction(CLICK_SOUND_MODE_CHANGE);
		// The broadcast comes back to this class's onReceive. The distinct actions keep the sound,
		// Wi-Fi and Bluetooth intents from matching one another even under the same request code.
		return PendingIntent.getBroadcast(context, appWidgetId, soundIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingBluetoothIntent(Context context, int appWidgetId) {
		Intent bluetoothIntent = new Intent(context, MuteAppWidget.class);
		bluetoothIntent.setAction(CLICK_BLUETOOTH_CHANGE);
		return PendingIntent.getBroadcast(context, appWidgetId, bluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingWifiIntent(Context context, int appWidgetId) {
		Intent wifiIntent = new Intent(context, MuteAppWidget.class);
		wifiIntent.setAction(CLICK_WIFI_CHANGE);
		return PendingIntent.getBroadcast(context, appWidgetId, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// No period is passed here, so the remaining-time text is built from null until a timer
		// broadcast brings an end time.
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId, null);
		}
	}

	@Override
	public void onEnabled(Context context) {}

	@Override
	public void onDisabled(Context context) {}

	/**
	 * Rebuilds a full widget for one id. It sets the state icons, the remaining time from period,
	 * the click intents and the number of visible buttons.
	 */
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Period period) {
		int minWidth = -1;
		int countVisible = -1;
		Bundle newOptions = null;
		int baseSize = -1;

		// Widget options exist only from Jelly Bean on. On earlier versions countVisible stays -1
		// and updateVisibility changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
			baseSize = (int)GraphicUtil.convertPixelsToDp(getSize(context, R.dimen.widget_size_width), context);
			minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			countVisible = minWidth / baseSize;
		}

		Logs.i("MuteAppWidget.updateAppWidget" + " - appWidgetId:" + appWidgetId
				+ " / minWidth:" + minWidth + "/ baseSize" + baseSize
				+ " / countVisible" + countVisible
				+ " / newOptions:" + newOptions);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mute_app_widget);
		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
		BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
		WifiHelper wifiHelper = WifiHelper.getInstance();

		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));
		views.setImageViewResource(R.id.iv_wifi, wifiHelper.getStateImageResource(context));
		views.setImageViewResource(R.id.iv_bluetooth, bluetoothHelper.getStateImageResource());
		views.setTextViewText(R.id.tv_time_remain, muteModeHelper.getRemainTimeValue(period));
		views.setTextViewText(R.id.tv_time_remain_unit, muteModeHelper.getRemainTimeUnit(period));

		// Intent 생성
		views.setOnClickPendingIntent(R.id.iv_sound_vibrator, buildPendingSoundIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_mute_timer, buildPendingConfigIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_wifi, buildPendingWifiIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_bluetooth, buildPendingBluetoothIntent(context, appWidgetId));

		updateVisibility(views, countVisible);

		// 위젯 갱신
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

}
