// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** Where a bookmark starts. */
class BookmarkStart extends Node {

    final String name;

    BookmarkStart(String name) {
        this.name = name;
    }

    public int getNodeType() {
        return 107;
    }
}
