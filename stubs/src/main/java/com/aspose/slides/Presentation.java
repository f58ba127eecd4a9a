/*
 * Stand-in for the office library's presentation: not the real library; written from the
 * plug-in's calls. It keeps the slides in memory and save(path, format) hands them to the format
 * that SaveFormat names: PPTX to Apache POI XSLF, ODP to the ODF toolkit, PPT to Apache POI HSLF.
 * A new presentation holds one slide.
 */
package com.aspose.slides;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;

public class Presentation {

    static final int SLIDE_WIDTH = 5760;

    private final ItemList<Slide> slides = new ItemList<Slide>();
    private final ItemList<Picture> pictures = new ItemList<Picture>();
    private final ItemList<FontEntity> fonts = new ItemList<FontEntity>();

    public Presentation() {
        fonts.add(new FontEntity("Arial")); //$NON-NLS-1$
        addBodySlide();
    }

    public ItemList<Slide> getSlides() {
        return slides;
    }

    public Slide addTitleSlide() {
        Slide slide = new Slide(true);
        slides.add(slide);
        return slide;
    }

    public Slide addBodySlide() {
        Slide slide = new Slide(false);
        slides.add(slide);
        return slide;
    }

    /** Positions start at 1. */
    public Slide getSlideByPosition(int position) {
        return slides.get_Item(position - 1);
    }

    public ItemList<Picture> getPictures() {
        return pictures;
    }

    public ItemList<FontEntity> getFonts() {
        return fonts;
    }

    public void save(String path, int format) {
        try {
            if (format == SaveFormat.ODP)
                SlideWriter.writeOdp(this, path);
            else if (format == SaveFormat.PPTX)
                SlideWriter.writePoi(this, new XMLSlideShow(), path);
            else if (format == SaveFormat.PPT)
                SlideWriter.writePoi(this, new HSLFSlideShow(), path);
            else
                throw new IllegalArgumentException("Unknown save format " + format); //$NON-NLS-1$
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + path, e); //$NON-NLS-1$
        }
    }
}
