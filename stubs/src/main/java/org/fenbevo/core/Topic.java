// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.util.Point;

class Topic implements ITopic, IImage, INotes {
    private final String id = Workbook.newId();

    private final Workbook workbook;

    /** Set on a sheet's root topic only. */
    Sheet sheet;

    private Topic parent;

    private String type, title, hyperlink, imageSource, structureClass;

    private Point position;

    private final Map<String, List<Topic>> children = new LinkedHashMap<String, List<Topic>>();

    private final List<Summary> summaries = new ArrayList<Summary>();

    private final Set<String> labels = new LinkedHashSet<String>();

    private final Set<String> markers = new LinkedHashSet<String>();

    private final Map<String, INotesContent> notes = new HashMap<String, INotesContent>();

    private final Map<String, String> extensions = new HashMap<String, String>();

    Topic(Workbook workbook) {
        this.workbook = workbook;
        for (String t : new String[] { ATTACHED, DETACHED, SUMMARY, CALLOUT })
            children.put(t, new ArrayList<Topic>());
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

    public void add(ITopic child) {
        add(child, ATTACHED);
    }

    public void add(ITopic child, String type) {
        Topic c = (Topic) child;
        if (c.parent != null)
            c.parent.remove(c);
        children.computeIfAbsent(type, k -> new ArrayList<Topic>()).add(c);
        c.parent = this;
        c.type = type;
        if (SUMMARY.equals(type) && !c.inSummary)
            summaries.add(new Summary(c, 0, Math.max(0, children.get(ATTACHED).size() - 1)));
    }

    private boolean inSummary;

    public ISummary addSummary(ITopic summaryTopic, int startIndex, int endIndex) {
        Topic c = (Topic) summaryTopic;
        c.inSummary = true;
        add(c, SUMMARY);
        c.inSummary = false;
        Summary s = new Summary(c, startIndex, endIndex);
        summaries.add(s);
        return s;
    }

    public void remove(ITopic child) {
        Topic c = (Topic) child;
        if (c.parent != this)
            return;
        children.get(c.type).remove(c);
        summaries.removeIf(s -> s.topic == c);
        c.parent = null;
        c.type = null;
    }

    public ITopic getParent() {
        return parent;
    }

    public String getType() {
        return type;
    }

    public List<ITopic> getChildren(String type) {
        List<Topic> list = children.get(type);
        return list == null ? new ArrayList<ITopic>() : new ArrayList<ITopic>(list);
    }

    public List<ITopic> getAllChildren() {
        List<ITopic> all = new ArrayList<ITopic>();
        for (List<Topic> list : children.values())
            all.addAll(list);
        return all;
    }

    public boolean hasChildren(String type) {
        List<Topic> list = children.get(type);
        return list != null && !list.isEmpty();
    }

    public ITopicPath getPath() {
        final List<ITopic> path = new ArrayList<ITopic>();
        for (Topic t = this; t != null; t = t.parent)
            path.add(0, t);
        return () -> new ArrayList<ITopic>(path);
    }

    public boolean isRoot() {
        return sheet != null;
    }

    public ISheet getOwnedSheet() {
        Topic t = this;
        while (t.parent != null)
            t = t.parent;
        return t.sheet;
    }

    public IWorkbook getOwnedWorkbook() {
        return workbook;
    }

    public Set<String> getLabels() {
        return new LinkedHashSet<String>(labels);
    }

    public void addLabel(String label) {
        labels.add(label);
    }

    public void setLabels(Collection<String> labels) {
        this.labels.clear();
        this.labels.addAll(labels);
    }

    public void addMarker(String markerId) {
        markers.add(markerId);
    }

    public void removeMarker(String markerId) {
        markers.remove(markerId);
    }

    public Set<IMarkerRef> getMarkerRefs() {
        Set<IMarkerRef> refs = new LinkedHashSet<IMarkerRef>();
        for (final String m : markers) {
            refs.add(new IMarkerRef() {
                public String getMarkerId() {
                    return m;
                }

                public IMarker getMarker() {
                    return workbook.getMarkerSheet().findMarker(m);
                }
            });
        }
        return refs;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    public IImage getImage() {
        return this;
    }

    public INotes getNotes() {
        return this;
    }

    public List<ISummary> getSummaries() {
        return new ArrayList<ISummary>(summaries);
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public String getStructureClass() {
        return structureClass;
    }

    public void setStructureClass(String structureClass) {
        this.structureClass = structureClass;
    }

    public String getExtensionContent(String key) {
        return extensions.get(key);
    }

    public void setExtensionContent(String key, String value) {
        if (value == null)
            extensions.remove(key);
        else
            extensions.put(key, value);
    }

    public String toString() {
        return "Topic(" + title + ")";
    }

    // IImage

    public String getSource() {
        return imageSource;
    }

    public void setSource(String source) {
        imageSource = source;
    }

    // INotes

    public INotesContent getContent(String format) {
        INotesContent c = notes.get(format);
        if (c == null && PLAIN.equals(format) && notes.get(HTML) != null) {
            NotesContents.Plain p = new NotesContents.Plain();
            p.setTextContent(((IHtmlNotesContent) notes.get(HTML)).getTextContent());
            return p;
        }
        return c;
    }

    public void setContent(String format, INotesContent content) {
        if (content == null)
            notes.remove(format);
        else
            notes.put(format, content);
    }

    public boolean isEmpty() {
        return notes.isEmpty();
    }

    static class Summary implements ISummary {
        final Topic topic;

        final int start, end;

        Summary(Topic topic, int start, int end) {
            this.topic = topic;
            this.start = start;
            this.end = end;
        }

        public ITopic getTopic() {
            return topic;
        }

        public int getStartIndex() {
            return start;
        }

        public int getEndIndex() {
            return end;
        }
    }
}
