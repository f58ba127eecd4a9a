/*
 * Stand-in for the office library's text portion (a run): not the real library; written from the
 * plug-in's calls. Font heights are in points; the font index points into the presentation's fonts;
 * a null colour means automatic.
 */
package com.aspose.slides;

import java.awt.Color;

public class Portion {

    private String text = ""; //$NON-NLS-1$
    private short fontHeight = 24;
    private int fontIndex;
    boolean bold, italic, underline;
    Color color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public short getFontHeight() {
        return fontHeight;
    }

    public void setFontHeight(short fontHeight) {
        this.fontHeight = fontHeight;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public void setFontBold(boolean bold) {
        this.bold = bold;
    }

    public void setFontItalic(boolean italic) {
        this.italic = italic;
    }

    public void setFontUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setFontColor(Color color) {
        this.color = color;
    }
}
