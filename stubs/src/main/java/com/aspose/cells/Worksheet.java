// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.util.TreeSet;

public class Worksheet {

    final String name;
    private final Cells cells = new Cells(this);
    private final CommentCollection comments = new CommentCollection();
    final TreeSet<Integer> fitColumns = new TreeSet<>();
    final TreeSet<Integer> fitRows = new TreeSet<>();

    Worksheet(String name) {
        this.name = name;
    }

    public Cells getCells() {
        return cells;
    }

    public CommentCollection getComments() {
        return comments;
    }

    /** Fitted when the workbook is saved. */
    public void autoFitColumn(int column) {
        fitColumns.add(column);
    }

    public void autoFitRow(int row) {
        fitRows.add(row);
    }

    /** Widest text in the column, in characters scaled to an 11 pt font; cells merged across columns do not count. */
    int fittedWidth(int column) {
        int width = 8;
        for (var row : cells.rows.values()) {
            Cell cell = row.get(column);
            CellArea area = cell == null ? null : cells.areaOf(cell.getRow(), column);
            if (cell != null && cell.getValue() != null && (area == null || area.StartColumn == area.EndColumn)) {
                int size = cell.style() == null ? 11 : cell.style().font.size;
                width = Math.max(width, cell.getValue().toString().length() * size / 11 + 2);
            }
        }
        return Math.min(width, 255);
    }

    /** Row height in points for the largest font on the row. */
    float fittedHeight(int row) {
        int size = 11;
        for (Cell cell : cells.rows.getOrDefault(row, new java.util.TreeMap<>()).values()) {
            if (cell.style() != null) {
                size = Math.max(size, cell.style().font.size);
            }
        }
        return size * 1.4f;
    }
}
