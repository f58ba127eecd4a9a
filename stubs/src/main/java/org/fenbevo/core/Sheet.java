// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.style.IStyle;

class Sheet implements ISheet, ILegend {
    private final String id = Workbook.newId();

    private final Workbook workbook;

    private final Topic root;

    private final Set<IRelationship> relationships = new LinkedHashSet<IRelationship>();

    private final Map<String, String> descriptions = new HashMap<String, String>();

    private String title;

    private IStyle theme;

    Sheet(Workbook workbook) {
        this.workbook = workbook;
        root = (Topic) workbook.createTopic();
        root.sheet = this;
    }

    public String getId() {
        return id;
    }

    public String getTitleText() {
        return title;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public ITopic getRootTopic() {
        return root;
    }

    public IWorkbook getOwnedWorkbook() {
        return workbook;
    }

    public ILegend getLegend() {
        return this;
    }

    public Set<IRelationship> getRelationships() {
        return new LinkedHashSet<IRelationship>(relationships);
    }

    public void addRelationship(IRelationship relationship) {
        relationships.add(relationship);
    }

    public IStyle getTheme() {
        return theme;
    }

    public void setTheme(IStyle theme) {
        this.theme = theme;
    }

    // ILegend

    public String getMarkerDescription(String markerId) {
        String d = descriptions.get(markerId);
        if (d != null)
            return d;
        IMarker m = workbook.getMarkerSheet().findMarker(markerId);
        return m != null ? m.getName() : markerId;
    }

    public void setMarkerDescription(String markerId, String description) {
        descriptions.put(markerId, description);
    }
}
