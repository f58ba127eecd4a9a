// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.draw2d;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * An image figure that can stretch its image over its client area, keeping the image's
 * proportions when constrained. A null image draws nothing.
 */
public class SizeableImageFigure extends Figure {

    private Image image;
    private boolean constrained;
    private boolean stretched;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
        repaint();
    }

    public void setStretched(boolean stretched) {
        this.stretched = stretched;
        repaint();
    }

    public Dimension getImageSize() {
        if (image == null)
            return new Dimension();
        return new Dimension(image.getBounds().width, image.getBounds().height);
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        if (prefSize != null)
            return prefSize;
        return getImageSize().expand(getInsets().getWidth(), getInsets().getHeight());
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        if (image == null)
            return;
        Rectangle area = getClientArea();
        Dimension size = getImageSize();
        if (!stretched) {
            graphics.drawImage(image, area.x, area.y);
            return;
        }
        Rectangle target = area.getCopy();
        if (constrained && size.width > 0 && size.height > 0) {
            double scale = Math.min((double) area.width / size.width, (double) area.height / size.height);
            target.setSize((int) (size.width * scale), (int) (size.height * scale));
            target.translate((area.width - target.width) / 2, (area.height - target.height) / 2);
        }
        graphics.drawImage(image, 0, 0, size.width, size.height, target.x, target.y, target.width, target.height);
    }
}
