// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.taskinfo;

import java.util.Calendar;

public class DateInfo {
    public Calendar date;

    /** Whether a time of day was given; else the date alone is shown. */
    public boolean hasTime;

    public DateInfo(Calendar date, boolean hasTime) {
        this.date = date;
        this.hasTime = hasTime;
    }

    public String toString() {
        return String.format(hasTime ? "%1$tY-%1$tm-%1$td %1$tH:%1$tM" : "%1$tY-%1$tm-%1$td", date);
    }
}
