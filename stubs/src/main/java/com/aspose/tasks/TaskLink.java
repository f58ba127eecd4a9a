/*
 * Stand-in for the office library's task link: not the real library; written from the plug-in's
 * calls. Types as the plug-in passes them: 0 finish-to-finish, 1 finish-to-start,
 * 2 start-to-finish, 3 start-to-start.
 */
package com.aspose.tasks;

public class TaskLink {

    final Task source;
    final Task target;
    final int type;

    public TaskLink(Task source, Task target, int type) {
        this.source = source;
        this.target = target;
        this.type = type;
    }
}
