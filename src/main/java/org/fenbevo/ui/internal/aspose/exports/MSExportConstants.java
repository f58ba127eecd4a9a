/*
 * Shared keys and defaults for the MS export pages: system property and dialog-settings names,
 * task export type values and priority defaults.
 */
package org.fenbevo.ui.internal.aspose.exports;

public class MSExportConstants {
    /**
     * MSExportWizardPage checks only whether this system property exists, so any value, even an
     * empty one, turns on the save-script controls.
     */
    public static final String PROP_DEBUGGING = "org.fenbevo.ui.debug.export.msoffice"; //$NON-NLS-1$
    /**
     * Dialog-settings key under which the save-script directory is stored; an empty or missing
     * entry is treated as "no path".
     */
    public static final String SAVE_SCRIPT_PATH = "saveScriptPath"; //$NON-NLS-1$
    public static final String EXCEL_TYPE = "excelType";
    public static final String CENTRAL_TOPIC_POSITION_TYPE = "positionType";
    public static final String INCLUDE_TASK_INFO = "includeTaskInfo";
    public static final String CENTRAL_TOPIC_AS_TITLE = "centralTopicAsRowOne";
    public static final String SKIP_COMPLETED_TASKS = "skipthecompletedtasks";
    public static final String PROJECT_TYPE = "projectType";
    public static final String PREFIX_PRIORITY="org.fenbevo.ui.aspose.exports.project.priority";
    public static final int DEFAULT_PRIORITY_FLAG = 9;
    public static final int DEFAULT_PRIORITY = 500;
    /**
     * Nine values falling by 100 from 900 to 100; DEFAULT_PRIORITY (500) is the fifth entry, at
     * index 4.
     */
    public static final int[] DEFAULT_PRIORITYS = new int[]{900, 800, 700, 600, 500, 400, 300, 200, 100};
    public static final String PRIORITY_LINE = "______________";

    // Task export types
    public static final String ALL_TOPICS = "alltopics";
    public static final String TASK_HIERARCHICAL = "taskhierarchical";
    public static final String TASK_FLAT = "taskflat";
    public static final String TASK_SKIP = "taskskip";
    	
}
