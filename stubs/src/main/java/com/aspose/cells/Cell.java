// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

public class Cell {

    private final Worksheet worksheet;
    private final int row, column;
    private Object value;
    private Style style;

    Cell(Worksheet worksheet, int row, int column) {
        this.worksheet = worksheet;
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The cell's own style object, made on first use; hand it back with setStyle. */
    public Style getStyle() {
        if (style == null) {
            style = new Style();
        }
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    Style style() {
        return style;
    }

    public boolean isMerged() {
        return worksheet.getCells().areaOf(row, column) != null;
    }
}
