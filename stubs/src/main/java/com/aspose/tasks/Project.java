/*
 * Stand-in for the office library's project: not the real library; written from the plug-in's
 * calls; hands the work to MPXJ. MPXJ cannot write binary MPP, so save writes MS Project XML
 * (which MS Project and MPXJ open) under the given name, whatever the format.
 */
package com.aspose.tasks;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.mpxj.ProjectConfig;
import org.mpxj.ProjectFile;
import org.mpxj.Relation;
import org.mpxj.RelationType;
import org.mpxj.mspdi.MSPDIWriter;

public class Project {

    private static final RelationType[] LINK_TYPES = { RelationType.FINISH_FINISH,
            RelationType.FINISH_START, RelationType.START_FINISH, RelationType.START_START };

    private final ProjectFile file;

    Project(ProjectFile file) {
        this.file = file;
        // a project read from a file numbers nothing by itself; new items need ids to be linked
        ProjectConfig config = file.getProjectConfig();
        config.setAutoTaskUniqueID(true);
        config.setAutoResourceUniqueID(true);
        config.setAutoResourceID(true);
        config.setAutoAssignmentUniqueID(true);
        config.setAutoRelationUniqueID(true);
    }

    static LocalDateTime toLocal(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public void updateReferences() {
        file.updateStructure();
    }

    public void setMinutesPerDay(int minutes) {
        file.getProjectProperties().setMinutesPerDay(minutes);
    }

    public void setStartDate(Date date) {
        file.getProjectProperties().setStartDate(toLocal(date));
    }

    public void setFinishDate(Date date) {
        file.getProjectProperties().setFinishDate(toLocal(date));
    }

    public Task addTask(String name) {
        org.mpxj.Task task = file.addTask();
        task.setName(name);
        return new Task(task);
    }

    public Task getTaskById(Integer id) {
        org.mpxj.Task task = file.getTaskByID(id);
        return task == null ? null : new Task(task);
    }

    public Resource addResource(String name) {
        org.mpxj.Resource resource = file.addResource();
        resource.setName(name);
        return new Resource(resource);
    }

    public ResourceAssignment addResourceAssignment(Task task, Resource resource) {
        task.task.addResourceAssignment(resource.resource);
        return new ResourceAssignment();
    }

    /** A link needs both of its tasks. */
    public void addTaskLink(TaskLink link) {
        if (link.source == null || link.target == null)
            throw new IllegalArgumentException("A task link needs both of its tasks."); //$NON-NLS-1$
        link.target.task.addPredecessor(new Relation.Builder()
                .predecessorTask(link.source.task).type(LINK_TYPES[link.type]));
    }

    public void save(String path, int format) {
        file.updateStructure();
        try {
            new MSPDIWriter().write(file, path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
