/*
 * Stand-in for the office library's task: not the real library; written from the plug-in's
 * calls; hands the work to an MPXJ task.
 */
package com.aspose.tasks;

import java.util.Date;

import org.mpxj.Duration;
import org.mpxj.Priority;
import org.mpxj.TimeUnit;

public class Task {

    /** Durations come in 100-nanosecond ticks. */
    private static final double TICKS_PER_HOUR = 36000000000.0;

    final org.mpxj.Task task;

    Task(org.mpxj.Task task) {
        this.task = task;
    }

    public void setId(int id) {
        task.setID(id);
    }

    public void setOutlineLevel(int level) {
        task.setOutlineLevel(level);
    }

    public void setPriority(int priority) {
        task.setPriority(Priority.getInstance(priority));
    }

    public void setStart(Date date) {
        task.setStart(Project.toLocal(date));
    }

    public void setFinish(Date date) {
        task.setFinish(Project.toLocal(date));
    }

    /** The plug-in passes whole hours (or zero); they are written in hours whatever the format. */
    public void setDurationFormat(int format) {
    }

    public void setDuration(long ticks) {
        task.setDuration(Duration.getInstance(ticks / TICKS_PER_HOUR, TimeUnit.HOURS));
    }

    public void setNotesText(String text) {
        task.setNotes(text);
    }

    public void setHyperlink(String hyperlink) {
        task.setHyperlink(hyperlink);
    }

    public void setHyperlinkAddress(String address) {
        task.setHyperlinkAddress(address);
    }
}
