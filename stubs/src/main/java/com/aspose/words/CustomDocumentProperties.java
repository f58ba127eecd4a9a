// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The document's custom properties, by name, in the order added. */
public class CustomDocumentProperties {

    private final Map<String, DocumentProperty> map = new LinkedHashMap<String, DocumentProperty>();

    public DocumentProperty get(String name) {
        return map.get(name);
    }

    public DocumentProperty add(String name, String value) {
        DocumentProperty p = new DocumentProperty(name, value);
        map.put(name, p);
        return p;
    }

    Collection<DocumentProperty> all() {
        return map.values();
    }
}
