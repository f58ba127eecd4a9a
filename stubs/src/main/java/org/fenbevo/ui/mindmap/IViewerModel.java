// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

/** A model object paired with the part type that shows it. */
public interface IViewerModel {
    Class<?> getPartType();

    Object getRealModel();
}
