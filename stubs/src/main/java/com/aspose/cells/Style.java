// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.util.Map;
import java.util.TreeMap;

/**
 * Cell look. Alignment codes as the plug-in passes them: 1 centre, 7 left (others: general).
 * Border sides are the bits 1, 2, 4 and 8 (left, right, top, bottom); any line style but 0 is thin.
 * Pattern 1 is a solid fill in the foreground colour.
 */
public class Style {

    final Font font = new Font();
    int horizontal, vertical, pattern;
    Color foreground;
    final Map<Integer, Color> borders = new TreeMap<>();

    public Font getFont() {
        return font;
    }

    public void setHorizontalAlignment(int code) {
        horizontal = code;
    }

    public void setVerticalAlignment(int code) {
        vertical = code;
    }

    public void setForegroundColor(Color color) {
        foreground = color;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public void setBorder(int side, int lineStyle, Color color) {
        if (lineStyle == 0) {
            borders.remove(side);
        } else {
            borders.put(side, color);
        }
    }

    /** Fill colour, or null when there is no solid fill. */
    Color fill() {
        return pattern == 1 ? foreground : null;
    }

    /** Same key, same look: lets the writers share one output style. */
    String key() {
        StringBuilder sb = new StringBuilder().append(font.name).append(font.size).append(font.bold)
                .append(horizontal).append(vertical);
        Color f = fill();
        if (f != null) {
            sb.append(f.r).append(',').append(f.g).append(',').append(f.b);
        }
        borders.forEach((side, c) -> sb.append('|').append(side).append(c.r).append(c.g).append(c.b));
        return sb.toString();
    }
}
