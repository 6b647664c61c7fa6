/*
 * Holds one mute schedule: start time, on/off and weekly-repeat flags, a volume ratio, text fields
 * and the mode to restore. Repeat days live in bitsWeekday, where a day's bit position equals its
 * joda-time day-of-week number (Monday 1 to Sunday 7), so bit 0 stays unused. The IWeekDay enum
 * ties each bit to a layout toggle button, and setWeekdayBits and setWeekday move state between
 * those buttons and the bitmask.
 */
package bd.timefactory.android.timemute.alarm;

import android.widget.ToggleButton;

import bd.timefactory.android.timemute.AppFrame;
import bd.timefactory.android.timemute.R;
import bd.timefactory.android.timemute.helper.Logs;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class AlarmItem {

    // Item id
    public long id = -1L;

    // Time to execute alarm (AlarmManager registered alarm)
    public int startHour;
    public int startMinute;

    // Flag of alarm on/off
    public int alarm_on;
    public int repeat_on;
    public int bitsWeekday;

    // Volume ratio between 0 and 1
    public float volume;

    // Text fields
    public String description;
    public String label;
    public String packageName;

    // Origin mode applied before muting
    public int originMode;

    public interface IAlarmStatus {

        int OFF = 0;
        int ON = 1;
    }

    public enum IWeekDay {
        MON(1, R.id.repeat_mon, AppFrame.getStr(R.string.mon_short)),
        TUE(2, R.id.repeat_tue, AppFrame.getStr(R.string.tue_short)),
        WED(3, R.id.repeat_wed, AppFrame.getStr(R.string.wed_short)),
        THU(4, R.id.repeat_thu, AppFrame.getStr(R.string.thu_short)),
        FRI(5, R.id.repeat_fri, AppFrame.getStr(R.string.fri_short)),
        SAT(6, R.id.repeat_sat, AppFrame.getStr(R.string.sat_short)),
        SUN(7, R.id.repeat_sun, AppFrame.getStr(R.string.sun_short));

        /**
         * Also the bit index in bitsWeekday, e.g. WED (3) owns bit value 8.
         */
        private int dayofweek; // joda time's day_of_week
        /**
         * Not set by the constructor; it must be assigned before setWeekdayBits or setWeekday
         * reads or checks it.
         */
        public ToggleButton toggleButton;
        public int btn_id; // layout id to display
        public String tag;


        IWeekDay(final int dayofweek, final int btn_id, final String tag) {
            this.dayofweek = dayofweek;
            this.btn_id = btn_id;
            this.tag = tag;
        }

        /**
         * @return IWeekDay object from DateTime, joda.time library, or null if none matches
         */
        public static IWeekDay getDay(int dayOfWeek) {
            // Linear search over the seven days; any number outside 1 to 7 returns null.
            for (IWeekDay iWeekDay : IWeekDay.values()) {
                if(iWeekDay.dayofweek == dayOfWeek) {
                    return iWeekDay;
                }
            }
            return null;
        }

        /**
         * Getting boolean values toggled on/off
         *
         * @param weekBits bits set for repeat days
         * @return boolean on/off
         */
        public boolean isSetOn(int weekBits) {
            // Shift binds tighter than &, so this tests (1 << dayofweek) & weekBits, e.g. WED on
            // 0b1010 gives 8 & 10 = 8, which is true.
            return (1 << dayofweek & weekBits) > 0;
        }
    }

    public AlarmItem() {
        // Defaults to five minutes from now; DateTime handles rollover, so 10:57 becomes 11:02
        // rather than minute 62.
        DateTime nowTime = DateTime.now().plusMinutes(5);
        // Time is hour + min
        startHour = nowTime.getHourOfDay();
        startMinute = nowTime.getMinuteOfHour();
        volume = 1.0f;
        repeat_on = 0;

        packageName = "";
        label = "";
    }

    public String getTime() {
        int hourOfDisplay = startHour;
        int minOfDisplay = startMinute;
        // Only hours 13 to 23 drop by 12, so 12 stays "12" and 17:05 formats as "5:05".
        if (startHour > 12) {
            hourOfDisplay -= 12;
        }

        return String.format("%d:%02d", hourOfDisplay, minOfDisplay);
    }

    /**
     * True only for hours 12–23.
     */
    public boolean isPm() {
        return startHour >= 12;
    }

    public String getAmPm() {
        if (startHour >= 12) {
            return AppFrame.getStr(R.string.PM);
        } else {
            return AppFrame.getStr(R.string.AM);
        }
    }

    public String getHourDisplay() {
        int hourOfDisplay = startHour;
        if (startHour > 12) {
            hourOfDisplay -= 12;
        }
        return hourOfDisplay + "";
    }

    public String getMinuteDisplay() {
        return startMinute + "";
    }

    public void setVolume(float vol) {
        // Clamps into 0 to 1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
        volume = vol < 0.0f ? 0.0f : vol > 1.0f ? 1.0f : vol;
    }

    public void setVolume(int vol, int max) {
        // Computed in double before narrowing, so 7 of 15 gives about 0.467 instead of integer
        // division's 0.
        float value = (float) ((double) vol / max);
        value = value < 0.0f ? 0.0f : value > 1.0f ? 1.0f : value;
        volume = value;
    }

    public int getVolumeIntegerValue(int max) {
        // The cast truncates, e.g. volume 0.5 with max 15 gives 7.5 and returns 7.
        return (int) (max * volume);
    }

    public boolean isAlarmOn() {
        return this.alarm_on == IAlarmStatus.ON;
    }

    public boolean isRepeatWeeklyOn() {
        return this.repeat_on == IAlarmStatus.ON;
    }

    public boolean isWeekdayOn(IWeekDay weekday) {
        return weekday.isSetOn(this.bitsWeekday);
    }

    public boolean isAlarmOnToday() {
        return this.alarm_on == IAlarmStatus.ON
                && (this.bitsWeekday & (1 << DateTime.now().getDayOfWeek())) > 0;
    }

    public int setWeekdayBits(IWeekDay[] weekdays) {
        int cnt = 0;
        // Rebuilt from scratch, so days whose buttons are unchecked are cleared.
        bitsWeekday = 0;
        for (IWeekDay iWeekDay : weekdays) {
            if (iWeekDay.toggleButton.isChecked()) {
                bitsWeekday |= 1 << iWeekDay.dayofweek;
                cnt++;
            }
        }
        Logs.i("setWeekdayBits:" + Integer.toBinaryString(bitsWeekday));
        // Returns the number of checked days, e.g. MON and FRI checked gives 2.
        return cnt;
    }

    public void setWeekday(IWeekDay[] weekdays, int dayOfWeek) {
        for (IWeekDay iWeekDay : weekdays) {
            if (iWeekDay.dayofweek == dayOfWeek) {
                iWeekDay.toggleButton.setChecked(true);
                // Only adds the matching day; other bits and buttons are left unchanged.
                bitsWeekday |= 1 << iWeekDay.dayofweek;
            }
        }
    }

    public void setAlarmOffOnDay(int dayOfWeek) {
        bitsWeekday &= ~(1 << dayOfWeek);
    }

    public int getCountAlarmDayOnWeek() {
        int cnt = 0;
        for (IWeekDay day : IWeekDay.values()) {
            if (day.isSetOn(bitsWeekday)) cnt++;
        }
        return cnt;
    }

    /**
     * Returning next alarm day offset
     * @return day offset joda time library
     */
    public int getNextAlarmDay() {
        // First of all, finding next day of week from current day
        // WARNING : first, find next alarm day from tomorrow, if that's false, then move on the next day
        DateTime nowTime = DateTime.now().withHourOfDay(startHour).withMinuteOfHour(startMinute);
        // The search starts at tomorrow, so a schedule whose only day is today returns 7, not 0.
        DateTime nextDayTime = nowTime.plusDays(1);
        IWeekDay nextDay = IWeekDay.getDay(nextDayTime.getDayOfWeek());

        // Finding next alarm day of next day
        while (!nextDay.isSetOn(bitsWeekday)) {
            nextDayTime = nextDayTime.plusDays(1);
            nextDay = IWeekDay.getDay(nextDayTime.getDayOfWeek());
        }
        // Both times share the same hour and minute, so the result is a whole day count, e.g.
        // Monday with only WED set returns 2.
        return Days.daysBetween(nowTime, nextDayTime).getDays();
    }

}
