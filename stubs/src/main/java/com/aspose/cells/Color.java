// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

public class Color {

    final int r, g, b;

    private Color(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public static Color fromArgb(int r, int g, int b) {
        return new Color(r, g, b);
    }
}
