// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class CommentCollection {

    final List<Comment> list = new ArrayList<>();

    /** Returns the index of the cell's note, made when the cell has none yet. */
    public int add(int row, int column) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).row == row && list.get(i).column == column) {
                return i;
            }
        }
        list.add(new Comment(row, column));
        return list.size() - 1;
    }

    public Comment get(int index) {
        return list.get(index);
    }
}
