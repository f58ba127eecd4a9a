// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.util.Properties;

public class GraphicalViewer implements IGraphicalViewer {

    private IPartFactory factory;
    private final Properties properties = new Properties();
    private EditDomain domain;
    private FigureCanvas canvas;
    private IPart root;

    public IPartFactory getPartFactory() {
        return factory;
    }

    public void setPartFactory(IPartFactory factory) {
        this.factory = factory;
    }

    public Properties getProperties() {
        return properties;
    }

    public EditDomain getEditDomain() {
        return domain;
    }

    public void setEditDomain(EditDomain domain) {
        this.domain = domain;
    }

    public Control createControl(Composite parent) {
        canvas = new FigureCanvas(parent);
        canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        return canvas;
    }

    public Control getControl() {
        return canvas;
    }

    public void setInput(Object input) {
        if (root != null)
            root.deactivate();
        root = factory.createPart(null, input);
        root.activate(null, this);
        if (canvas != null)
            canvas.setContents(root.getFigure());
    }

    public IPart getRootPart() {
        return root;
    }
}
