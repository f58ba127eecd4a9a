// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.draw2d;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A toolbar layout that can also place its row or column at the start (ALIGN_TOPLEFT), the
 * middle (ALIGN_CENTER) or the end (ALIGN_BOTTOMRIGHT) of the container along the major axis.
 */
public class AdvancedToolbarLayout extends ToolbarLayout {

    private int majorAlignment = ALIGN_TOPLEFT;
    private int innerMinorAlignment = ALIGN_TOPLEFT;

    public AdvancedToolbarLayout(boolean horizontal) {
        super(horizontal);
        setStretchMinorAxis(false);
    }

    public void setMajorAlignment(int alignment) {
        majorAlignment = alignment;
    }

    /** Kept for callers; children here are single figures, so it changes nothing. */
    public void setInnerMinorAlignment(int alignment) {
        innerMinorAlignment = alignment;
    }

    public int getInnerMinorAlignment() {
        return innerMinorAlignment;
    }

    @Override
    public void layout(IFigure parent) {
        super.layout(parent);
        List<?> children = parent.getChildren();
        if (majorAlignment == ALIGN_TOPLEFT || children.isEmpty())
            return;
        Rectangle area = parent.getClientArea();
        Rectangle last = ((IFigure) children.get(children.size() - 1)).getBounds();
        int free = isHorizontal() ? area.right() - last.right() : area.bottom() - last.bottom();
        int shift = majorAlignment == ALIGN_CENTER ? free / 2 : free;
        if (shift <= 0)
            return;
        for (Object child : children) {
            IFigure f = (IFigure) child;
            f.setBounds(f.getBounds().getTranslated(isHorizontal() ? shift : 0, isHorizontal() ? 0 : shift));
        }
    }
}
