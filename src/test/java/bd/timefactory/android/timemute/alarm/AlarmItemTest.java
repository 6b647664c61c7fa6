/*
 * Checks AlarmItem's 12-hour display, its weekday bit mask and next-day count, and its volume
 * clamping, using items built from a start hour and minute. The weekday tests attach Android
 * ToggleButtons, so the test runs under Robolectric.
 */
package bd.timefactory.android.timemute.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmItemTest {

    /**
     * Only the start time is set. Every other field keeps AlarmItem's default.
     */
    private static AlarmItem at(int hour, int minute) {
        AlarmItem item = new AlarmItem();
        item.startHour = hour;
        item.startMinute = minute;
        return item;
    }

    @Test
    public void twelveHourClock() {
        AlarmItem afternoon = at(14, 5);
        // 14:05 shows as "2:05". The minute alone shows unpadded as "5", while getTime pads it.
        assertEquals("2:05", afternoon.getTime());
        assertEquals("2", afternoon.getHourDisplay());
        assertEquals("5", afternoon.getMinuteDisplay());
        assertTrue(afternoon.isPm());
        assertEquals("PM", afternoon.getAmPm());

        AlarmItem morning = at(9, 30);
        assertEquals("9:30", morning.getTime());
        assertFalse(morning.isPm());
        assertEquals("AM", morning.getAmPm());

        // 12:30 is expected to be PM and to show 12, not 0.
        AlarmItem noon = at(12, 30);
        assertEquals("12:30", noon.getTime());
        assertTrue(noon.isPm());
        assertEquals("PM", noon.getAmPm());
    }

    @Test
    public void weekdayBits() {
        AlarmItem.IWeekDay[] days = AlarmItem.IWeekDay.values();
        for (AlarmItem.IWeekDay day : days) {
            // The toggles are set on the enum constants, so every test in this JVM sees these
            // buttons.
            day.toggleButton = new ToggleButton(RuntimeEnvironment.getApplication());
        }
        AlarmItem item = at(7, 0);
        // Day indexes are bit positions, with 1 as Monday. Index 9 is expected to leave the mask
        // unchanged.
        item.setWeekday(days, 1);
        item.setWeekday(days, 5);
        item.setWeekday(days, 9);
        assertEquals((1 << 1) | (1 << 5), item.bitsWeekday);
        assertTrue(item.isWeekdayOn(AlarmItem.IWeekDay.MON));
        assertFalse(item.isWeekdayOn(AlarmItem.IWeekDay.TUE));
        assertEquals(2, item.getCountAlarmDayOnWeek());

        // Clears only Monday's bit, so one day remains.
        item.setAlarmOffOnDay(1);
        assertFalse(item.isWeekdayOn(AlarmItem.IWeekDay.MON));
        assertEquals(1, item.getCountAlarmDayOnWeek());

        // The toggles still say Monday and Friday.
        assertEquals(2, item.setWeekdayBits(days));
        assertEquals((1 << 1) | (1 << 5), item.bitsWeekday);
    }

    @Test
    public void nextAlarmDayStartsTomorrow() {
        // Joda numbers days 1 (Monday) to 7 (Sunday). Only today's bit set gives 7, a week ahead,
        // and only tomorrow's bit gives 1.
        int today = DateTime.now().getDayOfWeek();
        AlarmItem item = at(12, 0);
        item.bitsWeekday = 1 << today;
        assertEquals(7, item.getNextAlarmDay());
        item.bitsWeekday = 1 << DateTime.now().plusDays(1).getDayOfWeek();
        assertEquals(1, item.getNextAlarmDay());
    }

    @Test
    public void volumeIsClamped() {
        AlarmItem item = new AlarmItem();
        // Volume is kept within 0 to 1. setVolume(5, 0) is expected to give 1.0, and 5 of 10 is
        // 0.5, which scales to 7.5 of 15 and comes back as 7.
        item.setVolume(1.5f);
        assertEquals(1.0f, item.volume, 0f);
        item.setVolume(-0.5f);
        assertEquals(0.0f, item.volume, 0f);
        item.setVolume(5, 0);
        assertEquals(1.0f, item.volume, 0f);
        item.setVolume(5, 10);
        assertEquals(7, item.getVolumeIntegerValue(15));
    }
}
