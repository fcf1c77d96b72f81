/*
 * Time of day for one reminder, ordered by hour then minute and shown as a medium-format time
 * label.
 */
package pl.com.dalsalix.cbtbasicemotionsdiary.reminders;

import app.common.DateTimeParts;
import app.common.DateUtils;

public class Reminder implements Comparable<Reminder> {
    private int hour;
    private int minute;

    public Reminder(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    private int sortKey() {
        // Hour times 100 plus minute, e.g. 9:05 gives 905 and 10:00 gives 1000, so the order
        // follows the clock because minutes stay below 100.
        return this.hour * 100 + this.minute;
    }

    @Override
    public int compareTo(Reminder reminder) {
        return this.sortKey() - reminder.sortKey();
    }

    public int getHour() {
        return this.hour;
    }

    String getLabel() {
        DateTimeParts dtParts = new DateTimeParts();
        dtParts.setTime(hour, minute, 0);
        return DateUtils.formatMediumTime(dtParts.toSeconds());
    }

    public int getMinute() {
        return this.minute;
    }
}
