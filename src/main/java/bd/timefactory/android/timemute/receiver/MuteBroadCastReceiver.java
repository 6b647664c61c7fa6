/*
 * Handles the broadcast sent when a mute timer completes by applying the ringer mode kept in
 * preferences. Every other action with a non-null value is only logged.
 */
package bd.timefactory.android.timemute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.helper.Logs;
import bd.timefactory.android.timemute.helper.MuteModeHelper;
import bd.timefactory.android.timemute.widget.ConstWidget;

public class MuteBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			Logs.i("MuteBroadCastReceiver.onReceive - action:" + action);
			if (action.equals(ConstWidget.TIMER_MUTE_COMPLETE)) {
				// The ringer mode comes from PreferenceUtil.getMuteTimerOriginMode and is passed
				// unchanged to setRingerMode, so the receiver applies whatever value was stored
				// there.
				int finalMode = PreferenceUtil.getMuteTimerOriginMode();
				Logs.d("TIMER_MUTE_COMPLETE-setSoundOn:" + finalMode);
			    MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
				muteModeHelper.setRingerMode(context, finalMode);
			}
		}
	}

}
