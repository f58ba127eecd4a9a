// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A paragraph with a style identifier (0 Normal, 1-9 Heading n, 62 Title) and a list format. */
public class Paragraph extends CompositeNode {

    private final ParagraphFormat format = new ParagraphFormat();

    private final ListFormat listFormat = new ListFormat();

    public int getNodeType() {
        return 8;
    }

    public ParagraphFormat getParagraphFormat() {
        return format;
    }

    public ListFormat getListFormat() {
        return listFormat;
    }
}
