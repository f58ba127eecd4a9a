// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.taskinfo;

/** The task info texts (English). */
public final class TaskMessages {
    public static String AssignedTo_label = "Assigned to";
    public static String Priority_label = "Priority";
    public static String StartDate_label = "Start date";
    public static String Duration_label = "Duration";
    public static String EndDate_label = "End date";
    public static String Progress_label = "Progress";
    public static String CheckPoint_label = "Milestone";
    public static String Dependency_FS_label = "Finish-to-Start";
    public static String Dependency_FF_label = "Finish-to-Finish";
    public static String Dependency_SS_label = "Start-to-Start";
    public static String Dependency_SF_label = "Start-to-Finish";

    private TaskMessages() {
    }
}
