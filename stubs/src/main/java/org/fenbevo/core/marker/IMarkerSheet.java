// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.marker;

import java.util.List;

public interface IMarkerSheet {
    /** Own markers first, then the parent sheet's. */
    IMarker findMarker(String id);

    IMarkerGroup findMarkerGroup(String id);

    List<IMarkerGroup> getMarkerGroups();

    IMarkerSheet getParentSheet();

    void setParentSheet(IMarkerSheet parent);
}
