// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.util.Iterator;
import java.util.List;

/** A read-only view of nodes; get returns null past the end. */
public class NodeCollection<T extends Node> implements Iterable<T> {

    private final List<T> nodes;

    NodeCollection(List<T> nodes) {
        this.nodes = nodes;
    }

    public T get(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    public int getCount() {
        return nodes.size();
    }

    public int indexOf(Node node) {
        return nodes.indexOf(node);
    }

    public Iterator<T> iterator() {
        return nodes.iterator();
    }
}
