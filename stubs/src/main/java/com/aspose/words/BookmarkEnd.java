// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** Where a bookmark ends. */
public class BookmarkEnd extends Node {

    private final String name;

    BookmarkEnd(String name) {
        this.name = name;
    }

    public int getNodeType() {
        return 108;
    }

    public String getName() {
        return name;
    }
}
