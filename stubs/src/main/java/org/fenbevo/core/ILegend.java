// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

public interface ILegend {
    /** The description set for the marker, else the marker's name, else the id. */
    String getMarkerDescription(String markerId);

    void setMarkerDescription(String markerId, String description);
}
