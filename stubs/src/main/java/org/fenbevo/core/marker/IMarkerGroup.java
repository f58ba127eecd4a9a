// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.marker;

import java.util.List;

public interface IMarkerGroup {
    String getId();

    String getName();

    List<IMarker> getMarkers();
}
