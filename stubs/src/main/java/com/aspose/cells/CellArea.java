// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

public class CellArea {

    public int StartRow;
    public int StartColumn;
    public int EndRow;
    public int EndColumn;

    boolean contains(int row, int column) {
        return row >= StartRow && row <= EndRow && column >= StartColumn && column <= EndColumn;
    }
}
