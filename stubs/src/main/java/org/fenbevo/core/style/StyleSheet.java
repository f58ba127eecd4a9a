// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StyleSheet implements IStyleSheet {
    private final Map<String, IStyle> styles = new LinkedHashMap<String, IStyle>();

    public IStyle findStyle(String id) {
        return id == null ? null : styles.get(id);
    }

    public IStyle createStyle(String type) {
        return new Style(UUID.randomUUID().toString().replace("-", ""), type);
    }

    public void addStyle(IStyle style) {
        styles.put(style.getId(), style);
    }

    public Collection<IStyle> getAllStyles() {
        return new ArrayList<IStyle>(styles.values());
    }
}
