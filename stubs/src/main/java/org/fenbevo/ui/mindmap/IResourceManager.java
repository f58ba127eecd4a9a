// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.core.style.IStyleSheet;

/** The host's shared resources: system markers and themes. */
public interface IResourceManager {
    IMarkerSheet getSystemMarkerSheet();

    IStyle getBlankTheme();

    IStyleSheet getSystemThemeSheet();

    IStyleSheet getUserThemeSheet();
}
