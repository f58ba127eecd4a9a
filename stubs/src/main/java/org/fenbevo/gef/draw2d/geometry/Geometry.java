// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.draw2d.geometry;

import org.eclipse.draw2d.geometry.Dimension;

public class Geometry {

    /** The size scaled down, keeping its proportions, to fit the constraint; a fitting size is copied. */
    public static Dimension getScaledConstrainedSize(Dimension size, Dimension constraint) {
        if (size.width <= constraint.width && size.height <= constraint.height)
            return new Dimension(size);
        double scale = Math.min((double) constraint.width / size.width,
                (double) constraint.height / size.height);
        return new Dimension((int) (size.width * scale), (int) (size.height * scale));
    }
}
