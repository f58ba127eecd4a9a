// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.internal.mindmap;

import org.fenbevo.ui.mindmap.IViewerModel;

public class ViewerModel implements IViewerModel {

    private final Class<?> partType;
    private final Object realModel;

    public ViewerModel(Class<?> partType, Object realModel) {
        this.partType = partType;
        this.realModel = realModel;
    }

    public Class<?> getPartType() {
        return partType;
    }

    public Object getRealModel() {
        return realModel;
    }
}
