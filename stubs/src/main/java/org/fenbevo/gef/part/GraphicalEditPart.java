// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.fenbevo.gef.IGraphicalViewer;

/**
 * A part with a draw2d figure. On activation it makes its figure (createFigure,
 * createLayoutManager, initFigure), installs its listeners, makes a child part through the
 * viewer's factory for each of getModelChildren and then runs updateView. A change of a viewer
 * property it listens to rebuilds its children and runs updateView again.
 */
public abstract class GraphicalEditPart implements IPart, IPropertyChangeListener {

    private Object model;
    private IPart parent;
    private IGraphicalViewer viewer;
    private IFigure figure;
    private boolean active;
    private final List<IPart> children = new ArrayList<IPart>();

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public IPart getParent() {
        return parent;
    }

    public IGraphicalViewer getViewer() {
        return viewer;
    }

    public IFigure getFigure() {
        return figure;
    }

    public List<IPart> getChildren() {
        return children;
    }

    public void activate(IPart parent, IGraphicalViewer viewer) {
        this.parent = parent;
        this.viewer = viewer;
        figure = createFigure();
        LayoutManager layout = createLayoutManager();
        if (layout != null)
            figure.setLayoutManager(layout);
        initFigure(figure);
        active = true;
        installModelListeners();
        refresh();
    }

    public void deactivate() {
        for (IPart child : children)
            child.deactivate();
        uninstallModelListeners();
        active = false;
    }

    public void refresh() {
        for (IPart child : children) {
            child.deactivate();
            getContentPane().remove(child.getFigure());
        }
        children.clear();
        for (Object childModel : getModelChildren(model)) {
            IPart child = viewer.getPartFactory().createPart(this, childModel);
            child.activate(this, viewer);
            children.add(child);
            getContentPane().add(child.getFigure());
        }
        updateView();
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (active)
            refresh();
    }

    /** The figure that holds the children's figures: the part's own figure unless overridden. */
    protected IFigure getContentPane() {
        return figure;
    }

    protected IFigure createFigure() {
        return new Figure();
    }

    protected LayoutManager createLayoutManager() {
        return null;
    }

    protected void initFigure(IFigure figure) {
    }

    protected Object[] getModelChildren(Object model) {
        return new Object[0];
    }

    protected void updateView() {
        figure.revalidate();
        figure.repaint();
    }

    protected void installModelListeners() {
    }

    protected void uninstallModelListeners() {
    }

    protected void addPropertyListener(String key, IPropertyChangeListener listener) {
        viewer.getProperties().addPropertyChangeListener(key, listener);
    }

    protected void removePropertyListener(String key, IPropertyChangeListener listener) {
        viewer.getProperties().removePropertyChangeListener(key, listener);
    }
}
