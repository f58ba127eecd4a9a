// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.TreeMap;

public class Cells {

    private final Worksheet worksheet;
    /** row -> column -> cell */
    final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<>();
    private final ArrayList<CellArea> merged = new ArrayList<>();

    Cells(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    public Cell get(int row, int column) {
        return rows.computeIfAbsent(row, r -> new TreeMap<>())
                .computeIfAbsent(column, c -> new Cell(worksheet, row, column));
    }

    /** Merges the area; areas it overlaps are dropped first, so an area can be merged again larger. */
    public void merge(int firstRow, int firstColumn, int totalRows, int totalColumns) {
        CellArea area = new CellArea();
        area.StartRow = firstRow;
        area.StartColumn = firstColumn;
        area.EndRow = firstRow + totalRows - 1;
        area.EndColumn = firstColumn + totalColumns - 1;
        merged.removeIf(a -> a.StartRow <= area.EndRow && area.StartRow <= a.EndRow
                && a.StartColumn <= area.EndColumn && area.StartColumn <= a.EndColumn);
        merged.add(area);
    }

    public ArrayList<CellArea> getMergedCells() {
        return merged;
    }

    CellArea areaOf(int row, int column) {
        for (CellArea a : merged) {
            if (a.contains(row, column)) {
                return a;
            }
        }
        return null;
    }
}
