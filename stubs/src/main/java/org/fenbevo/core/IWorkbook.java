// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.List;

import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.style.IStyleSheet;

public interface IWorkbook {
    ISheet getPrimarySheet();

    List<ISheet> getSheets();

    /** A new sheet with a root topic, not yet added. */
    ISheet createSheet();

    void addSheet(ISheet sheet);

    void removeSheet(ISheet sheet);

    ITopic createTopic();

    ITopic findTopic(String id);

    /** Also added to end1's owned sheet, or to the primary sheet. */
    IRelationship createRelationship(ITopic end1, ITopic end2);

    INotesContent createNotesContent(String format);

    IManifest getManifest();

    IMarkerSheet getMarkerSheet();

    IStyleSheet getStyleSheet();
}
