// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;

/** What an export works on: a sheet and the topic whose branch is exported. */
public interface IMindMap {
    ISheet getSheet();

    ITopic getCentralTopic();
}
