// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.taskinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;

/**
 * Task info kept in a topic's extension contents. Dates are "yyyy-MM-dd" or "yyyy-MM-dd HH:mm"; a
 * date-only end date means the end of that day. Dependencies are "topicId:FS" items joined by ",".
 */
public final class TaskInfoUtils {
    public static final String ASSIGNED_TO = "assigned-to";
    public static final String START_DATE = "start-date";
    public static final String END_DATE = "end-date";
    public static final String PROGRESS = "progress";
    public static final String CHECK_POINT = "check-point";
    public static final String DEPENDENCIES = "dependencies";

    private static final long HOUR = 3600000L;

    private TaskInfoUtils() {
    }

    /** The host's way to set task info; null removes the value. */
    public static void setContent(ITopic topic, String key, String value) {
        topic.setExtensionContent(key, value);
    }

    public static String getContent(ITopic topic, String key) {
        return topic.getExtensionContent(key);
    }

    /** type: "FS", "FF", "SS" or "SF". */
    public static void addDependency(ITopic topic, ITopic predecessor, String type) {
        String old = getContent(topic, DEPENDENCIES);
        String item = predecessor.getId() + ":" + type;
        setContent(topic, DEPENDENCIES, old == null || old.isEmpty() ? item : old + "," + item);
    }

    public static List<Dependency> getDependencies(ITopic topic) {
        List<Dependency> list = new ArrayList<Dependency>();
        String value = getContent(topic, DEPENDENCIES);
        if (value == null || value.isEmpty())
            return list;
        for (String item : value.split(",")) {
            String[] p = item.trim().split(":");
            ITopic pred = topic.getOwnedWorkbook().findTopic(p[0]);
            String type = p.length < 2 ? "FS" : p[1];
            String name = "FF".equals(type) ? TaskMessages.Dependency_FF_label
                    : "SS".equals(type) ? TaskMessages.Dependency_SS_label
                            : "SF".equals(type) ? TaskMessages.Dependency_SF_label
                                    : TaskMessages.Dependency_FS_label;
            list.add(new Dependency(pred, name));
        }
        return list;
    }

    /** The topic's first marker of the given group, or null. */
    public static IMarker findMarker(ITopic topic, String groupId) {
        for (IMarkerRef ref : topic.getMarkerRefs()) {
            IMarker m = ref.getMarker();
            if (m != null && m.getParent() != null && groupId.equals(m.getParent().getId()))
                return m;
        }
        return null;
    }

    /** The topic's own start date, else the earliest of its children's. */
    public static DateInfo calculateStartDateInfo(ITopic topic) {
        return calculate(topic, START_DATE, true);
    }

    /** The topic's own end date, else the latest of its children's. */
    public static DateInfo calculateEndDateInfo(ITopic topic) {
        return calculate(topic, END_DATE, false);
    }

    private static DateInfo calculate(ITopic topic, String key, boolean earliest) {
        DateInfo own = parse(getContent(topic, key));
        if (own != null)
            return own;
        DateInfo best = null;
        for (ITopic child : topic.getAllChildren()) {
            DateInfo d = calculate(child, key, earliest);
            if (d != null && (best == null || (earliest ? d.date.before(best.date) : d.date.after(best.date))))
                best = d;
        }
        return best;
    }

    private static DateInfo parse(String value) {
        if (value == null || value.trim().isEmpty())
            return null;
        value = value.trim();
        boolean time = value.length() > 10;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(value));
            return new DateInfo(c, time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Time from start to end with Saturdays and Sundays left out; null without both dates. */
    public static DurationInfo calculateDurationExcludeWeekends(ITopic topic) {
        DateInfo start = calculateStartDateInfo(topic);
        DateInfo end = calculateEndDateInfo(topic);
        if (start == null || end == null)
            return null;
        Calendar day = (Calendar) start.date.clone();
        Calendar stop = (Calendar) end.date.clone();
        if (!end.hasTime)
            stop.add(Calendar.DAY_OF_MONTH, 1);
        long millis = 0;
        while (day.before(stop)) {
            Calendar next = (Calendar) day.clone();
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.add(Calendar.DAY_OF_MONTH, 1);
            if (next.after(stop))
                next = stop;
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY)
                millis += next.getTimeInMillis() - day.getTimeInMillis();
            day = next;
        }
        long hours = Math.round((double) millis / HOUR);
        return new DurationInfo(hours / 24, hours % 24);
    }

    /** The topic's own progress (0-100), 0 when none is set. */
    public static int getProgress(ITopic topic) {
        String value = getContent(topic, PROGRESS);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Own progress, else from the topic's task marker, else the average of its children's. */
    public static int calculateProgress(ITopic topic) {
        if (getContent(topic, PROGRESS) != null)
            return getProgress(topic);
        IMarker m = findMarker(topic, "taskMakers");
        if (m != null) {
            String id = m.getId();
            return id.endsWith("done") ? 100 : id.endsWith("3quar") ? 75 : id.endsWith("half") ? 50
                    : id.endsWith("quarter") ? 25 : 0;
        }
        List<ITopic> children = topic.getAllChildren();
        if (children.isEmpty())
            return 0;
        int sum = 0;
        for (ITopic child : children)
            sum += calculateProgress(child);
        return Math.round((float) sum / children.size());
    }

    public static boolean getCheckPoint(ITopic topic) {
        return Boolean.parseBoolean(getContent(topic, CHECK_POINT));
    }
}
