/*
 * Serves as the base provider for home-screen widgets that show and change ringer mode, Wi-Fi and
 * Bluetooth state and the time left on a mute timer. Subclasses call init with a target class and
 * setInitialLayout with a layout, and every RemoteViews is built from that layout. onReceive
 * dispatches on the action: a sound click cycles the ringer mode and cancels the alarm,
 * state-change broadcasts redraw every widget of this provider, and TIMER_MUTE_UPDATE redraws and
 * schedules the next refresh. The interval depends on the time left. On resize, the widget width
 * divided by one cell's size picks how many of the four button layers are visible.
 */
package bd.timefactory.android.timemute.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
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

public class BaseMuteAppWidget extends AppWidgetProvider {

	/**
	 * The component that receives the click broadcasts built by the buildPending methods.
	 */
	protected Class<?> targetClass;
	/**
	 * When false, size changes are ignored and getCountVisible returns -1. That value matches no
	 * case in updateVisibility, so the layout's own visibility is kept.
	 */
	protected boolean resizable = false;
	protected int layoutResId = 0;

	protected void init(Class<?> targetClass, boolean resizable) {
		this.targetClass = targetClass;
		this.resizable = resizable;
	}

	protected void setInitialLayout(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		if (resizable) {
			remakeViewOnResizedEvent(context, appWidgetManager, appWidgetId, newOptions);
		}
	}

	private void remakeViewOnResizedEvent(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// The cell width is turned into dp so it can be divided into OPTION_APPWIDGET_MIN_WIDTH,
		// which is given in dp.
		int baseSize = (int) GraphicUtil.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_size_width), context);
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

		Logs.i("BaseMuteAppWidget.onAppWidgetOptionsChanged - appWidgetId:" + appWidgetId + " / minWidth:" + minWidth + "/ baseSize" + baseSize + " / newOptions:" + newOptions);

		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));
		views.setOnClickPendingIntent(R.id.iv_sound_vibrator, buildPendingSoundIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_mute_timer, buildPendingConfigIntent(context, appWidgetId));
		// The update replaces the whole widget, so the other buttons and the time left are set too.
		long endTime = PreferenceUtil.getScheduleEndTime();
		Period period = (endTime > 0) ? new Period(DateTime.now(), new DateTime(endTime)) : null;
		views.setImageViewResource(R.id.iv_wifi, WifiHelper.getInstance().getStateImageResource(context));
		views.setImageViewResource(R.id.iv_bluetooth, BluetoothHelper.getInstance().getStateImageResource());
		views.setTextViewText(R.id.tv_time_remain, muteModeHelper.getRemainTimeValue(period));
		views.setTextViewText(R.id.tv_time_remain_unit, muteModeHelper.getRemainTimeUnit(period));
		views.setOnClickPendingIntent(R.id.iv_wifi, buildPendingWifiIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_bluetooth, buildPendingBluetoothIntent(context, appWidgetId));
		// Example: minWidth 250 with baseSize 70 gives 3, so the sound, timer and Wi-Fi layers are
		// shown. A result of 5 or more matches no case and leaves visibility as the layout defines
		// it.
		int countVisible = (minWidth / baseSize);
		updateVisibility(views, countVisible);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private void handleWidgetResizedEvent(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A missing extra reads as 0, and any zero makes the event do nothing.
		int appWidgetId = intent.getIntExtra("widgetId", 0);
		int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
		int widgetSpanY = intent.getIntExtra("widgetspany", 0);

		if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
			Bundle newOptions = new Bundle();
			int baseSize = (int) GraphicUtil.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_size_width), context);
			// Cell spans become dp sizes. For example, spanX 3 with baseSize 70 gives minWidth
			// 210, which is 3 visible layers. Going through onAppWidgetOptionsChanged applies the
			// resizable check here as well.
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widgetSpanY * baseSize);
			newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widgetSpanX * baseSize);
			onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		}
	}

	private void updateVisibility(RemoteViews views, int countVisible) {
		// Each step adds one layer, in the order sound, timer, Wi-Fi, Bluetooth.
		switch( countVisible ) {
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
		// The superclass turns the standard widget actions into onUpdate and the other callbacks.
		// That is why ACTION_APPWIDGET_UPDATE needs nothing below.
		super.onReceive(context, intent);

		final String action = intent.getAction();
		if (action != null) {
			// Read for every action, this is null unless the intent carries a positive
			// TIMER_MUTE_COMPLETE_TIME.
			Period period = getValidPeriod(intent);
			int[] appWidgetIds = getWidgetIds(context);
			Logs.i("BaseMuteAppWidget.onReceive - action:" + action+" / appWidgetIds:"+appWidgetIds.length);

			if (action.equals(ConstWidget.CLICK_SOUND_MODE_CHANGE)) {
				if (appWidgetIds.length > 0) {
					// The mode advances once, through the first widget only. The redraw below then
					// refreshes every widget.
					setNextSoundMode(context, true, appWidgetIds[0]);
				}
				// 수동 사운드 변경 확인 및 알람 취소
				AlarmController.getInstance().unregisterAlarm(context);
				updateAllWidgets(context, period, appWidgetIds);
				
			} else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				// Passing false only redraws the icon, so a change reported by the system does not
				// advance the mode again.
				setAllNextSoundMode(context, appWidgetIds);
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(ConstWidget.TIMER_MUTE_START)) {
				// do nothing

			} else if (action.equals(ConstWidget.TIMER_MUTE_STOP)) {
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
				// do nothing

			} else if (action.equals(ConstWidget.TIMER_MUTE_UPDATE)) {
				updateAllWidgets(context, period, appWidgetIds);
				// Redraws first, then decides whether another refresh is needed.
				registerUpdateAlarm(context, intent, period);

			} else if (action.equals(ConstWidget.TIMER_MUTE_COMPLETE)) {
				setAllNextSoundMode(context, appWidgetIds);
				updateAllWidgets(context, period, appWidgetIds);
				
			} else if (action.equals(ConstWidget.APPWIDGET_RESIZE)) {
				handleWidgetResizedEvent(context, intent);
				
			} else if (action.equals(ConstWidget.CLICK_BLUETOOTH_CHANGE)) {
				// No redraw happens here. The icons refresh when ACTION_STATE_CHANGED arrives in
				// the branch below.
				BluetoothHelper.getInstance().changeBluetooth();

			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				updateAllWidgets(context, period, appWidgetIds);

			} else if (action.equals(ConstWidget.CLICK_WIFI_CHANGE)) {
				// No redraw happens here either. It comes from the Wi-Fi or connectivity branch
				// below.
				WifiHelper.getInstance().changeWifiState(context);

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateAllWidgets(context, period, appWidgetIds);

			}
		}
	}

    private int[] getWidgetIds(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() gives the runtime subclass, so each subclass only finds its own widgets.
        return appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
	}

	private Period getValidPeriod(Intent intent) {
		long endTime = intent.getLongExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, 0);
		// Example: an end 90 minutes ahead gives a Period of 1 hour 30 minutes.
		return (endTime > 0) ? new Period(DateTime.now(), new DateTime(endTime)) : null;
	}

	private void updateAllWidgets(Context context, Period period, int[] appWidgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int i = 0; i < appWidgetIds.length; i++) {
			Logs.d("onReceive.updateAllWidgets-appWidgetIds:" + appWidgetIds[i]);
			updateAppWidget(context, appWidgetManager, appWidgetIds[i], period);
		}
	}

	private void setAllNextSoundMode(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			Logs.d("onReceive.setAllNextSoundMode-appWidgetIds:" + appWidgetIds[i]);
			setNextSoundMode(context, false, appWidgetIds[i]);
		}
	}

	private boolean isMiddleOfTimer(Context context, Intent intent) {
		long endTime = intent.getLongExtra(ConstWidget.TIMER_MUTE_COMPLETE_TIME, 0);
		DateTime now = DateTime.now();
		// A missing extra gives endTime 0, which is never after now, so the result is false. Both
		// a future end and a registered alarm are required.
		return (now.isBefore(endTime) && AlarmController.getInstance().checkRegistered(context));
	}

	private void registerUpdateAlarm(Context context, Intent intent, Period period) {
		// Outside a running timer, the periodic updates are stopped.
		if (!isMiddleOfTimer(context, intent)) {
			Logs.d("registerUpdateAlarm - disable");
			AlarmController.getInstance().stopUpdate(context);
			
		} else {
			// Here endTime is after now, so getValidPeriod returned a non-null period.
			int h = period.getHours();
			int m = period.getMinutes();
			int s = period.getSeconds();
			
			long interval;
			// Refreshes get more frequent as the end nears. With 2h5m left the interval is half an
			// hour, with 1h20m it is 10 minutes, with 1h5m or 45m it is 30 seconds, with 1m30s it
			// is 10 seconds, and with 50s it is 1 second.
			if (h > 1) {
				interval = AlarmManager.INTERVAL_HALF_HOUR;
			} else if (h > 0 && m > 10) {
				interval = 600000L;
			} else if (m > 1) {
				interval = 30000L;
			} else if (m > 0 && s > 10) {
				interval = 10000L;
			} else {
				interval = 1000L;
			}
			// The alarm time is an absolute wall-clock instant, one interval from now.
			long firstTime = System.currentTimeMillis() + interval;
			AlarmController.getInstance().restartUpdate(context, intent, firstTime);
		}
	}

	private void setNextSoundMode(Context context, boolean setNext, int appWidgetId) {
		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();

		if (setNext) {
			// Cycles NORMAL to VIBRATE to SILENT and back to NORMAL. Any other value leaves the
			// mode unchanged.
			switch (muteModeHelper.getRingerMode(context)) {
				case AudioManager.RINGER_MODE_SILENT:
					// silent to normal (sound)
					Logs.d("setNextSoundMode : SILENT > NORMAL");
					muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					// vibrate to silent
					Logs.d("setNextSoundMode : VIBRATE > SILENT");
					muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					// normal(sound) to vibrate
					Logs.d("setNextSoundMode : NORMAL > VIBRATE");
					muteModeHelper.setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
					break;
			}
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// This RemoteViews sets only the sound icon, and updateAppWidget replaces the widget with
		// it. Both onReceive callers therefore follow it with updateAllWidgets to restore the
		// other views.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private PendingIntent buildPendingConfigIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the widget id as the request code keeps each widget's PendingIntent separate.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingSoundIntent(Context context, int appWidgetId) {
		// An explicit intent to targetClass with a fixed action, which onReceive matches.
		Intent intent = new Intent(context, targetClass);
		intent.setAction(ConstWidget.CLICK_SOUND_MODE_CHANGE);
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingBluetoothIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction(ConstWidget.CLICK_BLUETOOTH_CHANGE);
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent buildPendingWifiIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, targetClass);
		intent.setAction(ConstWidget.CLICK_WIFI_CHANGE);
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// With no period, the remaining-time text is whatever the helper returns for null.
			updateAppWidget(context, appWidgetManager, appWidgetId, null);
		}
	}

	private int getCountVisible(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		int countVisible = -1;
		int minWidth = -1;
		int baseSize = -1;
		Bundle newOptions = null;
		// Widget options are only read on API 16 and later, and only for resizable widgets.
		// Otherwise the count stays -1.
		if (resizable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
			baseSize = (int) GraphicUtil.convertPixelsToDp(context.getResources().getDimensionPixelSize(R.dimen.widget_size_width), context);
			minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			// Uses the same division as the resize path, so both paths show the same number of
			// layers for a given width.
			countVisible = (minWidth / baseSize);
		}

		Logs.i("BaseMuteAppWidget.updateAppWidget - appWidgetId:" + appWidgetId + " / minWidth:" + minWidth + "/ baseSize" + baseSize + " / countVisible" + countVisible + " / newOptions:" + newOptions);
		return countVisible;
	}

	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Period period) {
		int countVisible = getCountVisible(context, appWidgetManager, appWidgetId);

		// Builds the complete widget, including every icon, text and click target, because
		// updateAppWidget replaces the previous views.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);
		MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
		BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance();
		WifiHelper wifiHelper = WifiHelper.getInstance();
		views.setImageViewResource(R.id.iv_sound_vibrator, muteModeHelper.getStateImageResource(context));
		views.setImageViewResource(R.id.iv_wifi, wifiHelper.getStateImageResource(context));
		views.setImageViewResource(R.id.iv_bluetooth, bluetoothHelper.getStateImageResource());
		views.setTextViewText(R.id.tv_time_remain, muteModeHelper.getRemainTimeValue(period));
		views.setTextViewText(R.id.tv_time_remain_unit, muteModeHelper.getRemainTimeUnit(period));
		views.setOnClickPendingIntent(R.id.iv_sound_vibrator, buildPendingSoundIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_mute_timer, buildPendingConfigIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_wifi, buildPendingWifiIntent(context, appWidgetId));
		views.setOnClickPendingIntent(R.id.iv_bluetooth, buildPendingBluetoothIntent(context, appWidgetId));
		
		updateVisibility(views, countVisible);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}


	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}
}
