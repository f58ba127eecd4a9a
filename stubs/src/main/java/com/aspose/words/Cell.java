// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A table cell: paragraphs; its text is theirs, one line each. */
public class Cell extends CompositeNode {

    public int getNodeType() {
        return 106;
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Node n : children)
            sb.append(sb.length() == 0 ? "" : "\n").append(n.getText()); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }
}
