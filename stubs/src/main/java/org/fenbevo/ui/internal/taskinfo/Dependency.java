// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.taskinfo;

import org.fenbevo.core.ITopic;

public class Dependency {
    private final ITopic predecessor;

    private final String typeName;

    public Dependency(ITopic predecessor, String typeName) {
        this.predecessor = predecessor;
        this.typeName = typeName;
    }

    public ITopic getPredecessor() {
        return predecessor;
    }

    /** One of the TaskMessages.Dependency_*_label texts. */
    public String getTypeName() {
        return typeName;
    }
}
