// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.util;

import java.util.Arrays;
import java.util.List;

/** Image file formats with their file extensions (dot included), the first one preferred. */
public enum ImageFormat {
    PNG(".png"), JPEG(".jpg", ".jpeg"), BMP(".bmp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    private final List<String> extensions;

    private ImageFormat(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    public List<String> getExtensions() {
        return extensions;
    }
}
