// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A table: rows of cells. */
public class Table extends CompositeNode {

    public int getNodeType() {
        return 104;
    }

    public NodeCollection<Row> getRows() {
        return typed(Row.class);
    }
}
