// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A section of the document; it holds one body. */
public class Section extends CompositeNode {

    private final Body body = new Body();

    Section() {
        appendChild(body);
    }

    public int getNodeType() {
        return 102;
    }

    public Body getBody() {
        return body;
    }
}
