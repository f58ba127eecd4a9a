// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.taskinfo;

public class DurationInfo {
    private final long days, hours;

    public DurationInfo(long days, long hours) {
        this.days = days;
        this.hours = hours;
    }

    public long getDays() {
        return days;
    }

    public long getHours() {
        return hours;
    }

    /** For example "3 days 4 hours", "1 day", "0 hours". */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (days > 0)
            sb.append(days).append(days == 1 ? " day" : " days");
        if (hours > 0 || days == 0)
            sb.append(sb.length() > 0 ? " " : "").append(hours).append(hours == 1 ? " hour" : " hours");
        return sb.toString();
    }
}
