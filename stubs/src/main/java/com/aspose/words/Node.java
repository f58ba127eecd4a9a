// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A node of the document tree. Type numbers 8, 12, 15-18 are the ones WordImporter tests. */
public abstract class Node {

    CompositeNode parent;

    public abstract int getNodeType();

    public String getText() {
        return ""; //$NON-NLS-1$
    }

    public CompositeNode getParentNode() {
        return parent;
    }

    public Node getNextSibling() {
        return sibling(1);
    }

    public Node getPreviousSibling() {
        return sibling(-1);
    }

    private Node sibling(int step) {
        if (parent == null)
            return null;
        int i = parent.children.indexOf(this) + step;
        return i >= 0 && i < parent.children.size() ? parent.children.get(i) : null;
    }
}
