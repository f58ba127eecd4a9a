// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.marker;

public interface IMarkerRef {
    String getMarkerId();

    /** Null when the id resolves nowhere. */
    IMarker getMarker();
}
