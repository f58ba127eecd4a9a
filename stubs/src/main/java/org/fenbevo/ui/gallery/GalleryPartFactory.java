// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.gallery;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.fenbevo.gef.part.GraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.NullGraphicalPart;
import org.fenbevo.gef.util.Properties;
import org.fenbevo.ui.util.MindMapUtils;

/**
 * A gallery viewer's own factory: a content pane for the input and a frame for each of the
 * pane's children. A frame shows its model again as its only child, made by the viewer's
 * factory, sized "org.fenbevo.ui.gallery.frameContentSize" when that is set, with a solid border
 * when "org.fenbevo.ui.gallery.solidFrames" is TRUE and with its model's text below it unless
 * "org.fenbevo.ui.gallery.hideTitle" is TRUE.
 */
public class GalleryPartFactory implements IPartFactory {

    public static class FramePart extends GraphicalEditPart {

        private IFigure frame;

        public FramePart(Object model) {
            setModel(model);
        }

        @Override
        protected IFigure createFigure() {
            Properties properties = getViewer().getProperties();
            IFigure figure = new Figure();
            figure.setLayoutManager(new ToolbarLayout(false));
            frame = new Figure();
            frame.setLayoutManager(new StackLayout());
            frame.setBorder(properties.getBoolean(ContentPanePart.PROP_SOLID_FRAMES, false)
                    ? new LineBorder(ColorConstants.gray, 1) : new MarginBorder(1));
            Object size = properties.get(ContentPanePart.PROP_FRAME_CONTENT_SIZE);
            if (size instanceof Dimension)
                frame.setPreferredSize(((Dimension) size).getCopy().expand(2, 2));
            figure.add(frame);
            if (!properties.getBoolean(ContentPanePart.PROP_HIDE_TITLE, false))
                figure.add(new Label(String.valueOf(MindMapUtils.getRealModel(this))));
            return figure;
        }

        @Override
        protected IFigure getContentPane() {
            return frame;
        }

        @Override
        protected Object[] getModelChildren(Object model) {
            return new Object[] { model };
        }
    }

    public IPart createPart(IPart context, Object model) {
        if (context == null)
            return new ContentPanePart(model);
        if (context instanceof ContentPanePart)
            return new FramePart(model);
        return new NullGraphicalPart();
    }
}
