/*
 * Stand-in for the office library's resource assignment: not the real library; written from the
 * plug-in's calls. MS Project XML keeps no milestone or summary flag on an assignment, so both
 * setters do nothing.
 */
package com.aspose.tasks;

public class ResourceAssignment {

    public void setMilestone(boolean milestone) {
    }

    public void setSummary(boolean summary) {
    }
}
