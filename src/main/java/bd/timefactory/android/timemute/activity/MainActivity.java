/*
 * Drives a single screen that switches the phone's ringer mode for a set time. The user picks the
 * mode to switch to and the mode to return to, and enters hours and minutes through text fields or
 * +/- buttons. Starting saves these choices in PreferenceUtil, applies the chosen ringer mode
 * right away, registers an alarm through AlarmController one second later, and closes the screen.
 * If the screen is reopened while that alarm is still registered and the saved end time lies
 * ahead, it shows a read-only countdown from the remaining milliseconds. Stopping cancels the
 * countdown and the alarm and restores the inputs.
 */
package bd.timefactory.android.timemute.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bd.timefactory.android.timemute.AppConfig;
import bd.timefactory.android.timemute.R;
import bd.timefactory.android.timemute.alarm.AlarmController;
import bd.timefactory.android.timemute.alarm.AlarmItem;
import bd.timefactory.android.timemute.config.PreferenceUtil;
import bd.timefactory.android.timemute.control.TimeTaskControlEx;
import bd.timefactory.android.timemute.dialog.DialogHelper;
import bd.timefactory.android.timemute.enums.LikeAction;
import bd.timefactory.android.timemute.helper.AnimationHelper;
import bd.timefactory.android.timemute.helper.AppHelper;
import bd.timefactory.android.timemute.helper.Logs;
import bd.timefactory.android.timemute.helper.LongClickEventTicker;
import bd.timefactory.android.timemute.helper.MuteModeHelper;
import bd.timefactory.android.timemute.helper.TimeInputTextWatcher;
import bd.timefactory.android.timemute.timer.AbstractTimer;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity {

    private TimeTaskControlEx timeTaskControlEx;
    private ImageView iv_mute_mode_origin;
    private ImageView iv_mute_mode_change;
    /**
     * The mode to return to. It is shown on the left icon and is overwritten in initContents,
     * either from preferences or from the live ringer mode.
     */
    private int selected_origin_mode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * The mode to switch to. 0 equals AudioManager.RINGER_MODE_SILENT, so silent is the starting
     * choice until initContents loads the saved one.
     */
    private int selected_mute_mode = 0;

    private EditText etTimeSetHour, etTimeSetMinute, etTimeSetSecond;

    private View layer_set_hour, layer_set_minute, layer_set_second;
    private View separator_hour_min, separator_min_second;

    private Button btn_timer_start;
    private Button btn_timer_stop;

    private final int REQUEST_PICK_APPWIDGET = 131;

    // 설정 시간 제한
    private final static int MAX_HOUR = 23;
    private final static int MAX_MINUTE = 59;
    /**
     * A held +/- button repeats the same single step that a tap performs.
     */
    private LongClickEventTicker.OnLongClickEventTickListener longClickHandleListener = new LongClickEventTicker.OnLongClickEventTickListener() {
        @Override
        public void onEventTick(View v) {
            clickTimePlusMinusButton(v);
        }
    };

    /**
     * One listener serves every tappable view and picks its action by view id. The like layer and
     * like button share one action, and all four +/- buttons share another.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_mute_mode_current:
                    setNextSoundMode();
                    break;
                case R.id.iv_mute_mode_change:
                    setSoundMuteMode(true);
                    break;
                case R.id.layer_like:
                case R.id.ibtn_like:
                    clickedLikeButton();
                    break;
                case R.id.layer_version:
                    clickedVersionLayer();
                    break;
                case R.id.btn_timer_stop:
                    doTimerStop();
                    break;
                case R.id.btn_timer_start:
                    doTimerStart();
                    break;
                case R.id.ib_hour_plus:
                case R.id.ib_hour_minus:
                case R.id.ib_minute_plus:
                case R.id.ib_minute_minus:
                    Logs.i("onClick:" + v.getId());
                    clickTimePlusMinusButton(v);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be bound before initContents runs, because it reads and changes them.
        setContentView(R.layout.activity_main);

        findView();

        initContents();
    }

    @Override
    protected void onDestroy() {
        // The on-screen countdown holds this screen's views, so it ends with the screen.
        timeTaskControlEx.stop();
        super.onDestroy();
    }

    private void findView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(String.format("v %s", AppHelper.getAppVersionName(this)));

        layer_set_hour = findViewById(R.id.layer_set_hour);
        layer_set_minute = findViewById(R.id.layer_set_minute);
        layer_set_second = findViewById(R.id.layer_set_second);

        separator_hour_min = findViewById(R.id.separator_hour_min);
        separator_min_second = findViewById(R.id.separator_min_second);
        // The last saved hour and minute, as strings, fill the fields. Index 0 holds the hour and
        // index 1 the minute.
        String[] userhint = PreferenceUtil.getTimerDuration();
        etTimeSetHour = findViewById(R.id.et_set_hour);
        etTimeSetMinute = findViewById(R.id.et_set_minute);
        etTimeSetSecond = findViewById(R.id.et_set_second);

        etTimeSetHour.setText(userhint[0]);
        etTimeSetMinute.setText(userhint[1]);

        // Seconds cannot be entered. The seconds field appears only in the countdown, once less
        // than a minute is left.
        etTimeSetSecond.setEnabled(false);
        layer_set_second.setVisibility(View.GONE);
        separator_min_second.setVisibility(View.GONE);

        // The hour watcher gets the minute field as its second argument and the minute watcher
        // gets null. Each gets its own upper bound.
        etTimeSetHour.addTextChangedListener(new TimeInputTextWatcher(etTimeSetHour, etTimeSetMinute, MAX_HOUR, null));
        etTimeSetMinute.addTextChangedListener(new TimeInputTextWatcher(etTimeSetMinute, null, MAX_MINUTE, null));

        iv_mute_mode_origin = findViewById(R.id.iv_mute_mode_current);
        iv_mute_mode_change = findViewById(R.id.iv_mute_mode_change);

        iv_mute_mode_origin.setOnClickListener(clickListener);
        iv_mute_mode_change.setOnClickListener(clickListener);

        // Runs before initContents. The left icon shows the live ringer mode, and the right icon
        // shows the default selected_mute_mode, without advancing it.
        initImageViewOnSoundStatus();

        // TimerMode Start Button
        btn_timer_start = findViewById(R.id.btn_timer_start);
        btn_timer_start.setOnClickListener(clickListener);

        // TimerMode Stop Button
        btn_timer_stop = findViewById(R.id.btn_timer_stop);
        btn_timer_stop.setOnClickListener(clickListener);
        findViewById(R.id.btn_timer_stop).setOnClickListener(clickListener);

        findViewById(R.id.ib_hour_plus).setOnClickListener(clickListener);
        findViewById(R.id.ib_hour_minus).setOnClickListener(clickListener);
        findViewById(R.id.ib_minute_plus).setOnClickListener(clickListener);
        findViewById(R.id.ib_minute_minus).setOnClickListener(clickListener);
        findViewById(R.id.layer_version).setOnClickListener(clickListener);

        findViewById(R.id.layer_like).setOnClickListener(clickListener);
        findViewById(R.id.ibtn_like).setOnClickListener(clickListener);

        // Each +/- button also gets a ticker that calls longClickHandleListener while it is held
        // down.
        new LongClickEventTicker(findViewById(R.id.ib_hour_plus), 100, longClickHandleListener);
        new LongClickEventTicker(findViewById(R.id.ib_hour_minus), 100, longClickHandleListener);
        new LongClickEventTicker(findViewById(R.id.ib_minute_plus), 100, longClickHandleListener);
        new LongClickEventTicker(findViewById(R.id.ib_minute_minus), 100, longClickHandleListener);

    }

    private void initContents() {
        // Creates the countdown control only once. A later call keeps the existing control and its
        // CountDown mode.
        if(timeTaskControlEx == null){
            timeTaskControlEx = new TimeTaskControlEx(new Handler());
            timeTaskControlEx.setMode(AbstractTimer.TimerMode.CountDown);
        }

        // A running timer restores both modes from preferences. The countdown starts from endTime
        // minus now, for example an end 90,000 ms away shows 00:01:30.
        if( isProcessOnMuteTimer() ) {

            selected_mute_mode = PreferenceUtil.getMuteTimerChangeMode();
            selected_origin_mode = PreferenceUtil.getMuteTimerOriginMode();

            long endTime = PreferenceUtil.getScheduleEndTime();
            long duration = endTime - DateTime.now().getMillis();
            doTimerStartView(duration);
        } else{
            // With no running timer, the saved target mode is kept but the origin becomes the live
            // ringer mode. Any leftover alarm is unregistered so that it cannot fire later.
            selected_mute_mode = PreferenceUtil.getMuteTimerChangeMode();
            selected_origin_mode = MuteModeHelper.getInstance().getRingerMode(this);

            btn_timer_stop.setVisibility(View.GONE);
            AlarmController.getInstance().unregisterAlarm(this);
        }

        Logs.i("initContents.selected_mute_mode:"+selected_mute_mode +"/selected_origin_mode:"+selected_origin_mode);
        setSoundImageOnMode(iv_mute_mode_change, selected_mute_mode);
        setSoundImageOnMode(iv_mute_mode_origin, selected_origin_mode);
    }

    /**
     * Both conditions must hold. If the alarm is registered but the saved end time has passed, or
     * the time lies ahead but no alarm is registered, this returns false and the screen opens in
     * edit mode.
     */
    private boolean isProcessOnMuteTimer (){
        boolean registeredAlarm = AlarmController.getInstance().checkRegistered(this);
        long endTime = PreferenceUtil.getScheduleEndTime();
        long duration = endTime-DateTime.now().getMillis();
        if( registeredAlarm && duration > 0) {
            Logs.i("initContents.isProcessOnMuteTimer-true-registeredAlarm:"+registeredAlarm+"/duration:"+duration);
            return true;
        }

        Logs.i("initContents.isProcessOnMuteTimer-false-registeredAlarm:"+registeredAlarm+"/duration:"+duration);
        return false;
    }

    private void initImageViewOnSoundStatus() {
        setSoundImageOnMode(iv_mute_mode_origin, MuteModeHelper.getInstance().getRingerMode(this));
        setSoundMuteMode(false);
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void clickedVersionLayer() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppConfig.Config.PLAYSTORE_MARKET_URI));
        startActivity(intent);
    }

    /**
     * The dialog starts with item 0 selected. An action runs only on a positive answer with a
     * valid index, so a negative answer or index -1 does nothing.
     */
    private void clickedLikeButton() {
        String[] items = LikeAction.getItem();
        DialogHelper.showSimpleChoiseDialog(this, 0, items, new DialogHelper.OnDialogHelperListener() {

            @Override
            public void onClick(boolean positive, int index, String tag) {

                if (positive) {
                    if (index > -1) {
                        LikeAction selected = LikeAction.getItem(index);
                        selected.doLikeAction(MainActivity.this);
                    }
                }

            }
        });
    }

    /**
     * 사운드 표시 변경 : NORMAL-> VIBERATE -> SILENT
     */
    private void setNextSoundMode() {
        // Moves the real device ringer one step around the cycle NORMAL, VIBRATE, SILENT, NORMAL.
        // Any other reported mode matches no case and changes nothing.
        MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
        switch (muteModeHelper.getRingerMode(this)) {
            case AudioManager.RINGER_MODE_SILENT: // 무음 모드인 경우
                Logs.d("setNextSoundMode : SILENT > NORMAL");
                muteModeHelper.setRingerMode(this, AudioManager.RINGER_MODE_NORMAL);
                setSoundImageOnMode(iv_mute_mode_origin, AudioManager.RINGER_MODE_NORMAL);
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 진동 모드인 경우
                Logs.d("setNextSoundMode : VIBRATE > SILENT");
                muteModeHelper.setRingerMode(this, AudioManager.RINGER_MODE_SILENT);
                setSoundImageOnMode(iv_mute_mode_origin, AudioManager.RINGER_MODE_SILENT);
                break;
            case AudioManager.RINGER_MODE_NORMAL: // 일반 모드인 경우
                Logs.d("setNextSoundMode : NORMAL > VIBRATE");
                muteModeHelper.setRingerMode(this, AudioManager.RINGER_MODE_VIBRATE);
                setSoundImageOnMode(iv_mute_mode_origin, AudioManager.RINGER_MODE_VIBRATE);
                break;
        }

        // Reads the mode back from the device instead of assuming the switch worked, so
        // selected_origin_mode follows what the system reports.
        selected_origin_mode = muteModeHelper.getRingerMode(this);
        Logs.i("setNextSoundMode selected_mute_mode:"+selected_mute_mode +"/selected_origin_mode:"+selected_origin_mode);
    }

    /**
     * 사운드 이미지 변경
     */
    private void setSoundMuteMode(boolean callbySelf) {
        MuteModeHelper muteModeHelper = MuteModeHelper.getInstance();
        // Only a tap on the right icon advances the target mode. With false, the current selection
        // is redrawn without changing it.
        if (callbySelf) {
            selected_mute_mode = muteModeHelper.getNextRingerMode(selected_mute_mode);
        }
        setSoundImageOnMode(iv_mute_mode_change, selected_mute_mode);
    }

    private void setSoundImageOnMode(ImageView iv, int mode) {
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT: // 무음 모드인 경우

                iv.setImageResource(R.drawable.selector_circle_sound_off);
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 진동 모드인 경우

                iv.setImageResource(R.drawable.selector_circle_sound_vibrator_on);
                break;
            case AudioManager.RINGER_MODE_NORMAL: // 일반 모드인 경우

                iv.setImageResource(R.drawable.selector_circle_sound_on);
                break;

            // Any value other than the three ringer constants shows the normal-sound icon.
            default:
                iv.setImageResource(R.drawable.selector_circle_sound_on);
                break;
        }
    }

    private void doTimerStart() {

        // If a field cannot be parsed, its default remains: hour 0, minute 1. An empty minute
        // field therefore still gives a one-minute timer.
        int hour = 0, min = 1;

        try {
            hour = Integer.parseInt(etTimeSetHour.getText().toString());
        } catch (NumberFormatException e) {
            //Do notthing
        }
        try {
            min = Integer.parseInt(etTimeSetMinute.getText().toString());
        } catch (NumberFormatException e) {
            //Do notthing
        }

        // The only case that returns here is when both fields are zero (or the sum is below one).
        // For example, 0 h 0 min gives 0 and starts nothing, while 0 h 1 min gives 60,000.
        if (hour * 1000 * 60 * 60 + min * 1000 * 60 < 1) {
            return;
        }

        // The alarm item gets the entered hour and minute plus the mode to return to.
        final AlarmItem alarmItem = new AlarmItem();
        alarmItem.startHour = hour;
        alarmItem.startMinute = min;
        alarmItem.originMode = selected_origin_mode;
        String[] selectedTime = {String.valueOf(hour), String.valueOf(min)};
        try {
            // The duration and both modes are saved before the ringer changes, so that a reopened
            // screen and resetTimerInputerStatus can read them back.
            PreferenceUtil.setTimerDuration(selectedTime);
            PreferenceUtil.setMuteTimerChangeMode(selected_mute_mode);
            PreferenceUtil.setMuteTimerOriginMode(selected_origin_mode);

            // The target ringer mode is applied right away, not when the alarm fires.
            MuteModeHelper.getInstance().setRingerMode(this, selected_mute_mode);
            Logs.i("doTimerStart.triggered! - success - selected_mute_mode:" + selected_mute_mode +"/selected_origin_mode:"+selected_origin_mode);

            // The alarm is registered after a one-second delay on this thread's Handler, and then
            // the activity finishes. So this path never shows the running countdown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmController.getInstance().registerAlarm(MainActivity.this, alarmItem);
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            Logs.i("doTimerStart.triggered! - fail :" + e.getMessage());
        }
    }

    /**
     * startTime is the remaining duration in milliseconds. The inputs and mode icons are locked
     * while the countdown is shown.
     */
    private void doTimerStartView(long startTime) {
        iv_mute_mode_change.setEnabled(false);
        iv_mute_mode_origin.setEnabled(false);
        etTimeSetHour.setEnabled(false);
        etTimeSetMinute.setEnabled(false);
        etTimeSetSecond.setEnabled(false);

        etTimeSetHour.setFocusable(false);
        etTimeSetMinute.setFocusable(false);
        etTimeSetSecond.setFocusable(false);

        layer_set_second.setVisibility(View.GONE);
        separator_min_second.setVisibility(View.GONE);

        timeTaskControlEx.setTimerDuration(startTime);
        // The countdown is measured with the system clock method, as chosen from
        // AbstractTimer.TimerMethod.
        timeTaskControlEx.setTimerMethod(AbstractTimer.TimerMethod.system_millis);

        timeTaskControlEx.start(null, new TimeTaskControlEx.OnTimerListener() {
            @Override
            public void update(long elapsedTime) {
                long hour = elapsedTime / (1000 * 60 * 60);
                long min = elapsedTime % (1000 * 60 * 60) / (1000 * 60);
                long sec = elapsedTime % (1000 * 60 * 60) % (1000 * 60) / 1000;

                etTimeSetHour.setText(String.format("%02d", hour));
                etTimeSetMinute.setText(String.format("%02d", min));
                etTimeSetSecond.setText(String.format("%02d", sec));

                // Under one minute, the view switches from hour:minute to minute:second. Nothing
                // here switches it back; resetTimerInputerStatus does that.
                if (hour < 1 && min < 1) {
                    layer_set_hour.setVisibility(View.GONE);
                    separator_hour_min.setVisibility(View.GONE);

                    layer_set_second.setVisibility(View.VISIBLE);
                    separator_min_second.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void alarmOn(long elapsedTime) {
                resetTimerInputerStatus();

                AnimationHelper.switchVerticalityAnimation(btn_timer_start, true, null);
                AnimationHelper.switchVerticalityAnimation(btn_timer_stop, false, null);
            }
        });

        // The buttons are swapped after the countdown has been started: start slides out and stop
        // slides in.
        AnimationHelper.switchVerticalityAnimation(btn_timer_start, false, null);
        AnimationHelper.switchVerticalityAnimation(btn_timer_stop, true, null);
    }

    private void doTimerStop() {
        // Stops the on-screen countdown, then cancels the registered alarm. The ringer mode is not
        // changed here.
        timeTaskControlEx.stop();

        btn_timer_stop.setVisibility(View.GONE);
        resetTimerInputerStatus();

        AnimationHelper.switchVerticalityAnimation(btn_timer_start, true, null);
        AlarmController.getInstance().unregisterAlarm(this);

    }

    /**
     * Returns the screen to edit mode. The saved hour and minute are refilled from preferences,
     * seconds are set to 0, and the hour:minute layout is shown again.
     */
    private void resetTimerInputerStatus() {
        iv_mute_mode_change.setEnabled(true);
        iv_mute_mode_origin.setEnabled(true);
        etTimeSetHour.setEnabled(true);
        etTimeSetMinute.setEnabled(true);
        etTimeSetSecond.setEnabled(false);

        etTimeSetHour.setFocusable(true);
        etTimeSetMinute.setFocusable(true);
        etTimeSetSecond.setFocusable(false);

        String[] timeInfo = PreferenceUtil.getTimerDuration();
        etTimeSetHour.setText(String.format("%s", timeInfo[0]));
        etTimeSetMinute.setText(String.format("%s", timeInfo[1]));
        etTimeSetSecond.setText(String.format("%d", 0));

        layer_set_hour.setVisibility(View.VISIBLE);
        layer_set_minute.setVisibility(View.VISIBLE);
        separator_hour_min.setVisibility(View.VISIBLE);
        layer_set_second.setVisibility(View.GONE);
        separator_min_second.setVisibility(View.GONE);
    }

    /**
     * 시간 설정 +/- 버튼 클릭 이벤트 핸들러
     */
    private void clickTimePlusMinusButton(View view) {
        // The plus cases fall through into the matching minus case, so plus is set and then the
        // shared field and limit are chosen. Any other view id leaves editTextTime null and
        // nothing happens.
        EditText editTextTime = null;
        int maxValue = 0;
        boolean plus = false;
        switch (view.getId()) {
            case R.id.ib_hour_plus:
                plus = true;
            case R.id.ib_hour_minus:
                editTextTime = etTimeSetHour;
                maxValue = MAX_HOUR;
                break;
            case R.id.ib_minute_plus:
                plus = true;
            case R.id.ib_minute_minus:
                editTextTime = etTimeSetMinute;
                maxValue = MAX_MINUTE;
                break;
        }

        if (editTextTime != null) {
            // Text that cannot be parsed, such as an empty field, counts as 0. So plus gives 1 and
            // minus wraps to the maximum.
            int value = 0;
            try {
                value = Integer.parseInt(editTextTime.getText().toString());
            } catch (NumberFormatException e) {
                //do nothing
            }

            if (plus) {
                value += 1;
            } else {
                value -= 1;
            }

            // 0미만 또는 최대값을 넘어가는 경우에 대한 처리
            if (value < 0) {
                value = maxValue;
            }
            if (value > maxValue) {
                value = 0;
            }

            editTextTime.setText(String.valueOf(value));
            // Focus and the cursor move to the end of the changed field, so the text watcher and
            // any typing continue from there.
            editTextTime.requestFocus();
            editTextTime.setSelection(editTextTime.getText().length());
        }
    }

}
