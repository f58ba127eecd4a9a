/*
 * Stand-in helper (not the real library) that writes a stand-in presentation: through the common
 * slide API of Apache POI (HSLF for .ppt, XSLF for .pptx) or, for .odp, through the ODF toolkit.
 * Master units become points (8 to the point); for .odp the slide is scaled onto the ODF
 * template's 28 x 21 cm page.
 */
package com.aspose.slides;

import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.odftoolkit.odfdom.dom.element.draw.DrawFrameElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawImageElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawPageElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawTextBoxElement;
import org.odftoolkit.odfdom.dom.element.text.TextListElement;
import org.odftoolkit.odfdom.dom.element.text.TextPElement;
import org.odftoolkit.odfdom.dom.element.text.TextSpanElement;
import org.odftoolkit.odfdom.dom.style.props.OdfParagraphProperties;
import org.odftoolkit.odfdom.dom.style.props.OdfTextProperties;
import org.odftoolkit.simple.PresentationDocument;
import org.odftoolkit.simple.draw.Textbox;
import org.odftoolkit.simple.presentation.Slide.SlideLayout;
import org.odftoolkit.simple.text.list.BulletDecorator;

class SlideWriter {

    /** Receives a holder's text run by run (see TextHolder.visit). */
    interface RunSink {
        void run(Paragraph para, Portion portion, String text, String url, boolean newParagraph)
                throws Exception;
    }

    static void writePoi(Presentation pres, SlideShow<?, ?> show, String path) throws Exception {
        try (show; OutputStream out = new FileOutputStream(path)) {
            for (Slide slide : pres.getSlides().items) {
                org.apache.poi.sl.usermodel.Slide<?, ?> page = show.createSlide();
                for (TextHolder h : slide.getPlaceholders().items) {
                    // Empty placeholders are dropped from the saved slide in this stub, unlike
                    // Aspose.Slides, which keeps the placeholder shapes of the layout even when
                    // they hold no text.
                    if (h.getText().isEmpty())
                        continue;
                    // Placeholder text is written as a plain text box at the placeholder's
                    // position, not as a title or body placeholder of a slide layout as
                    // Aspose.Slides writes it.
                    TextBox<?, ?> box = page.createTextBox();
                    box.setAnchor(points(h.getX(), h.getY(), h.getWidth(), h.getHeight()));
                    box.setWordWrap(h.wrap);
                    boolean[] first = { true };
                    h.visit((para, r, text, url, newParagraph) -> {
                        TextRun run = first[0] ? box.setText(text)
                                : box.appendText(text, newParagraph);
                        first[0] = false;
                        TextParagraph<?, ?, ?> p = run.getParagraph();
                        p.setTextAlign(para.alignment == 1 ? TextAlign.CENTER
                                : para.alignment == 2 ? TextAlign.RIGHT : TextAlign.LEFT);
                        if (h.bullets)
                            p.setBulletStyle('\u2022');
                        run.setFontSize((double) r.getFontHeight());
                        run.setFontFamily(pres.getFonts().get_Item(r.getFontIndex()).name);
                        run.setBold(r.bold);
                        run.setItalic(r.italic);
                        run.setUnderlined(r.underline);
                        if (r.color != null)
                            run.setFontColor(r.color);
                        if (url != null)
                            run.createHyperlink().setAddress(url);
                        else if (run instanceof XSLFTextRun && run.getHyperlink() != null)
                            // appendText copied the link of the run before
                            ((XSLFTextRun) run).getRPr(true).unsetHlinkClick();
                    });
                }
                for (int[] f : slide.frames) {
                    Picture pic = pres.getPictures().get_Item(f[0]);
                    PictureData data = show.addPicture(pic.data, pic.type);
                    page.createPicture(data).setAnchor(points(f[1], f[2], f[3], f[4]));
                }
            }
            // No evaluation watermark is added to the slides, although License here never accepts
            // a licence, whereas unlicensed Aspose.Slides marks the saved presentation as an
            // evaluation copy.
            show.write(out);
        }
    }

    private static Rectangle2D points(int x, int y, int width, int height) {
        return new Rectangle2D.Double(x / 8.0, y / 8.0, width / 8.0, height / 8.0);
    }

    static void writeOdp(Presentation pres, String path) throws Exception {
        PresentationDocument doc = PresentationDocument.newPresentationDocument();
        int templateSlides = doc.getSlideCount();
        List<Slide> slides = pres.getSlides().items;
        for (int i = 0; i < slides.size(); i++) {
            DrawPageElement page = doc.newSlide(templateSlides + i, "slide" + (i + 1), //$NON-NLS-1$
                    SlideLayout.BLANK).getOdfElement();
            for (TextHolder h : slides.get(i).getPlaceholders().items) {
                if (h.getText().isEmpty())
                    continue;
                DrawTextBoxElement box = frame(page, h.getX(), h.getY(), h.getWidth(),
                        h.getHeight()).newDrawTextBoxElement();
                TextListElement list = h.bullets ? Textbox.getInstanceof(box)
                        .addList(new BulletDecorator(doc)).getOdfElement() : null;
                TextPElement[] p = new TextPElement[1];
                h.visit((para, r, text, url, newParagraph) -> {
                    if (p[0] == null || newParagraph) {
                        p[0] = h.bullets ? list.newTextListItemElement().newTextPElement()
                                : box.newTextPElement();
                        p[0].setProperty(OdfParagraphProperties.TextAlign,
                                para.alignment == 1 ? "center" //$NON-NLS-1$
                                        : para.alignment == 2 ? "end" : "start"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    TextSpanElement span = url == null ? p[0].newTextSpanElement() : p[0]
                            .newTextAElement(url, "simple").newTextSpanElement(); //$NON-NLS-1$
                    span.setTextContent(text);
                    span.setProperty(OdfTextProperties.FontSize,
                            r.getFontHeight() + "pt"); //$NON-NLS-1$
                    span.setProperty(OdfTextProperties.FontFamily,
                            pres.getFonts().get_Item(r.getFontIndex()).name);
                    span.setProperty(OdfTextProperties.FontWeight,
                            r.bold ? "bold" : "normal"); //$NON-NLS-1$ //$NON-NLS-2$
                    span.setProperty(OdfTextProperties.FontStyle,
                            r.italic ? "italic" : "normal"); //$NON-NLS-1$ //$NON-NLS-2$
                    span.setProperty(OdfTextProperties.TextUnderlineStyle,
                            r.underline ? "solid" : "none"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (r.color != null)
                        span.setProperty(OdfTextProperties.Color,
                                String.format("#%06x", r.color.getRGB() & 0xffffff)); //$NON-NLS-1$
                });
            }
            for (int[] f : slides.get(i).frames) {
                Picture pic = pres.getPictures().get_Item(f[0]);
                String name = "Pictures/" + f[0] + pic.type.extension; //$NON-NLS-1$
                doc.getPackage().insert(pic.data, name, pic.type.contentType);
                DrawImageElement image = frame(page, f[1], f[2], f[3], f[4]).newDrawImageElement();
                image.setXlinkHrefAttribute(name);
                image.setXlinkTypeAttribute("simple"); //$NON-NLS-1$
            }
        }
        for (int i = 0; i < templateSlides; i++)
            doc.deleteSlideByIndex(0);
        doc.save(path);
    }

    private static DrawFrameElement frame(DrawPageElement page, int x, int y, int width,
            int height) {
        DrawFrameElement frame = page.newDrawFrameElement();
        frame.setSvgXAttribute(cm(x));
        frame.setSvgYAttribute(cm(y));
        frame.setSvgWidthAttribute(cm(width));
        frame.setSvgHeightAttribute(cm(height));
        return frame;
    }

    private static String cm(int units) {
        return String.format(Locale.ROOT, "%.3fcm", //$NON-NLS-1$
                units * 28.0 / Presentation.SLIDE_WIDTH);
    }
}
