// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class WorksheetCollection {

    final List<Worksheet> list = new ArrayList<>();

    public Worksheet get(int index) {
        return list.get(index);
    }

    /** Adds a worksheet at the end and returns its index. */
    public int add() {
        list.add(new Worksheet("Sheet" + (list.size() + 1)));
        return list.size() - 1;
    }
}
