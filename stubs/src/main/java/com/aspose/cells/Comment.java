// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

/** A cell note. */
public class Comment {

    final int row, column;
    String note;
    boolean autoSize;

    Comment(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
