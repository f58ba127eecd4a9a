// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

public class Row extends CompositeNode {

    public int getNodeType() {
        return 105;
    }

    public NodeCollection<Cell> getCells() {
        return typed(Cell.class);
    }
}
