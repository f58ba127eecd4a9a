// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/** Makes images from descriptors once and keeps them for the run. */
public class ImageUtils {

    private static final Map<ImageDescriptor, Image> IMAGES = new HashMap<ImageDescriptor, Image>();

    public static Image getImage(ImageDescriptor descriptor) {
        if (descriptor == null)
            return null;
        return IMAGES.computeIfAbsent(descriptor, d -> d.createImage(false));
    }
}
