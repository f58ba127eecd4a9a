// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** The body of a section: paragraphs and tables. */
public class Body extends CompositeNode {

    public int getNodeType() {
        return 103;
    }

    public NodeCollection<Paragraph> getParagraphs() {
        return typed(Paragraph.class);
    }
}
