// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.draw2d;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/** A label whose text wraps at the width it is given; it is drawn with an SWT TextLayout. */
public class RotatableWrapLabel extends Figure {

    private String text = ""; //$NON-NLS-1$
    private int textAlignment = PositionConstants.LEFT;
    private TextStyle style;

    /** The style bits are those of the host's label; none changes anything here. */
    public RotatableWrapLabel(int style) {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text; //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void setTextAlignment(int alignment) {
        textAlignment = alignment;
        repaint();
    }

    /** Font, colour and underline of the whole text. */
    public void setStyle(TextStyle style) {
        this.style = style;
        revalidate();
        repaint();
    }

    private TextLayout createLayout(int width) {
        TextLayout layout = new TextLayout(Display.getDefault());
        Font font = getFont();
        layout.setFont(font != null ? font : JFaceResources.getDefaultFont());
        layout.setText(text);
        if (width > 0)
            layout.setWidth(width);
        layout.setAlignment(textAlignment == PositionConstants.CENTER ? SWT.CENTER
                : textAlignment == PositionConstants.RIGHT ? SWT.RIGHT : SWT.LEFT);
        if (style != null && text.length() > 0)
            layout.setStyle(style, 0, text.length() - 1);
        return layout;
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        if (prefSize != null)
            return prefSize;
        Insets insets = getInsets();
        TextLayout layout = createLayout(wHint > 0 ? wHint - insets.getWidth() : -1);
        org.eclipse.swt.graphics.Rectangle bounds = layout.getBounds();
        layout.dispose();
        return new Dimension(bounds.width + insets.getWidth(), bounds.height + insets.getHeight());
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        Rectangle area = getClientArea();
        TextLayout layout = createLayout(area.width);
        graphics.setForegroundColor(getForegroundColor());
        graphics.drawTextLayout(layout, area.x, area.y);
        layout.dispose();
    }
}
