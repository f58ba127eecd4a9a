// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/** A viewer's named values; listeners of a key hear of every change of that key's value. */
public class Properties {

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, List<IPropertyChangeListener>> listeners = new HashMap<String, List<IPropertyChangeListener>>();

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void set(String key, Object value) {
        Object old = values.put(key, value);
        if (Objects.equals(old, value) || !listeners.containsKey(key))
            return;
        PropertyChangeEvent event = new PropertyChangeEvent(this, key, old, value);
        for (IPropertyChangeListener l : new ArrayList<IPropertyChangeListener>(listeners.get(key)))
            l.propertyChange(event);
    }

    public void addPropertyChangeListener(String key, IPropertyChangeListener listener) {
        listeners.computeIfAbsent(key, k -> new ArrayList<IPropertyChangeListener>()).add(listener);
    }

    public void removePropertyChangeListener(String key, IPropertyChangeListener listener) {
        List<IPropertyChangeListener> list = listeners.get(key);
        if (list != null)
            list.remove(listener);
    }
}
