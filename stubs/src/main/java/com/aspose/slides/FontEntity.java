/*
 * Stand-in for the office library's font entry: not the real library; written from the plug-in's
 * calls. A new entry copies the given one and is added to the presentation's fonts; its id is its
 * index there.
 */
package com.aspose.slides;

public class FontEntity {

    String name;
    private int id;

    FontEntity(String name) {
        this.name = name;
    }

    public FontEntity(Presentation pres, FontEntity font) {
        this(font.name);
        id = pres.getFonts().add(this);
    }

    public void setFontName(String name) {
        this.name = name;
    }

    public int getFontId() {
        return id;
    }
}
