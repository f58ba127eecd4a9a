// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.util.Properties;

/** A viewer that shows a model through parts made by its part factory on a draw2d canvas. */
public interface IGraphicalViewer {
    IPartFactory getPartFactory();

    void setPartFactory(IPartFactory factory);

    Properties getProperties();

    EditDomain getEditDomain();

    void setEditDomain(EditDomain domain);

    Control createControl(Composite parent);

    Control getControl();

    /** Makes the root part for the input and shows its figure. */
    void setInput(Object input);

    IPart getRootPart();
}
