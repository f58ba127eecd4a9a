// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef;

import java.util.HashMap;
import java.util.Map;

/** The tools a viewer's user works with, by id. */
public class EditDomain {

    private final Map<String, Object> tools = new HashMap<String, Object>();

    public void installTool(String id, Object tool) {
        tools.put(id, tool);
    }

    public Object getTool(String id) {
        return tools.get(id);
    }
}
