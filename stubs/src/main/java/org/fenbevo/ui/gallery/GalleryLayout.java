// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.gallery;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

/** Places a gallery's frames in one row (or one column) at their preferred sizes. */
public class GalleryLayout extends AbstractLayout {

    private int margin = 10;
    private int hSpacing = 10;
    private int vSpacing = 10;
    boolean horizontal = true;

    public GalleryLayout margins(int margin) {
        this.margin = margin;
        return this;
    }

    public GalleryLayout spacing(int horizontalSpacing, int verticalSpacing) {
        this.hSpacing = horizontalSpacing;
        this.vSpacing = verticalSpacing;
        return this;
    }

    @Override
    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        Dimension size = new Dimension();
        List<?> children = container.getChildren();
        for (Object child : children) {
            Dimension d = ((IFigure) child).getPreferredSize();
            if (horizontal) {
                size.width += d.width;
                size.height = Math.max(size.height, d.height);
            } else {
                size.height += d.height;
                size.width = Math.max(size.width, d.width);
            }
        }
        int gaps = Math.max(0, children.size() - 1);
        Insets insets = container.getInsets();
        return size.expand(2 * margin + insets.getWidth() + (horizontal ? gaps * hSpacing : 0),
                2 * margin + insets.getHeight() + (horizontal ? 0 : gaps * vSpacing));
    }

    public void layout(IFigure container) {
        Rectangle area = container.getClientArea();
        int x = area.x + margin, y = area.y + margin;
        for (Object child : container.getChildren()) {
            IFigure f = (IFigure) child;
            Dimension d = f.getPreferredSize();
            f.setBounds(new Rectangle(x, y, d.width, d.height));
            if (horizontal)
                x += d.width + hSpacing;
            else
                y += d.height + vSpacing;
        }
    }
}
