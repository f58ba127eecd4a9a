// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.style;

import java.util.HashMap;
import java.util.Map;

public class Style implements IStyle {
    private final String id, type;

    private String name;

    private final Map<String, String> properties = new HashMap<String, String>();

    public Style(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }
}
