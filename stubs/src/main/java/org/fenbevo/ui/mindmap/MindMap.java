// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;

/** A sheet with the topic to export: its root topic unless another one is given. */
public class MindMap implements IMindMap {

    private final ISheet sheet;
    private final ITopic centralTopic;

    public MindMap(ISheet sheet) {
        this(sheet, sheet.getRootTopic());
    }

    public MindMap(ISheet sheet, ITopic centralTopic) {
        this.sheet = sheet;
        this.centralTopic = centralTopic;
    }

    public ISheet getSheet() {
        return sheet;
    }

    public ITopic getCentralTopic() {
        return centralTopic;
    }
}
