/*
 * Reads and changes the ringer mode and the music stream volume through AudioManager, cycles
 * ringer modes, and turns a remaining Joda Period into a short number and unit pair for display.
 * The AudioManager is looked up from the passed Context on each call, so the singleton keeps no
 * state. The ringer cycle runs normal, vibrate, silent and back to normal, and
 * getStateImageResource maps each mode to a matching drawable.
 */
package bd.timefactory.android.timemute.helper;

import android.content.Context;
import android.media.AudioManager;

import bd.timefactory.android.timemute.R;

import org.joda.time.Period;

public class MuteModeHelper {

    /**
     * Numerically equal to AudioManager.RINGER_MODE_SILENT, VIBRATE and NORMAL (0, 1, 2).
     */
    public static final int SILENT  = 0;
    public static final int VIBRATE = 1;
    public static final int NORMAL  = 2;

    private static MuteModeHelper instance = new MuteModeHelper();

    private MuteModeHelper() {
    }

    public static MuteModeHelper getInstance() {
        return instance;
    }

    public int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Reads the current mode and applies the same cycle as the int overload; any unrecognised mode
     * restarts the cycle at normal.
     */
    public int getNextRingerMode(Context context) {
        int nextState;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentState = audioManager.getRingerMode();
        switch (currentState) {
            case AudioManager.RINGER_MODE_NORMAL:
                nextState = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                nextState = AudioManager.RINGER_MODE_SILENT;
                break;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                nextState = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        return nextState;
    }

    /**
     * Cycle for a mode the caller already holds, e.g. vibrate gives silent and silent gives
     * normal.
     */
    public int getNextRingerMode(int currentMode) {
        int nextState;
        switch (currentMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                nextState = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                nextState = AudioManager.RINGER_MODE_SILENT;
                break;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                nextState = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        return nextState;
    }

    public int getStateImageResource(Context context) {
        // Normal mode and any unrecognised value keep the sound-on drawable.
        int returnVal = R.drawable.selector_circle_sound_on;
        switch (getRingerMode(context)) {
            case AudioManager.RINGER_MODE_NORMAL:
                Logs.d("getStateImageResource > NORMAL");
                break;
            case AudioManager.RINGER_MODE_SILENT:
                Logs.d("getStateImageResource > SILENT");
                returnVal = R.drawable.selector_circle_sound_off;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Logs.d("getStateImageResource > VIBRATE");
                returnVal = R.drawable.selector_circle_sound_vibrator_on;
                break;
        }
        return returnVal;
    }

    /**
     * Shows only the largest nonzero field among hours, minutes and seconds, e.g. 1 h 30 m gives
     * "1" and 0 h 0 m 45 s gives "45". Joda's getters return single fields, not totals, so a
     * period of exactly two days gives "-", as do zero or negative fields.
     */
    public String getRemainTimeValue(Period period) {
        String value;

        if(period == null){
            value = "-";
        } else {
            int hours   = period.getHours();
            int minutes = period.getMinutes();
            int seconds = period.getSeconds();
            Logs.d("hours:"+ hours +"/minutes:"+ minutes +"/seconds:"+ seconds);

            if (hours > 0) {
                value = String.valueOf(hours);
            } else if (minutes > 0) {
                value = String.valueOf(minutes);
            } else if (seconds > 0 ) {
                value = String.valueOf(seconds);
            } else {
                value = "-";
            }
        }

        return value;
    }

    /**
     * Uses the same precedence as getRemainTimeValue so the two strings pair up, e.g. "1" with
     * "h"; whenever the value is "-" the unit is empty.
     */
    public String getRemainTimeUnit(Period period) {
        String str;

        if(period == null){
            str = "";
        } else {
            int hours   = period.getHours();
            int minutes = period.getMinutes();
            int second  = period.getSeconds();

            if (hours > 0) {
                str = "h";
            } else if (minutes > 0) {
                str = "m";
            } else if (second > 0 ) {
                str = "s";
            } else {
                str = "";
            }
        }

        return str;
    }

    /**
     * Expects one of the AudioManager ringer mode values.
     */
    public void setRingerMode(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(mode);
    }

    /**
     * The volume methods act only on STREAM_MUSIC, not on the ringer stream.
     */
    public int getStreamVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getStreamMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setStreamVolume(Context context, int value) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The value should lie between 0 and getStreamMaxVolume; flags 0 sets the level without
        // showing the volume panel or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

}
