// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.marker;

import java.util.ArrayList;
import java.util.List;

/** A marker sheet; {@link #getSystemMarkerSheet()} is the host's built-in one. */
public class MarkerSheet implements IMarkerSheet {

    private static final String[] COLORS = { "red", "orange", "yellow", "green", "blue", "purple", "gray" };

    private static MarkerSheet system;

    private final List<IMarkerGroup> groups = new ArrayList<IMarkerGroup>();

    private IMarkerSheet parent;

    public static synchronized IMarkerSheet getSystemMarkerSheet() {
        if (system == null) {
            system = new MarkerSheet();
            Group g = system.addGroup("priorityMarkers", "Priority");
            for (int i = 1; i <= 9; i++)
                g.add("priority-" + i, "Priority " + i);
            system.addGroup("taskMakers", "Task", "task", new String[] { "start", "quarter", "half", "3quar", "done" },
                    new String[] { "Start", "25%", "50%", "75%", "Done" });
            system.addGroup("flagMakers", "Flag", "flag", COLORS, null);
            system.addGroup("starMakers", "Star", "star", COLORS, null);
            system.addGroup("peopleMakers", "People", "people", COLORS, null);
            system.addGroup("smileyMarkers", "Smiley", "smiley",
                    new String[] { "smile", "laugh", "angry", "cry", "surprise" }, null);
            system.addGroup("arrowMarkers", "Arrow", "arrow",
                    new String[] { "up", "down", "left", "right", "refresh" }, null);
        }
        return system;
    }

    /** Adds a group of markers {@code <prefix>-<suffix>}; names default to the capitalised suffixes. */
    public Group addGroup(String id, String name, String prefix, String[] suffixes, String[] names) {
        Group g = addGroup(id, name);
        for (int i = 0; i < suffixes.length; i++) {
            String s = suffixes[i];
            g.add(prefix + "-" + s, names != null ? names[i] : Character.toUpperCase(s.charAt(0)) + s.substring(1));
        }
        return g;
    }

    public Group addGroup(String id, String name) {
        Group g = new Group(id, name);
        groups.add(g);
        return g;
    }

    public IMarker findMarker(String id) {
        for (IMarkerGroup g : groups)
            for (IMarker m : g.getMarkers())
                if (m.getId().equals(id))
                    return m;
        return parent == null ? null : parent.findMarker(id);
    }

    public IMarkerGroup findMarkerGroup(String id) {
        for (IMarkerGroup g : groups)
            if (g.getId().equals(id))
                return g;
        return parent == null ? null : parent.findMarkerGroup(id);
    }

    public List<IMarkerGroup> getMarkerGroups() {
        return new ArrayList<IMarkerGroup>(groups);
    }

    public IMarkerSheet getParentSheet() {
        return parent;
    }

    public void setParentSheet(IMarkerSheet parent) {
        this.parent = parent;
    }

    public static class Group implements IMarkerGroup {
        private final String id, name;

        private final List<IMarker> markers = new ArrayList<IMarker>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public IMarker add(final String markerId, final String markerName) {
            IMarker m = new IMarker() {
                public String getId() {
                    return markerId;
                }

                public String getName() {
                    return markerName;
                }

                public IMarkerGroup getParent() {
                    return Group.this;
                }

                public String toString() {
                    return markerId;
                }
            };
            markers.add(m);
            return m;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<IMarker> getMarkers() {
            return new ArrayList<IMarker>(markers);
        }
    }
}
