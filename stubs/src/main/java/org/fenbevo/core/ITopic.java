// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.util.Point;

public interface ITopic {
    String ATTACHED = "attached";

    String DETACHED = "detached";

    String SUMMARY = "summary";

    String CALLOUT = "callout";

    String getId();

    String getTitleText();

    void setTitleText(String title);

    void add(ITopic child);

    void add(ITopic child, String type);

    void remove(ITopic child);

    ITopic getParent();

    /** Its type under its parent, null without a parent. */
    String getType();

    /** A new list each call. */
    List<ITopic> getChildren(String type);

    /** Attached, detached, summary and callout children. */
    List<ITopic> getAllChildren();

    boolean hasChildren(String type);

    ITopicPath getPath();

    boolean isRoot();

    ISheet getOwnedSheet();

    IWorkbook getOwnedWorkbook();

    Set<String> getLabels();

    void addLabel(String label);

    void setLabels(Collection<String> labels);

    void addMarker(String markerId);

    void removeMarker(String markerId);

    Set<IMarkerRef> getMarkerRefs();

    String getHyperlink();

    void setHyperlink(String hyperlink);

    IImage getImage();

    INotes getNotes();

    List<ISummary> getSummaries();

    /** Adds the topic as a SUMMARY child covering attached children start..end. */
    ISummary addSummary(ITopic summaryTopic, int startIndex, int endIndex);

    Point getPosition();

    void setPosition(Point position);

    String getStructureClass();

    void setStructureClass(String structureClass);

    /** Free key/value store (task info lives here). */
    String getExtensionContent(String key);

    void setExtensionContent(String key, String value);
}
