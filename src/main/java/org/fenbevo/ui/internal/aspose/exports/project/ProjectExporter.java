/*
 * Exports a mind-map sheet to a Microsoft Project file through Aspose.Tasks. init walks the topic
 * tree from the central topic and appends one StaticPart for each topic it reaches, then one
 * TaskLinkPart after them; building each StaticPart hands its topic the next id in topicMap. start
 * applies the license and loads a bundled template as the project, and write passes that project
 * to each part. A StaticPart adds a task and fills its title, outline level, resource, priority,
 * duration, dates, notes and hyperlink, widening the exporter's earliest start and latest finish
 * as it goes. The TaskLinkPart turns topic dependencies into task links by looking tasks up
 * through topicMap ids, and end sets the project dates, saves the file and drops topicMap.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import com.aspose.tasks.License;
import com.aspose.tasks.Project;
import com.aspose.tasks.ProjectReader;
import com.aspose.tasks.Resource;
import com.aspose.tasks.ResourceAssignment;
import com.aspose.tasks.Task;
import com.aspose.tasks.TaskLink;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.internal.editor.MME;
import org.fenbevo.ui.internal.protocols.FilePathParser;
import org.fenbevo.ui.internal.taskinfo.DateInfo;
import org.fenbevo.ui.internal.taskinfo.Dependency;
import org.fenbevo.ui.internal.taskinfo.DurationInfo;
import org.fenbevo.ui.internal.taskinfo.TaskInfoUtils;
import org.fenbevo.ui.internal.taskinfo.TaskMessages;
import org.fenbevo.ui.wizards.ExportPart;
import org.fenbevo.ui.wizards.Exporter;
import org.fenbevo.ui.wizards.IExportPart;

public class ProjectExporter extends Exporter {

    public static final int MPP = 1;

    /**
     * Base for both part kinds; write(Project) stores the shared project in a field before the
     * subclass's write() runs, and writeContents fills the fields of one task from this part's
     * topic.
     */
    private abstract static class ProjectExportPart extends ExportPart {

        protected Project project;
        protected ITopic topic;
        protected Exporter exporter;
        /**
         * Read only by getPriority and getDefaultPriority to let user preferences override the
         * built-in priority table.
         */
        private IPreferenceStore pref = AsposePlugin.getDefault()
                .getPreferenceStore();

        public ProjectExportPart(ProjectExporter exporter, ITopic topic) {
            super(exporter, topic);
            this.topic = topic;
            this.exporter = exporter;
        }

        @Override
        public ProjectExporter getExporter() {
            return (ProjectExporter) super.getExporter();
        }

        public void write(Project project) {
            this.project = project;
            write();
        }

        protected abstract void write();

        /**
         * Duration is written before the start and end dates; notes and hyperlinks are written
         * only when the matching exporter options are true.
         */
        protected void writeContents(Task task) {
            setCalendar(task);
            writeAssigned(task);
            writePriority(task);
            writeDuration(task);
            writeStartDate(task);
            writeEndDate(task);
            if (exporter.getBoolean("includeNotes")) { //$NON-NLS-1$
                writeNotes(task);
            }
            if (exporter.getBoolean("includeHyperlink")) { //$NON-NLS-1$
                writeHyperlinks(task);
            }
        }

        /**
         * Sets the whole project, not just this task, to 1440 minutes per day (24 × 60), so a day
         * counts 24 hours, matching the days * 24 step in writeDuration; every task sets the same
         * value again.
         */
        private void setCalendar(Task task) {
            project.setMinutesPerDay(1440);
        }

        /**
         * When the topic has assigned-to content, a resource with that text as its name is added
         * and assigned to the task; with no such content the task gets no resource.
         */
        private void writeAssigned(Task task) {
            String assignedTo = TaskInfoUtils.getContent(topic, "assigned-to"); //$NON-NLS-1$
            if (assignedTo != null) {
                Resource resource = project.addResource(assignedTo);
                ResourceAssignment assignment = project
                        .addResourceAssignment(task, resource);
                assignment.setMilestone(true);
                assignment.setSummary(true);
            }
        }

        private void writePriority(Task task) {
            // The priority digit is the last character of the marker's name; for example a name
            // ending in '3' gives '3', which getPriority turns into index 2.
            IMarker marker = TaskInfoUtils.findMarker(topic, "priorityMarkers"); //$NON-NLS-1$
            if (marker != null) {
                String markerName = marker.getName();
                char priorityDigit = markerName.charAt(markerName.length() - 1);
                task.setPriority(getPriority(priorityDigit));
            } else {
                task.setPriority(getDefaultPriority());
            }
        }

        private void writeStartDate(Task task) {
            DateInfo dateInfo = TaskInfoUtils.calculateStartDateInfo(topic);
            if (dateInfo != null) {
                Date startDate = dateInfo.date.getTime();
                task.setStart(startDate);
                // Keeps the earliest start seen across all written tasks; start is null until the
                // first dated topic, so the first date is always taken.
                if (getExporter().start == null
                        || getExporter().start.after(startDate)) {
                    getExporter().start = startDate;
                }
            }
        }

        /**
         * Topics with neither a start nor an end date get format code 12 and a zero duration;
         * otherwise the working-day duration is used, and when it is null no duration is set at
         * all.
         */
        private void writeDuration(Task task) {
            // durations are counted in 100-nanosecond ticks
            long oneSecond = 10000000;
            long oneMinute = 60 * oneSecond;
            long oneHour = 60 * oneMinute;
            if (TaskInfoUtils.calculateStartDateInfo(topic) == null
                    && TaskInfoUtils.calculateEndDateInfo(topic) == null) {
                task.setDurationFormat(12);
                task.setDuration(0L);
            } else {
                DurationInfo info = TaskInfoUtils
                        .calculateDurationExcludeWeekends(topic);
                if (info != null) {
                    long days = info.getDays();
                    long hours = info.getHours();
                    task.setDurationFormat(4);
                    // One hour is 60 × 60 × 10,000,000 = 36,000,000,000 ticks, so 1 day and 3
                    // hours gives (24 + 3) × 36,000,000,000 = 972,000,000,000 ticks.
                    task.setDuration((days * 24 + hours) * oneHour);
                }
            }
        }

        private void writeEndDate(Task task) {
            DateInfo dateInfo = TaskInfoUtils.calculateEndDateInfo(topic);
            if (dateInfo != null) {
                Date endDate = dateInfo.date.getTime();
                task.setFinish(endDate);
                // Mirror of the start rule: keeps the latest finish across all tasks, taking the
                // first end date when finish is still null.
                if (getExporter().finish == null
                        || getExporter().finish.before(endDate)) {
                    getExporter().finish = endDate;
                }
            }
        }

        private void writeNotes(Task task) {
            // Only the plain-text form of the notes is exported; a topic without it leaves the
            // task's notes untouched.
            IPlainNotesContent content = (IPlainNotesContent) topic
                    .getNotes().getContent("plain"); //$NON-NLS-1$
            if (content != null) {
                task.setNotesText(content.getTextContent());
            }
        }

        private void writeHyperlinks(Task task) {
            String hyperlink = topic.getHyperlink();
            if (hyperlink != null) {
                // Only file: links are rewritten to absolute form; any other link is copied to
                // both hyperlink fields unchanged.
                if (hyperlink.startsWith("file:")) { //$NON-NLS-1$
                    String fileLink = relativeToAbsolute(hyperlink);
                    task.setHyperlink(fileLink);
                    task.setHyperlinkAddress(fileLink);
                } else {
                    task.setHyperlink(hyperlink);
                    task.setHyperlinkAddress(hyperlink);
                }
            }
        }

        /**
         * A relative path is resolved against the folder of the source editor's file when editor,
         * file and parent folder are all available, else against FilePathParser.ABSTRACT_FILE_BASE
         * when the central topic has a workbook; an absolute path, or a relative one without a
         * workbook, goes through toAbsolutePath with an empty base. Each result gets the file:
         * prefix.
         */
        private String relativeToAbsolute(String fileLink) {
            String path = FilePathParser.toPath(fileLink);
            if (FilePathParser.isPathRelative(path)) {
                ProjectExporter exporter = getExporter();
                ITopic centralTopic = exporter.getCentralTopic();
                IWorkbook workbook = centralTopic.getOwnedWorkbook();
                if (workbook != null) {
                    IGraphicalEditor sourceEditor = exporter
                            .getSourceEditor();
                    if (sourceEditor != null) {
                        File file = MME.getFile(sourceEditor.getEditorInput());
                        if (file != null) {
                            String base = file.getAbsolutePath();
                            if (base != null) {
                                // getParent yields the folder holding the map file, so a link like
                                // docs/a.txt resolves beside the map; it returns null for a path
                                // with no parent, which falls through to the abstract base.
                                base = new File(base).getParent();
                                if (base != null) {
                                    return new StringBuilder("file:") //$NON-NLS-1$
                                            .append(FilePathParser.toAbsolutePath(
                                                    base, path))
                                            .toString();
                                }
                            }
                        }
                    }
                    return new StringBuilder("file:") //$NON-NLS-1$
                            .append(FilePathParser.toAbsolutePath(
                                    FilePathParser.ABSTRACT_FILE_BASE, path))
                            .toString();
                }
            }
            return new StringBuilder("file:") //$NON-NLS-1$
                    .append(FilePathParser.toAbsolutePath("", path)).toString(); //$NON-NLS-1$
        }

        /**
         * Without the flag key in the store the built-in table is used, indexed from '1', so '1'
         * reads DEFAULT_PRIORITYS[0]; with the flag present the key is the prefix plus that index,
         * for example prefix + "0" for '1'. The digit is expected to be '1' or higher and within
         * the table's length.
         */
        private int getPriority(char priorityDigit) {
            if (!pref.contains(MSExportConstants.PREFIX_PRIORITY
                    + MSExportConstants.DEFAULT_PRIORITY_FLAG)) {
                return MSExportConstants.DEFAULT_PRIORITYS[priorityDigit - '1'];
            }
            return pref.getInt(MSExportConstants.PREFIX_PRIORITY
                    + (priorityDigit - '1'));
        }

        /**
         * The same flag key decides the source: absent means the built-in default, present means
         * the flag key's own stored value is the default priority.
         */
        private int getDefaultPriority() {
            if (!pref.contains(MSExportConstants.PREFIX_PRIORITY
                    + MSExportConstants.DEFAULT_PRIORITY_FLAG)) {
                return MSExportConstants.DEFAULT_PRIORITY;
            }
            return pref.getInt(MSExportConstants.PREFIX_PRIORITY
                    + MSExportConstants.DEFAULT_PRIORITY_FLAG);
        }

        protected boolean hasChild(ITopic topic) {
            List<ITopic> children = topic.getAllChildren();
            if (children.size() != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * One part per topic; its id is fixed at construction, so every reached topic holds an id in
     * topicMap even when write later skips it.
     */
    private static class StaticPart extends ProjectExportPart {

        private ITopic topic;
        private int level;

        public StaticPart(ProjectExporter exporter, ITopic topic, int level) {
            super(exporter, topic);
            this.topic = topic;
            this.level = level;
            if (getExporter().topicMap == null) {
                getExporter().topicMap = new HashMap<ITopic, Integer>();
            }
            // Post-increment stores the current id and then advances the counter, so the central
            // topic gets 1 on the first export and each later topic the next number in append
            // order.
            getExporter().topicMap.put(topic, exporter.id++);
        }

        @Override
        protected void write() {
            // The type may be null when no option is set; null is not All, so undated topics are
            // then skipped.
            String type = exporter.getString(MSExportConstants.PROJECT_TYPE,
                    null);
            if (project == null || topic == null) {
                return;
            }
            // Unless the type is All, topics without a start date are skipped; in Flat mode with
            // the skip option on, a topic at 100 percent progress is skipped too. A skipped topic
            // has no task, which is why TaskLinkPart checks its lookups for null.
            if (!ProjectExportPageBase.ProjectExportType.All.toString()
                    .equals(type)
                    && !getExporter().hasStartDate(topic)) {
                return;
            } else if (ProjectExportPageBase.ProjectExportType.Flat.toString()
                    .equals(type)
                    && exporter.getBoolean(MSExportConstants.SKIP_COMPLETED_TASKS)
                    && 100 == TaskInfoUtils.calculateProgress(topic)) {
                return;
            }
            Task task = project.addTask(correct(topic.getTitleText()));
            // The task id is the topicMap id so TaskLinkPart can find this task again by topic.
            task.setId(getExporter().topicMap.get(topic));
            // Flat exports leave the outline level unset; otherwise the central topic at level 0
            // becomes outline level 1 and each child one deeper.
            if (!ProjectExportPageBase.ProjectExportType.Flat.toString()
                    .equals(type)) {
                task.setOutlineLevel(level + 1);
            }
            writeContents(task);
        }

        /**
         * Tabs become seven spaces and each line break four spaces; \r\n is listed first in the
         * pattern so a CRLF pair is replaced once, giving "a    b" for "a\r\nb" rather than eight
         * spaces.
         */
        private String correct(String titleText) {
            String title = titleText;
            if (titleText.contains("\t")) { //$NON-NLS-1$
                title = title.replaceAll("\t", "       "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return title.replaceAll("\r\n|\r|\n", "    "); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Built with a null topic, so it uses only the dependency walk and never writeContents.
     */
    private static class TaskLinkPart extends ProjectExportPart {

        private Exporter exporter;

        public TaskLinkPart(ProjectExporter exporter) {
            super(exporter, null);
            this.exporter = exporter;
        }

        @Override
        protected void write() {
            writeAllTaskLinks(exporter.getCentralTopic());
        }

        /**
         * Walks every descendant of the given topic depth-first through getAllChildren, linking
         * each one before its own children; the central topic itself is not linked.
         */
        private void writeAllTaskLinks(ITopic topic) {
            if (hasChild(topic)) {
                List<ITopic> children = topic.getAllChildren();
                for (ITopic sub : children) {
                    writeTaskLink(sub);
                    writeAllTaskLinks(sub);
                }
            } else {
                return;
            }
        }

        /**
         * Each dependency label maps to a link type code from 0 to 3; finish-finish and
         * start-finish links are not added when the target topic has children, and labels matching
         * none of the four add nothing.
         */
        private void writeTaskLink(ITopic topic) {
            List<Dependency> dependencies = TaskInfoUtils
                    .getDependencies(topic);
            if (dependencies == null) {
                return;
            }
            for (Dependency dependency : dependencies) {
                ITopic predecessor = dependency.getPredecessor();
                if (predecessor == null) {
                    continue;
                }
                // A predecessor or topic that was skipped has no task, so these lookups may not
                // find one; such a dependency is not written.
                Task sourceTask = project.getTaskById(
                        getExporter().topicMap.get(predecessor));
                Task targetTask = project
                        .getTaskById(getExporter().topicMap.get(topic));
                if (sourceTask == null || targetTask == null) {
                    continue;
                }
                String type = dependency.getTypeName();
                if (TaskMessages.Dependency_FF_label.equals(type)) {
                    if (hasChild(topic)) {
                        continue;
                    }
                    project.addTaskLink(
                            new TaskLink(sourceTask, targetTask, 0));
                } else if (TaskMessages.Dependency_FS_label.equals(type)) {
                    project.addTaskLink(
                            new TaskLink(sourceTask, targetTask, 1));
                } else if (TaskMessages.Dependency_SF_label.equals(type)) {
                    if (hasChild(topic)) {
                        continue;
                    }
                    project.addTaskLink(
                            new TaskLink(sourceTask, targetTask, 2));
                } else if (TaskMessages.Dependency_SS_label.equals(type)) {
                    project.addTaskLink(
                            new TaskLink(sourceTask, targetTask, 3));
                }
            }
        }
    }

    private String targetPath;
    private Project project;
    /**
     * Id counter for StaticPart construction; it is not reset in end, only topicMap is.
     */
    private int id = 1;
    private Map<ITopic, Integer> topicMap;

    /**
     * Earliest start and latest finish across written tasks, filled by the parts and applied to
     * the project in end.
     */
    private Date start;
    private Date finish;
    private IGraphicalEditor sourceEditor;

    public ProjectExporter(ISheet sheet, ITopic centralTopic, String targetPath,
            IGraphicalEditor sourceEditor) {
        super(sheet, centralTopic);
        this.targetPath = targetPath;
        this.sourceEditor = sourceEditor;
    }

    public boolean hasStartDate(ITopic topic) {
        DateInfo startInfo = TaskInfoUtils.calculateStartDateInfo(topic);
        if (startInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Must run before parts are written; TaskLinkPart is appended after all topic parts.
     */
    public void init() {
        appendTopic(getCentralTopic(), 0);
        append(new TaskLinkPart(this));
    }

    @Override
    public void start(Display display, Shell parentShell)
            throws InvocationTargetException {
        // The base class starts first, then the license is applied before the template is read.
        super.start(display, parentShell);
        setLicense();
        // the bundled template is used as the base of the exported project
        try (InputStream templateStream = Platform.getBundle(AsposePlugin.PLUGIN_ID)
                .getEntry("demo/simple.mpp") //$NON-NLS-1$
                .openStream()) {
            ProjectReader reader = new ProjectReader();
            // If reading the template fails, the export fails with that error before any part
            // is written.
            project = reader.read(templateStream);
            // Both the read and the reference update sit in the try, so any failure is wrapped in
            // InvocationTargetException and the template stream is closed either way.
            project.updateReferences();
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
    }

    protected void write(IProgressMonitor monitor, IExportPart part)
            throws InvocationTargetException, InterruptedException {
        // Parts of any other kind are passed over without error.
        if (part instanceof ProjectExportPart) {
            ((ProjectExportPart) part).write(project);
        }
    }

    @Override
    public void end() throws InvocationTargetException {
        // Project dates are set only when both ends are known; one without the other leaves the
        // template's dates in place.
        if (start != null && finish != null) {
            project.setStartDate(start);
            project.setFinishDate(finish);
        }
        // Saves with format code 0, then clears topicMap so ids from this export are not looked up
        // again.
        project.save(targetPath, 0);
        topicMap = null;
        super.end();
    }

    /**
     * A license failure only prints its stack trace; the export goes on.
     */
    private void setLicense() {
        try {
            new License().setLicense(
                    new ByteArrayInputStream(AsposePlugin.getAsposeLicense()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the topic's part before recursing, so parts and ids follow a pre-order walk of the
     * tree.
     */
    private void appendTopic(ITopic topic, int level) {
        append(new StaticPart(this, topic, level));
        appendContent(topic, level);
    }

    /**
     * Children sit one level deeper and are appended in the order attached, then summary, then
     * detached, which also fixes their id order.
     */
    private void appendContent(ITopic topic, int level) {
        level++;
        for (ITopic sub : topic.getChildren(ITopic.ATTACHED)) {
            appendTopic(sub, level);
        }
        for (ITopic sub : topic.getChildren(ITopic.SUMMARY)) {
            appendTopic(sub, level);
        }
        for (ITopic sub : topic.getChildren(ITopic.DETACHED)) {
            appendTopic(sub, level);
        }
    }

    public IGraphicalEditor getSourceEditor() {
        return sourceEditor;
    }
}
