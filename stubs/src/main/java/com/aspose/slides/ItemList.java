/*
 * Stand-in helper for the office library's collections: not the real library; the members are
 * those that the plug-in calls on slides, placeholders, pictures, fonts, paragraphs and portions.
 */
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> {

    final List<T> items = new ArrayList<T>();

    public T get_Item(int index) {
        return items.get(index);
    }

    public int getCount() {
        return items.size();
    }

    /** Returns the index of the added item. */
    public int add(T item) {
        items.add(item);
        return items.size() - 1;
    }

    public void remove(T item) {
        items.remove(item);
    }
}
