// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

public class DocumentProperty {

    private final String name;

    private final Object value;

    DocumentProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
