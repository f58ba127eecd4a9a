// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.gallery;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.fenbevo.gef.part.GraphicalEditPart;

/**
 * The root part of a gallery viewer: its children are laid out as frames by the GalleryLayout
 * in the viewer property "org.fenbevo.ui.gallery.layout", in a row unless
 * "org.fenbevo.ui.gallery.horizontal" is FALSE.
 */
public class ContentPanePart extends GraphicalEditPart {

    public static final String PROP_LAYOUT = "org.fenbevo.ui.gallery.layout"; //$NON-NLS-1$
    public static final String PROP_HORIZONTAL = "org.fenbevo.ui.gallery.horizontal"; //$NON-NLS-1$
    public static final String PROP_SOLID_FRAMES = "org.fenbevo.ui.gallery.solidFrames"; //$NON-NLS-1$
    public static final String PROP_HIDE_TITLE = "org.fenbevo.ui.gallery.hideTitle"; //$NON-NLS-1$
    public static final String PROP_FRAME_CONTENT_SIZE = "org.fenbevo.ui.gallery.frameContentSize"; //$NON-NLS-1$

    public ContentPanePart(Object input) {
        setModel(input);
    }

    @Override
    protected LayoutManager createLayoutManager() {
        Object layout = getViewer().getProperties().get(PROP_LAYOUT);
        GalleryLayout gallery = layout instanceof GalleryLayout ? (GalleryLayout) layout : new GalleryLayout();
        gallery.horizontal = getViewer().getProperties().getBoolean(PROP_HORIZONTAL, true);
        return gallery;
    }

    @Override
    protected void initFigure(IFigure figure) {
        figure.setOpaque(true);
    }
}
