// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.resources;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.graphics.RGB;

/** Colour helpers: "#rrggbb" texts to SWT colours. */
public class ColorUtils {

    public static RGB toRGB(String color) {
        int value = Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16); //$NON-NLS-1$
        return new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
    }

    public static ColorDescriptor toDescriptor(String color) {
        return ColorDescriptor.createFrom(toRGB(color));
    }
}
