// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.part;

import org.eclipse.draw2d.IFigure;
import org.fenbevo.gef.IGraphicalViewer;

/** A piece of a viewer that shows one model object with a figure. */
public interface IPart {
    Object getModel();

    void setModel(Object model);

    IPart getParent();

    IGraphicalViewer getViewer();

    IFigure getFigure();

    /** Builds the figure and the child parts and starts listening; the model is set before. */
    void activate(IPart parent, IGraphicalViewer viewer);

    void deactivate();
}
