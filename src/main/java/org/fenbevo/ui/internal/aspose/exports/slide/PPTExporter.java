/*
 * Builds a slide presentation from a mind-map topic tree and saves it as PPT, PPTX or ODP. init
 * walks the topics depth-first and queues a SlidePart for each slide, followed by parts that fill
 * that slide: title, tags, image, overview picture, subtopic list and notes. write hands each
 * PPTExportPart the single Presentation created in start, and end saves it. Each SlidePart adds
 * its slide when written, and the parts queued after it find that slide by the 1-based position
 * appendSlide gave it. Attachments and overview images are copied into a per-export script
 * directory, cached by entry path, then placed as picture frames scaled to the body placeholder.
 */
package org.fenbevo.ui.internal.aspose.exports.slide;

import com.aspose.slides.AsposeLicenseException;
import com.aspose.slides.FontEntity;
import com.aspose.slides.License;
import com.aspose.slides.Link;
import com.aspose.slides.Paragraph;
import com.aspose.slides.ParagraphCollection;
import com.aspose.slides.Picture;
import com.aspose.slides.Portion;
import com.aspose.slides.PortionCollection;
import com.aspose.slides.Presentation;
import com.aspose.slides.PresentationEx;
import com.aspose.slides.SaveFormat;
import com.aspose.slides.Slide;
import com.aspose.slides.TextHolder;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.IFileEntry;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.IHyperlinkSpan;
import org.fenbevo.core.IImage;
import org.fenbevo.core.IImageSpan;
import org.fenbevo.core.ILegend;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ISpan;
import org.fenbevo.core.ISummary;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.core.util.FileUtils;
import org.fenbevo.core.util.HyperlinkUtils;
import org.fenbevo.gef.draw2d.geometry.Geometry;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.mindmap.MindMapImageExporter;
import org.fenbevo.ui.resources.FontUtils;
import org.fenbevo.ui.style.StyleUtils;
import org.fenbevo.ui.util.ImageFormat;
import org.fenbevo.ui.wizards.ExportPart;
import org.fenbevo.ui.wizards.ExportUtils;
import org.fenbevo.ui.wizards.Exporter;
import org.fenbevo.ui.wizards.IExportPart;

public class PPTExporter extends Exporter {

    /**
     * The version values index the save formats in end as version - 1, so 1 gives PPT, 2 gives
     * PPTX and 3 gives ODP.
     */
    public static final int PPT_97_2003 = 1;
    public static final int PPT_2007 = 2;
    public static final int ODP = 3;

    /**
     * Base of every part that writes into the shared presentation. It holds that presentation only
     * for the duration of write(Presentation) and its callees, and provides the link and picture
     * placement helpers.
     */
    private static abstract class PPTExportPart extends ExportPart {

        protected Presentation pres;
        protected static final int SHAPE_TITLE_POSITION = 0;
        protected static final int SHAPE_BODY_POSITION = 1;

        public PPTExportPart(PPTExporter exporter, Object element) {
            super(exporter, element);
        }

        @Override
        public PPTExporter getExporter() {
            return (PPTExporter) super.getExporter();
        }

        /**
         * pres must be assigned before the abstract write runs, because every subclass and helper
         * reads the field rather than taking a parameter.
         */
        public void write(Presentation pres) {
            this.pres = pres;
            write();
        }

        protected abstract void write();

        /**
         * The link range is found by searching the holder's whole text for the first occurrence of
         * text. For holder text "1 Plan" and text "Plan", begin is 2 and end is 6.
         */
        protected void setHyperlink(TextHolder holder, String text,
                String hyperlink) {
            Link link = holder.getLinks().addLink();
            link.setBegin(holder.getText().indexOf(text));
            link.setEnd(link.getBegin() + text.length());
            link.setExternalHyperlink(hyperlink);
        }

        /**
         * If the library cannot load the image file, the exception is swallowed and nothing is
         * added. Otherwise the picture is registered, scaled to fit the placeholder at position,
         * centred horizontally on the slide's background width and vertically on the placeholder.
         */
        protected void picture(Slide slide, String imagePath, int position,
                Dimension dimen) {
            Picture pic = null;
            try {
                pic = new Picture(pres, imagePath);
            } catch (Exception e) {
                return;
            }
            // The id returned by the picture collection is what addPictureFrame needs to reference
            // the registered image.
            int picId = pres.getPictures().add(pic);
            TextHolder holder = slide.getPlaceholders().get_Item(
                    position);
            // pictureFillShape rewrites the passed Dimension in place, so callers must not reuse
            // their size object afterwards.
            dimen = pictureFillShape(holder, dimen);
            int slideWidth = slide.getBackground().getWidth();
            // With a slide width of 5760 and a picture width of 3000, the frame starts at 2880 -
            // 1500 = 1380.
            int picFrameX = slideWidth / 2 - dimen.width / 2;
            // centre the picture vertically on the placeholder
            int picFrameY = holder.getY() + holder.getHeight() / 2
                    - dimen.height / 2;
            slide.getShapes().addPictureFrame(picId, picFrameX,
                    picFrameY, dimen.width, dimen.height);
        }

        /**
         * Scales the image's longer side to the matching placeholder side; a square image goes
         * through the height branch. Then pictureResize shrinks it again if the other side
         * overflows. For a 600x300 image in a 4000x2000 holder, the scale is 6.6666666666, which
         * truncates to 3999x1999.
         */
        private Dimension pictureFillShape(TextHolder holder, Dimension dimen) {
            int dimenWidth = dimen.width;
            int dimenHeight = dimen.height;
            int holderWidth = holder.getWidth();
            int holderHeight = holder.getHeight();
            double scale;
            if (dimenWidth > dimenHeight) {
                scale = getPictureScale(holderWidth, dimenWidth);
            } else {
                scale = getPictureScale(holderHeight, dimenHeight);
            }
            dimen.width = (int) (dimenWidth * scale);
            dimen.height = (int) (dimenHeight * scale);
            return pictureResize(holder, dimen);
        }

        /**
         * Returns the factor that maps imgSize onto shapeSize, which can be above 1 and so enlarge
         * small images.
         */
        private double getPictureScale(int shapeSize, int imgSize) {
            return getDivide(shapeSize, imgSize);
        }

        /**
         * Width is checked first and height second. Each step scales both sides by the same
         * factor, so the aspect ratio is kept apart from integer truncation. A 3000x2500 size in a
         * 4000x2000 holder passes the width check, then scales by 0.8 to 2400x2000.
         */
        private Dimension pictureResize(TextHolder holder, Dimension dimen) {
            if (dimen.width > holder.getWidth()) {
                double scale = getDivide(holder.getWidth(), dimen.width);
                dimen.width = (int) (dimen.width * scale);
                dimen.height = (int) (dimen.height * scale);
            }

            if (dimen.height > holder.getHeight()) {
                double scale = getDivide(holder.getHeight(),
                        dimen.height);
                dimen.width = (int) (dimen.width * scale);
                dimen.height = (int) (dimen.height * scale);
            }
            return dimen;

        }

        /**
         * The quotient is cut to 10 decimal places with ROUND_DOWN, so the factor never exceeds
         * the true ratio and a scaled side cannot land above its target. A divisor of 0 makes
         * BigDecimal.divide throw ArithmeticException.
         */
        private double getDivide(int dividend, int divisor) {
            BigDecimal bigDividend = new BigDecimal(dividend);
            BigDecimal bigDivisor = new BigDecimal(divisor);
            return bigDividend.divide(bigDivisor, 10, BigDecimal.ROUND_DOWN)
                    .doubleValue();
        }
    }

    /**
     * A part that writes text into a placeholder of the slide owned by its SlidePart. The slide is
     * looked up by that part's index every time, not cached.
     */
    protected static abstract class ShapePart extends PPTExportPart {

        private SlidePart slide;
        private TextHolder textHolder;

        public ShapePart(PPTExporter exporter, Object element, SlidePart slide,
                int shapeIndex) {
            super(exporter, element);
            this.slide = slide;
        }

        /**
         * The lookup happens at write time, so the SlidePart must already have been written, which
         * holds because appendSlide queues it before the parts that use it.
         */
        protected TextHolder getTextHolder(int position) {
            return pres
                    .getSlideByPosition(slide.getSlideIndex()).getPlaceholders()
                    .get_Item(position);
        }

        /**
         * Shrinks every portion by one point per pass, refitting the shape after each change. It
         * stops once the holder is back to defaultHeight or the running average after a full pass
         * is below 8. Any exception from the library is printed and swallowed, leaving the text at
         * whatever size it had reached.
         */
        protected void fitShapeToText(TextHolder holder, int defaultHeight) {

            double aveFontSize = 0;
            ParagraphCollection paras = holder.getParagraphs();
            try {
                while (defaultHeight < holder.getHeight()) {
                    int paraCount = paras.getCount();
                    for (int i = 0; i < paraCount; i++) {
                        Paragraph para = holder.getParagraphs().get_Item(i);
                        PortionCollection ports = para.getPortions();

                        int portCount = ports.getCount();
                        for (int j = 0; j < portCount; j++) {
                            Portion port = ports.get_Item(j);
                            short fontSize = port.getFontHeight();
                            // The decrement happens before the store, so a portion at 18 becomes
                            // 17, and 17 is the value fed into the average.
                            port.setFontHeight(--fontSize);
                            // aveFontSize is never reset between passes, so the average carries
                            // over across every pass of the while loop.
                            aveFontSize = averageFontSize(fontSize, aveFontSize);
                            holder.fitTextToShape();
                        }
                    }
                    // The floor is only tested after a full pass over all paragraphs, so one pass
                    // always completes even if the average drops below 8 midway.
                    if (aveFontSize < 8) {
                        return;
                    }
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The placeholder height is read before the text goes in, and that original height is the
         * target the shrinking aims back to. The chosen holder is stored in the textHolder field
         * for the private overload.
         */
        protected void setText(String text, int position) {
            try {
                textHolder = getTextHolder(position);
                int defaultHeight = textHolder.getHeight();
                textHolder.setText(text);
                fitShapeToText(defaultHeight);
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Wrap and fit-shape let the library grow the holder to its text. Fonts are shrunk only
         * when that growth pushed the holder past its original height.
         */
        private void fitShapeToText(int defaultHeight) {
            textHolder.setWrapText(true);
            textHolder.setFitShapeToText(true);
            if (defaultHeight < textHolder.getHeight()) {
                fitShapeToText(textHolder, defaultHeight);
            }

        }

        /**
         * A zero average means no size has been seen yet. After that each new size is averaged
         * with the running value, so later sizes weigh more: 17 then 15 gives 16, and a further 13
         * gives 14.5.
         */
        private double averageFontSize(int fontSize, double aveFontSize) {
            if (aveFontSize == 0) {
                return fontSize;
            } else {
                return (aveFontSize + fontSize) / 2;
            }
        }
    }

    /**
     * A part that appends one slide when written. Its slideIndex is the 1-based position other
     * parts pass to getSlideByPosition.
     */
    protected static class SlidePart extends PPTExportPart {

        private int slideIndex;
        private int layout;

        public SlidePart(PPTExporter exporter, Object element, int slideIndex,
                int layout) {
            super(exporter, element);
            this.slideIndex = slideIndex;
            this.layout = layout;
        }

        public int getSlideIndex() {
            return slideIndex;
        }

        @Override
        protected void write() {
            // get_Item(0) is the slide just added, because LAYOUT_TITLE is only used for the root
            // topic's first slide. That is the first slide added after start removes the one at
            // index 0.
            if (layout == LAYOUT_TITLE) {
                pres.addTitleSlide();
                Slide titleSlide = pres.getSlides().get_Item(0);
                TextHolder titleHolder = titleSlide.getPlaceholders()
                        .get_Item(SHAPE_TITLE_POSITION);
                TextHolder subtitleHolder = titleSlide.getPlaceholders()
                        .get_Item(SHAPE_BODY_POSITION);
                titleHolder.setX(432);
                titleHolder.setY(1342);
                titleHolder.setWidth(4896);
                titleHolder.setHeight(926);
                subtitleHolder.setX(864);
                subtitleHolder.setY(2448);
                subtitleHolder.setWidth(4032);
                subtitleHolder.setHeight(1104);
            }
            // Layouts other than the two constants add no slide at all, which would leave later
            // parts pointing at a missing position.
            if (layout == LAYOUT_TEXT) {
                pres.addBodySlide();
            }

        }

        public Slide getSlide() {
            return pres.getSlideByPosition(slideIndex);
        }

    }

    /**
     * Writes the topic's numbered title into the title placeholder of its slide.
     */
    private static class TitlePart extends ShapePart {

        public TitlePart(PPTExporter exporter, ITopic topic, SlidePart slide) {
            super(exporter, topic, slide, 1);
        }

        public ITopic getTopic() {
            return (ITopic) getElement();
        }

        @Override
        protected void write() {
            ITopic topic = getTopic();
            ITopic centralTopic = getExporter().getCentralTopic();
            String titleText = getTitleText(topic, centralTopic);
            titleText = getMultiLines(titleText, false);
            setText(titleText, SHAPE_TITLE_POSITION);
            // The hyperlink option links the whole title string, numbering prefix included, since
            // setHyperlink searches for titleText in the holder.
            if (getExporter().getBoolean("includeHyperlink")) {
                String hyperlink = topic.getHyperlink();
                if (hyperlink != null) {
                    setHyperlink(getTextHolder(SHAPE_TITLE_POSITION),
                            titleText, formatHyperlink(hyperlink));
                }
            }

        }
    }

    /**
     * Writes marker descriptions followed by labels into the body placeholder. Either set may be
     * null when appendTopic found it disabled or empty.
     */
    private static class TagsPart extends ShapePart {

        private Set<IMarkerRef> markers;

        private Set<String> labels;

        public TagsPart(PPTExporter exporter, ITopic topic, SlidePart slide,
                Set<IMarkerRef> markers, Set<String> labels) {
            super(exporter, topic, slide, 2);
            this.markers = markers;
            this.labels = labels;
        }

        @Override
        protected void write() {
            ITopic topic = (ITopic) getElement();
            // The central topic's tags run on one line separated by ", "; any other topic's tags
            // go one per line. Markers {A, B} and labels {x} on a subtopic give "A\nB\nx".
            String sep = isCentralTopic(topic) ? ", " : "\n"; //$NON-NLS-2$ //$NON-NLS-1$
            ILegend legend = null;
            StringBuilder sb = new StringBuilder();
            boolean hasMarker = markers != null && !markers.isEmpty();
            if (hasMarker) {
                for (Iterator<IMarkerRef> it = markers.iterator(); it
                        .hasNext();) {
                    String markerId = it.next().getMarkerId();
                    // The legend is fetched from the owning sheet once, on the first marker, and
                    // reused for the rest.
                    if (legend == null)
                        legend = topic.getOwnedSheet().getLegend();
                    String name = legend.getMarkerDescription(markerId);
                    // escapeQuotes doubles each double quote, so a description with "x" in quotes
                    // comes out with ""x"".
                    sb.append(escapeQuotes(name));
                    if (it.hasNext())
                        sb.append(sep);
                }
            }
            boolean hasLabel = labels != null && !labels.isEmpty();
            // Exactly one separator joins the marker group to the label group, and only when both
            // are present.
            if (hasLabel && hasMarker)
                sb.append(sep);
            if (hasLabel) {
                for (Iterator<String> it = labels.iterator(); it.hasNext();) {
                    sb.append(escapeQuotes(it.next()));
                    if (it.hasNext())
                        sb.append(sep);
                }
            }
            String text = sb.toString();

            text = getMultiLines(text, true);
            setText(text, SHAPE_BODY_POSITION);
        }

    }

    /**
     * Places the topic's own image on its slide, but only when the source is an attachment URL
     * that getAttPath could copy to a file; any other source writes nothing.
     */
    private static class ImagePart extends PPTExportPart {

        private SlidePart slide;

        public ImagePart(PPTExporter exporter, IImage element, SlidePart slide) {
            super(exporter, element);
            this.slide = slide;
        }

        @Override
        protected void write() {
            IImage image = (IImage) getElement();
            String source = image.getSource();
            if (source != null && HyperlinkUtils.isAttachmentURL(source)) {
                String entryPath = HyperlinkUtils.toAttachmentPath(source);
                String path = getExporter().getAttPath(entryPath);
                if (path != null) {
                    Dimension size = getExporter().getImageSize(path);
                    picture(slide.getSlide(), path, SHAPE_BODY_POSITION, size);
                }
            }

        }

    }

    /**
     * Writes topic notes into the body placeholder: HTML notes are rebuilt paragraph by paragraph
     * with styles and links, while plain notes are set as one text.
     */
    private static class NotesPart extends ShapePart {

        /**
         * java.awt.Color(int) reads only the low 24 bits and makes the colour opaque, so this
         * value renders as opaque black.
         */
        private static final int COLOR_AUTOMATIC = 0xff000000;
        private SlidePart slide;

        public NotesPart(PPTExporter exporter, INotesContent content,
                SlidePart slide) {
            super(exporter, content, slide, 2);
            this.slide = slide;
        }

        @Override
        protected void write() {
            // Any content that is not plain is cast to HTML content; appendTopic only passes
            // content obtained for INotes.HTML or INotes.PLAIN.
            if (!(getElement() instanceof IPlainNotesContent)) {
                IHtmlNotesContent content = (IHtmlNotesContent) getElement();

                // paraIndex counts written paragraphs only; empty source paragraphs are skipped
                // without advancing it, so it stays equal to the holder's paragraph count minus
                // one.
                int paraIndex = 0;
                int portIndex = 0;
                Portion port = null;
                TextHolder holder = getTextHolder(SHAPE_BODY_POSITION);
                int defaultHeight = holder.getHeight();
                // Wrap and fit-shape are set before writing so the holder grows with the content,
                // and the height saved just above is the target for shrinking afterwards.
                holder.setWrapText(true);
                holder.setFitShapeToText(true);
                for (IParagraph p : content.getParagraphs()) {
                    if (p.getSpans().size() == 0) {
                        continue;
                    }
                    Paragraph para = writeParagraphStyle(p, holder, paraIndex);
                    portIndex = 0;
                    for (ISpan span : p.getSpans()) {
                        // Image spans are skipped here and inside hyperlinks, so notes carry text
                        // only.
                        if (span instanceof IImageSpan) {
                            continue;
                        }
                        if (span instanceof ITextSpan) {
                            port = writeTextSpan((ITextSpan) span, para,
                                    paraIndex, portIndex);
                            portIndex++;
                        } else if (span instanceof IHyperlinkSpan) {
                            List<ISpan> spans = ((IHyperlinkSpan) span)
                                    .getSpans();
                            String href = ((IHyperlinkSpan) span).getHref();
                            for (ISpan s : spans) {
                                if (s instanceof IImageSpan) {
                                    continue;
                                }
                                if (s instanceof ITextSpan) {
                                    port = writeTextSpan((ITextSpan) s, para,
                                            paraIndex, portIndex);
                                    portIndex++;
                                    // Each text child of a hyperlink gets its own link, located by
                                    // searching the holder's whole text for that portion's text.
                                    setHyperlink(holder, port.getText(), href);
                                }
                            }
                        }

                    }
                    paraIndex++;
                }
                // Shrinking runs once, after all paragraphs are written, so it sees the full grown
                // height.
                fitShapeToText(holder, defaultHeight);
            } else {
                String text = ((IPlainNotesContent) getElement())
                        .getTextContent();
                text = getMultiLines(text, true);
                setText(text, SHAPE_BODY_POSITION);
            }

        }

        /**
         * Reads fo:text-align from the paragraph's style: "center" gives 1, "right" gives 2, and
         * anything else, including a missing style id or style, gives 3.
         */
        private int getAlignment(IParagraph p) {
            String styleId = p.getStyleId();
            if (styleId != null) {
                IStyle style = getExporter().getStyle(styleId);
                if (style != null) {
                    String value = style.getProperty("fo:text-align"); //$NON-NLS-1$
                    if ("center".equals(value)) //$NON-NLS-1$
                        return 1;
                    if ("right".equals(value)) //$NON-NLS-1$
                        return 2;
                }
            }
            return 3;
        }

        /**
         * Only the very first span of the notes, at paragraph 0 and portion 0, reuses the portion
         * the placeholder already holds. Every other span appends a fresh portion, so portIndex
         * must equal the paragraph's portion count before the add.
         */
        private Portion writeTextSpan(ITextSpan span, Paragraph para,
                int paraIndex, int portIndex) {
            if (paraIndex != 0 || portIndex != 0) {
                para.getPortions().add(new Portion());
            }
            Portion port = para.getPortions().get_Item(portIndex);
            writeText(span.getTextContent(),
                    getExporter().getStyle(span.getStyleId()), para, port);
            return port;
        }

        /**
         * A null style leaves the portion's formatting untouched. Empty text leaves the portion's
         * existing text in place instead of clearing it.
         */
        private void writeText(String text, IStyle style, Paragraph para,
                Portion port) {
            if (style != null) {
                port = writeTextStyle(style, para, port);
            }
            if (!text.equals("")) {
                port.setText(text);
            }

        }

        /**
         * The font name is swapped for an available font when FontUtils finds one. A FontEntity
         * copied from the portion's current font is renamed and its id assigned back. Bold,
         * italic, underline and colour are always written, and a missing fo:color falls back to
         * COLOR_AUTOMATIC.
         */
        private Portion writeTextStyle(IStyle style, Paragraph para,
                Portion port) {
            String fontName = style == null ? null : style
                    .getProperty("fo:font-family"); //$NON-NLS-1$
            String availableFontName = FontUtils
                    .getAAvailableFontNameFor(fontName);
            fontName = (availableFontName != null) ? availableFontName
                    : fontName;
            boolean bold = StyleUtils.isBold(style);
            boolean italic = StyleUtils.isItalic(style);
            boolean underline = StyleUtils.isUnderline(style);
            String textColor = style == null ? null : style
                    .getProperty("fo:color"); //$NON-NLS-1$
            if (fontName != null) {
                FontEntity font = new FontEntity(pres, pres.getFonts()
                        .get_Item(port.getFontIndex()));
                font.setFontName(fontName);
                port.setFontIndex(font.getFontId());
            }
            port.setFontBold(bold);
            port.setFontItalic(italic);
            port.setFontUnderline(underline);
            port.setFontColor(new Color(getColor(textColor)));
            return port;
        }

        /**
         * Accepts "rrggbb" with or without a leading "#". "#1A2B3C" parses to 0x1A2B3C, and the
         * shifts reassemble the same value. Any other length, or text that is not hex, returns
         * COLOR_AUTOMATIC.
         */
        private int getColor(String textColor) {
            if (textColor != null) {
                if (textColor.startsWith("#"))
                    textColor = textColor.substring(1);
                if (textColor.length() == 6) {
                    try {
                        int value = Integer.parseInt(textColor, 16);
                        int r = (value >> 16) & 0xff;
                        int g = (value >> 8) & 0xff;
                        int b = (value & 0xff);
                        return (r << 16) | (g << 8) | b;
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            return COLOR_AUTOMATIC;
        }

        private void writeImageSpan(IImageSpan span) {
            String source = span.getSource();
            if (source != null && HyperlinkUtils.isAttachmentURL(source)) {
                String entryPath = HyperlinkUtils.toAttachmentPath(source);
                String attPath = getExporter().getAttPath(entryPath);
                if (attPath != null) {
                    Dimension size = getExporter().getImageSize(attPath);
                    picture(slide.getSlide(), attPath, SHAPE_BODY_POSITION,
                            size);
                }
            }
        }

        /**
         * Paragraph 0 reuses the holder's existing first paragraph. A later one is appended, and
         * get_Item(paraIndex) then returns it because paraIndex equals the paragraph count before
         * the add.
         */
        private Paragraph writeParagraphStyle(IParagraph p, TextHolder holder,
                int paraIndex) {
            Paragraph para;
            if (paraIndex == 0) {
                para = holder.getParagraphs().get_Item(0);
            } else {
                holder.getParagraphs().add(new Paragraph());
                para = holder.getParagraphs().get_Item(paraIndex);
            }
            para.setAlignment(getAlignment(p));
            return para;
        }

    }

    /**
     * Renders the topic's subtree to a PNG in the script directory and places it on the body area
     * of its slide. Nothing is placed when createOverviewPath returns null.
     */
    private static class OverviewPart extends PPTExportPart {

        private static final ImageFormat FORMAT = ImageFormat.PNG;

        private SlidePart slide;

        public OverviewPart(PPTExporter exporter, ITopic topic, SlidePart slide) {
            super(exporter, topic);
            this.slide = slide;
        }

        @Override
        protected void write() {
            String path = getExporter().createOverviewPath(getTopic(), FORMAT);
            if (path != null) {
                Dimension size = getExporter().getImageSize(path);
                picture(slide.getSlide(), path, SHAPE_BODY_POSITION, size);
            }
        }

        public ITopic getTopic() {
            return (ITopic) getElement();
        }

    }

    /**
     * Lists the numbered titles of the topic's attached children, joined by carriage returns, so
     * children A and B give "A\rB". Nothing is written when the joined text is empty.
     */
    private static class SubtopicsPart extends ShapePart {

        public SubtopicsPart(PPTExporter exporter, ITopic topic, SlidePart slide) {
            super(exporter, topic, slide, 2);
        }

        public ITopic getTopic() {
            return (ITopic) getElement();
        }

        @Override
        protected void write() {
            StringBuilder sb = new StringBuilder();
            List<ITopic> children = getTopic().getChildren(ITopic.ATTACHED);
            for (Iterator<ITopic> it = children.iterator(); it.hasNext();) {
                ITopic subTopic = it.next();
                String titleText = getTitleText(subTopic, getExporter()
                        .getCentralTopic());
                sb.append(titleText);
                if (it.hasNext()) {
                    sb.append('\r');
                }
            }
            String text = sb.toString();
            if (!"".equals(text)) {
                text = getMultiLines(text, true);
                setText(text, SHAPE_BODY_POSITION);
            }

        }
    }

    /**
     * Only the 600x270 size of this rectangle is used, as the bounding size in getImageSize.
     */
    private static final Rectangle PP_IMAGE_BOUNDS = new Rectangle(60, 210,
            600, 270);

    private static final String DELIMITER = "\n";
    private static final String TEMP_PATH = "export/ppt/";
    private static final String PPT_FILE_NAME = ".ppt";
    /**
     * targetPath is the file end saves to; version must be 1 to 3 to pick a format.
     */
    private String targetPath;
    private int version;
    /**
     * scriptDir and tempPaths are created lazily on first use and live for this exporter only.
     */
    private File scriptDir = null;
    /**
     * Maps attachment entry path to its copied file path. A failed copy stores null, which the
     * next lookup treats as absent, so the copy is retried.
     */
    private Map<String, String> tempPaths = null;

    /**
     * Created in start and shared with every part through write. It is null before start, so parts
     * cannot run earlier.
     */
    private Presentation pres;
    private PresentationEx presx;

    /**
     * The last slide position handed out; slides are numbered from 1.
     */
    private int slideCount = 0;

    private static final int LAYOUT_TITLE = 1;
    private static final int LAYOUT_TEXT = 2;

    public PPTExporter(ISheet sheet, ITopic centralTopic, String targetPath,
            int version) {
        super(sheet, centralTopic);
        this.targetPath = targetPath;
        this.version = version;

    }

    /**
     * Builds the whole part queue up front, starting from the central topic at level 0 so it gets
     * the title layout.
     */
    public void init() {
        appendTopic(getCentralTopic(), 0);
    }

    /**
     * Queues slides for one topic, then its children. The first slide carries the title and any
     * tags. The image gets its own slide when the topic is the root or has tags, and otherwise
     * shares the first slide. Overview or subtopics get a new slide when an earlier slide exists
     * for a cover, and notes get a new slide after a cover or contents slide. A non-root topic
     * with only children and notes yields slide 1 with title and subtopics, and slide 2 with title
     * and notes.
     */
    private void appendTopic(ITopic topic, int level) {
        SlidePart slide;

        if (level == 0) {
            slide = appendSlide(topic, LAYOUT_TITLE);
        } else {
            slide = appendSlide(topic, LAYOUT_TEXT);
        }
        append(new TitlePart(this, topic, slide));

        Set<IMarkerRef> markers = topic.getMarkerRefs();
        Set<String> labels = topic.getLabels();
        // Markers and labels count only when their option is on and the set is non-empty; the
        // unused set is passed as null to TagsPart.
        boolean hasMarker = getBoolean("includeMarkers") && !markers.isEmpty();
        boolean hasLabel = getBoolean("includeLabels") && !labels.isEmpty();
        boolean hasTags = hasMarker || hasLabel;
        if (hasTags) {
            append(new TagsPart(this, topic, slide, hasMarker ? markers : null,
                    hasLabel ? labels : null));
        }

        IImage image = topic.getImage();
        boolean hasImage = getBoolean("includeImage") && image.getSource() != null;
        if (hasImage) {
            // hasCoverSlide is true for the root and whenever tags or an image exist, so those
            // topics always open a fresh slide for their contents.
            if (level == 0 || hasTags) {
                slide = appendSlide(topic, LAYOUT_TEXT);
                append(new TitlePart(this, topic, slide));
            }
            append(new ImagePart(this, image, slide));
        }

        boolean hasOverview = hasOverview(topic);
        boolean hasContentsSlide = hasOverview
                || topic.hasChildren(ITopic.ATTACHED);
        boolean hasCoverSlide = hasTags || hasImage || level == 0;
        // hasNotesSlide is still false here, because notes are handled after the contents slide;
        // the check below therefore depends on hasCoverSlide alone.
        boolean hasNotesSlide = false;
        if (hasContentsSlide) {
            if (hasCoverSlide || hasNotesSlide) {
                slide = appendSlide(topic, LAYOUT_TEXT);
                append(new TitlePart(this, topic, slide));
            }
            if (hasOverview) {
                append(new OverviewPart(this, topic, slide));
            } else {
                append(new SubtopicsPart(this, topic, slide));
            }
        }

        INotes notes = topic.getNotes();
        if (getBoolean("includeNotes") && !notes.isEmpty()) {
            // HTML content is preferred, and plain content is used only when no HTML form exists.
            INotesContent content = notes.getContent(INotes.HTML);
            if (content == null)
                content = notes.getContent(INotes.PLAIN);
            if (content != null) {
                hasNotesSlide = true;
                if (hasCoverSlide || hasContentsSlide) {
                    slide = appendSlide(topic, LAYOUT_TEXT);
                    append(new TitlePart(this, topic, slide));
                }
                append(new NotesPart(this, content, slide));
            }
        }

        int nextLevel = level + 1;
        // Children are visited in order: attached subtopics, then summary topics, then floating
        // topics, all one level deeper. The summary and floating options are checked per item.
        for (ITopic subTopic : topic.getChildren(ITopic.ATTACHED)) {
            appendTopic(subTopic, nextLevel);
        }
        for (ISummary summary : topic.getSummaries()) {
            ITopic summaryTopic = summary.getTopic();
            if (summaryTopic != null && getBoolean("includeSummaries")) {
                appendTopic(summaryTopic, nextLevel);
            }
        }
        for (ITopic floatingTopic : topic.getChildren(ITopic.DETACHED)) {
            if (getBoolean("includeFloatingTopics"))
                appendTopic(floatingTopic, nextLevel);
        }

    }

    /**
     * Pre-increment gives the first slide position 1, matching getSlideByPosition's 1-based
     * numbering.
     */
    private SlidePart appendSlide(Object element, int layout) {
        SlidePart slide = new SlidePart(this, element, ++slideCount, layout);
        append(slide);
        return slide;
    }

    @Override
    public void start(Display display, Shell shell)
            throws InvocationTargetException {
        // setLicense runs before the Presentation is created, so the license is in place for every
        // later library call.
        super.start(display, shell);
        setLicense();
        try {
            pres = new Presentation();
        } catch (IllegalArgumentException e) {
            // If the constructor rejects the current locale, the process-wide default locale is
            // switched to English before one retry, and the switch persists after the export.
            Locale.setDefault(new Locale("en"));
            pres = new Presentation();
        }
        // Dropping the slide at index 0 makes the slides added by SlideParts occupy positions 1 to
        // n, in line with slideCount.
        removeFirstSlide();
    }

    /**
     * The license bytes come from the plugin; a license failure is printed and the export carries
     * on.
     */
    private void setLicense() {
        try {
            new License().setLicense(new ByteArrayInputStream(
                    AsposePlugin.getAsposeLicense()));
        } catch (AsposeLicenseException e) {
            e.printStackTrace();
        }
    }

    private void removeFirstSlide() {
        if (pres != null) {
            Slide slide = pres.getSlides().get_Item(0);
            pres.getSlides().remove(slide);
        }
    }

    /**
     * Parts that are not PPTExportParts are ignored; every other part receives the shared
     * presentation.
     */
    protected void write(IProgressMonitor monitor, IExportPart part)
            throws InvocationTargetException, InterruptedException {
        if (part instanceof PPTExportPart)
            ((PPTExportPart) part).write(pres);
    }

    @Override
    public void end() throws InvocationTargetException {
        // The whole presentation is written to the target path only here, after every part has
        // run, and before the base class finishes the export, in the format of the version.
        int[] formats = { SaveFormat.PPT, SaveFormat.PPTX, SaveFormat.ODP };
        // version 2 selects index 1, which is PPTX; a version outside 1 to 3 makes the array
        // access throw.
        pres.save(targetPath, formats[version - 1]);
        super.end();
    }

    /**
     * Each entry path is copied at most once per export, so repeated images on several slides
     * reuse the same file.
     */
    public String getAttPath(String entryPath) {
        if (tempPaths == null) {
            tempPaths = new HashMap<String, String>();
        }
        String path = tempPaths.get(entryPath);
        if (path == null) {
            path = createAttPath(entryPath);
            tempPaths.put(entryPath, path);
        }
        return path;

    }

    /**
     * Returns null when the entry is missing, unreadable, yields no stream, or maps outside the
     * script directory. An IOException is logged with the entry path and also yields null.
     */
    private String createAttPath(String entryPath) {
        IFileEntry entry = getFileEntry(entryPath);
        if (entry == null || !entry.canRead()) {
            return null;
        }
        try (InputStream is = entry.openInputStream()) {
            if (is == null)
                return null;
            File tempFile = getScriptFile(entryPath);
            if (tempFile == null)
                return null;
            FileOutputStream os = new FileOutputStream(tempFile);
            FileUtils.transfer(is, os, true);
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            log(e, NLS.bind(Message_FailedToCopyAttachment, entryPath));
            return null;
        }
    }

    /**
     * The image goes to images/<topic id><first extension of the format> under the script
     * directory. The export runs through syncExec, so it finishes on the display thread before
     * this method returns the path.
     */
    public String createOverviewPath(ITopic topic, ImageFormat format) {
        File file = new File(getScriptDir(), "images/" + topic.getId() //$NON-NLS-1$
                + format.getExtensions().get(0)); // "images/" + topicId + extension
        FileUtils.ensureFileParent(file);

        final MindMapImageExporter exporter = createOverviewExporter(topic);
        exporter.setTargetFile(file);
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                exporter.export();
            }
        });

        return file.getAbsolutePath();
    }

    /**
     * Rejects entry paths whose canonical form escapes the script directory, so "../x.png" returns
     * null. The separator appended to the base stops a sibling such as "/tmp/a2" from matching
     * base "/tmp/a". Parent directories of an accepted file are created.
     */
    private File getScriptFile(String pathName) {
        File dir = getScriptDir();
        File file = new File(dir, pathName);
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            if (!file.getCanonicalPath().startsWith(base))
                return null;
        } catch (IOException e) {
            return null;
        }
        return FileUtils.ensureFileParent(file);
    }

    /**
     * The directory is chosen and created once per exporter; every later call returns the same
     * File.
     */
    public File getScriptDir() {
        if (scriptDir == null) {
            scriptDir = createScriptDir();
            FileUtils.ensureDirectory(scriptDir);
        }
        return scriptDir;
    }

    private File createScriptDir() {
        // A configured SAVE_SCRIPT_PATH replaces the timestamped temp directory.
        String path = getString(MSExportConstants.SAVE_SCRIPT_PATH, null);
        if (path != null) {
            return new File(path);
        }
        // The id is fourteen digits of year, month, day, hour, minute and second, so two exports
        // started in the same second share one directory.
        String id = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", //$NON-NLS-1$
                System.currentTimeMillis());
        return new File(getTempPath(id));
    }

    /**
     * The id is appended directly to the workspace temp directory reserved for export/ppt/.
     */
    private static String getTempPath(String id) {
        return new StringBuilder().append(
                Core.getWorkspace().getTempDir(TEMP_PATH)).append(id)
                .toString();
    }

    /**
     * Each double quote becomes two, so the text a"b becomes a""b.
     */
    protected static String escapeQuotes(String text) {
        return text.replaceAll("\"", "\"\""); //$NON-NLS-2$ //$NON-NLS-1$
    }

    protected static String getMultiLines(String text, boolean hardBreak) {
        return text;
    }

    /**
     * When ExportUtils returns numbering, it is prefixed with one space, so numbering "2.1" and
     * title "Plan" give "2.1 Plan". A null numbering leaves the plain title.
     */
    public static String getTitleText(ITopic topic, ITopic centralTopic) {
        String titleText = topic.getTitleText();
        String num = ExportUtils.getNumberingText(topic, centralTopic);
        if (num != null) {
            titleText = new StringBuilder().append(num).append(' ')
                    .append(titleText).toString();
        }
        return titleText;
    }

    /**
     * The file is loaded through SWT only to read its pixel size and is disposed at once. That
     * size and 600x270 go to Geometry.getScaledConstrainedSize. Any failure is logged and 320x240
     * is returned.
     */
    public Dimension getImageSize(String path) {
        try {
            Image image = new Image(getDisplay(), path);
            Dimension size = new Dimension(image);
            image.dispose();
            return Geometry.getScaledConstrainedSize(size,
                    PP_IMAGE_BOUNDS.getSize());
        } catch (Throwable e) {
            log(e, "Failed to get image size."); //$NON-NLS-1$
        }
        return new Dimension(320, 240);
    }

    private static String formatHyperlink(String hyperlink) {
        if (isLinkToWeb(hyperlink)
                && (!hyperlink.contains("http://") && !hyperlink
                        .contains("https://"))) {
            return "http://" + hyperlink;
        } else {
            return hyperlink;
        }
    }

    private static boolean isLinkToWeb(String urlOrBookmark) {
        if (!urlOrBookmark.contains("www.") && !urlOrBookmark.contains(".com")
                && !urlOrBookmark.contains(".cn")) {
            if (!urlOrBookmark.contains(".org")
                    && !urlOrBookmark.contains(".cc")
                    && !urlOrBookmark.contains(".net")) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

}
