// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

/** A node that holds child nodes; its text is its children's text. */
public abstract class CompositeNode extends Node {

    final List<Node> children = new ArrayList<Node>();

    Node appendChild(Node node) {
        node.parent = this;
        children.add(node);
        return node;
    }

    public NodeCollection<Node> getChildNodes() {
        return new NodeCollection<Node>(children);
    }

    /** The child nodes of the given type; with deep, of the whole subtree. */
    public NodeCollection<Node> getChildNodes(int nodeType, boolean deep) {
        List<Node> list = new ArrayList<Node>();
        collect(nodeType, deep, list);
        return new NodeCollection<Node>(list);
    }

    private void collect(int nodeType, boolean deep, List<Node> list) {
        for (Node n : children) {
            if (n.getNodeType() == nodeType)
                list.add(n);
            if (deep && n instanceof CompositeNode)
                ((CompositeNode) n).collect(nodeType, deep, list);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Node> NodeCollection<T> typed(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Node n : children)
            if (type.isInstance(n))
                list.add((T) n);
        return new NodeCollection<T>(list);
    }

    public int getCount() {
        return children.size();
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public Node getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public boolean hasChildNodes() {
        return !children.isEmpty();
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Node n : children)
            sb.append(n.getText());
        return sb.toString();
    }
}
