/*
 * Builds a map with markers, labels, links, a picture, plain and HTML notes, a summary and a
 * floating topic. It exports the map through the PPT, PPTX and ODP wizards by performFinish and
 * reads the files back, with POI for the PowerPoint files and ODF Toolkit for ODP. The tests check
 * slide titles, body text, pictures, links, note styling, how pictures are placed and how long
 * text is shrunk. export turns options off by a regular expression on their names, and the slide
 * helpers pick out shapes by type.
 */
package org.fenbevo.ui.internal.aspose.exports.slide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.fenbevo.verify.ui.VerifyUI20141031;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.PaintStyle.SolidPaint;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.IHyperlinkSpan;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.core.util.HyperlinkUtils;
import org.fenbevo.example.PlatformLauncher;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.wizards.DocumentExportPageBase;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.odftoolkit.simple.PresentationDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The POI slide types are used without their type parameters.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class PPTExporterTest {

    // The expected title of each slide in a full export: title and overview for Plan, then
    // Design's four slides, then its subtopics, Build's two slides, Code, the summary Phase and
    // the floating topic.
    static final List<String> TITLES = Arrays.asList("Plan", "Plan", "Design", "Design", "Design",
            "Design", "Sketch", "Review", "Build", "Build", "Code", "Phase", "Floating");

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        PlatformLauncher.start();
        Display.getDefault();
    }

    /** Exports through performFinish with the options whose names match off turned off. */
    String export(DocumentExportWizard wizard, ISheet sheet, String name, String off) {
        for (String key : new String[] { "Hyperlink", "Markers", "Labels", "Image", "Notes",
                "Summaries", "FloatingTopics", "Overview" })
            wizard.getDialogSettings().put("include" + key, !key.matches(off));
        wizard.setSourceMindMap(new MindMap(sheet));
        // Pages are added only once, so a wizard used for a second export keeps its pages and the
        // filter chosen on them.
        if (wizard.getPageCount() == 0)
            wizard.addPages();
        wizard.setTargetPath(dir.resolve(name).toString());
        assertTrue(wizard.performFinish(), () -> "" + wizard.getExportException());
        // The target path is read back from the wizard, because the wizard may change the
        // extension.
        return wizard.getTargetPath();
    }

    static ITopic topic(IWorkbook wb, ITopic parent, String title) {
        ITopic t = wb.createTopic();
        t.setTitleText(title);
        if (parent != null)
            parent.add(t);
        return t;
    }

    static String style(IWorkbook wb, String... keyValues) {
        // Creates a TEXT style with the given property pairs, adds it to the style sheet, and
        // returns its id to be set on a span or paragraph.
        IStyle style = wb.getStyleSheet().createStyle(IStyle.TEXT);
        for (int i = 0; i < keyValues.length; i += 2)
            style.setProperty(keyValues[i], keyValues[i + 1]);
        wb.getStyleSheet().addStyle(style);
        return style.getId();
    }

    static ITextSpan span(IHtmlNotesContent html, IWorkbook wb, String text, String color) {
        ITextSpan span = html.createTextSpan(text);
        // Every span is bold and gets the given colour, so the colour parsing can be checked run
        // by run.
        span.setStyleId(style(wb, "fo:color", color, "fo:font-weight", "bold"));
        return span;
    }

    String picture(int width, int height) throws Exception {
        // The file is named after its size, for example "100x400.png", and lies in the test's temp
        // directory.
        File png = dir.resolve(width + "x" + height + ".png").toFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.getPath();
    }

    /**
     * Central topic with tags and a web link; Design with tags, a tall picture, plain notes and two
     * subtopics; Build with HTML notes and one subtopic; a summary and a floating topic.
     */
    ISheet map() throws Exception {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        ITopic root = wb.getPrimarySheet().getRootTopic();
        root.setTitleText("Plan");
        root.addMarker("smiley-smile");
        root.addLabel("L0");
        root.setHyperlink("www.plan.org");
        ITopic a = topic(wb, root, "Design"), b = topic(wb, root, "Build");
        topic(wb, a, "Sketch");
        topic(wb, a, "Review");
        topic(wb, b, "Code");
        a.addMarker("priority-1");
        // A label with a double quote; it shows up in the slide body as x""y.
        a.addLabel("x\"y");
        a.setHyperlink("https://design.net");
        a.getImage().setSource(HyperlinkUtils.toAttachmentURL(
                wb.getManifest().createAttachmentFromFilePath(picture(100, 400)).getPath()));
        IPlainNotesContent plain = (IPlainNotesContent) wb.createNotesContent(INotes.PLAIN);
        plain.setTextContent("Plain note");
        a.getNotes().setContent(INotes.PLAIN, plain);
        // A link with no scheme and no web address; it is expected to stay unchanged.
        b.setHyperlink("notes.txt");
        IHtmlNotesContent html = (IHtmlNotesContent) wb.createNotesContent(INotes.HTML);
        IParagraph p = html.createParagraph();
        p.setStyleId(style(wb, "fo:text-align", "center"));
        p.addSpan(span(html, wb, "Hello ", "#ff8800"));
        IHyperlinkSpan link = html.createHyperlinkSpan("http://s.example");
        // A colour without "#"; "#12345" below has only five digits and is expected to come out
        // black.
        link.addSpan(span(html, wb, "site", "00ff00"));
        p.addSpan(link);
        html.addParagraph(p);
        IParagraph p2 = html.createParagraph();
        p2.addSpan(span(html, wb, "bad", "#12345"));
        html.addParagraph(p2);
        b.getNotes().setContent(INotes.HTML, html);
        // The summary spans children 0 to 1, which are Design and Build.
        root.addSummary(topic(wb, null, "Phase"), 0, 1);
        root.add(topic(wb, null, "Floating"), ITopic.DETACHED);
        return wb.getPrimarySheet();
    }

    static List<Slide> slides(String path) throws Exception {
        // Opened read-only with no password, and the slides are cast to a raw list.
        return (List) SlideShowFactory.create(new File(path), null, true).getSlides();
    }

    static <T> List<T> shapes(Slide slide, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object s : slide.getShapes())
            if (type.isInstance(s))
                list.add((T) s);
        return list;
    }

    /** The text of the title (0) or body (1) shape of each slide; "" when it is missing. */
    static List<String> texts(List<Slide> slides, int shape) {
        List<String> texts = new ArrayList<>();
        for (Slide s : slides) {
            List<TextShape> t = shapes(s, TextShape.class);
            // Carriage returns are turned into newlines so the expected texts can be written with
            // "\n".
            texts.add(t.size() > shape ? t.get(shape).getText().replace('\r', '\n') : "");
        }
        return texts;
    }

    static String link(Slide slide) {
        // Reads the first run of the first paragraph of the first text shape; returns null when
        // that run has no hyperlink.
        TextRun run = (TextRun) ((TextParagraph) shapes(slide, TextShape.class).get(0)
                .getTextParagraphs().get(0)).getTextRuns().get(0);
        return run.getHyperlink() == null ? null : run.getHyperlink().getAddress();
    }

    static Rectangle2D pictureBox(Slide slide) {
        return ((Shape) shapes(slide, PictureShape.class).get(0)).getAnchor();
    }

    @Test
    void pptWizardWritesTheSlideSequence() throws Exception {
        List<Slide> slides = slides(export(new PPTExportWizard(), map(), "map.ppt", ""));
        assertEquals(TITLES, texts(slides, 0));
        assertEquals(Arrays.asList("Smile, L0", "", "Priority 1\nx\"\"y", "", "Sketch\nReview",
                "Plain note", "", "", "Code", "Hello site\nbad", "", "", ""), texts(slides, 1));
        // Only the overview slide (1) and Design's picture slide (3) hold a picture.
        for (int i = 0; i < slides.size(); i++)
            assertEquals(i == 1 || i == 3 ? 1 : 0, shapes(slides.get(i), PictureShape.class).size());
        // a web link gets "http://"; a link with a scheme or to no web address stays as it is
        assertEquals("http://www.plan.org", link(slides.get(0)));
        assertEquals("https://design.net", link(slides.get(5)));
        assertEquals("notes.txt", link(slides.get(8)));
    }

    @Test
    void pptWizardWritesPptxWhenThatFilterIsChosen() throws Exception {
        PPTExportWizard wizard = new PPTExportWizard();
        wizard.addPages();
        // The dialog is never shown; it only carries the filters and the chosen index.
        FileDialog dialog = new FileDialog(new Shell());
        java.lang.reflect.Method m = DocumentExportPageBase.class.getDeclaredMethod(
                "setDialogFilters", FileDialog.class, List.class, List.class);
        m.setAccessible(true);
        // The page is looked up by its id, and its filters are set on the dialog so that filter
        // index 1 selects .pptx.
        m.invoke(wizard.getPage("org.fenbevo.ui.export.pptExportPage"), dialog, new ArrayList<>(),
                new ArrayList<>());
        dialog.setFilterIndex(1);
        // The name given ends in .ppt, but the chosen filter makes the wizard write map.pptx.
        String path = export(wizard, map(), "map.ppt", "");
        assertTrue(path.endsWith("map.pptx"));
        List<Slide> slides = slides(path);
        assertEquals(TITLES, texts(slides, 0));
        // subtopics: one bulleted paragraph each
        for (Object p : shapes(slides.get(4), TextShape.class).get(1).getTextParagraphs())
            assertTrue(((TextParagraph) p).getBulletStyle() != null);
        // the .ppt filter chosen afterwards turns the .pptx name back
        dialog.setFilterIndex(0);
        // The same wizard is used again. Filter 0 turns the name "map.pptx" into map.ppt, and the
        // file is then checked to be a binary slide show.
        String ppt = export(wizard, map(), "map.pptx", "");
        assertTrue(ppt.endsWith("map.ppt"));
        try (SlideShow<?, ?> show = SlideShowFactory.create(new File(ppt), null, true)) {
            assertTrue(show instanceof HSLFSlideShow);
        }
    }

    @Test
    void htmlNotesKeepStylesColoursAndLinks() throws Exception {
        // Slide 9 is Build's notes slide; its body holds the two HTML paragraphs.
        List<TextParagraph> paras = shapes(slides(export(new PPT2007ExportWizard(), map(),
                "map.pptx", "")).get(9), TextShape.class).get(1).getTextParagraphs();
        assertEquals(TextAlign.CENTER, paras.get(0).getTextAlign());
        assertEquals(TextAlign.LEFT, paras.get(1).getTextAlign());
        List<TextRun> runs = new ArrayList<>(paras.get(0).getTextRuns());
        runs.addAll(paras.get(1).getTextRuns());
        // "#rrggbb" and "rrggbb" are read; anything else gives black
        int[] colours = { 0xff8800, 0x00ff00, 0 };
        for (int i = 0; i < 3; i++) {
            TextRun run = runs.get(i);
            assertTrue(run.isBold());
            assertEquals(new Color(colours[i]),
                    ((SolidPaint) run.getFontColor()).getSolidColor().getColor());
            // Only the middle run, "site", carries the link.
            assertEquals(i == 1 ? "http://s.example" : null,
                    run.getHyperlink() == null ? null : run.getHyperlink().getAddress());
        }
    }

    @Test
    void eachOptionOffLeavesItsSlidesAndTextOut() throws Exception {
        // Every option except Labels is off, so the overview, picture, notes, summary and floating
        // slides are all left out.
        List<Slide> slides = slides(export(new PPT2007ExportWizard(), map(), "off.pptx",
                "(?!Labels).*"));
        assertEquals(Arrays.asList("Plan", "Plan", "Design", "Design", "Sketch", "Review", "Build",
                "Code"), texts(slides, 0));
        // With the overview off, the second Plan slide lists the main topics instead.
        assertEquals(Arrays.asList("L0", "Design\nBuild", "x\"\"y", "Sketch\nReview", "", "",
                "Code", ""), texts(slides, 1));
        for (Slide s : slides) {
            assertEquals(0, shapes(s, PictureShape.class).size());
            assertNull(link(s));
        }
        assertTrue(VerifyUI20141031.getUsageDataCollector().getEvents().contains("Export/ExportToPPT2007"));
    }

    @Test
    void odpWizardWritesAnOpenDocumentPresentation() throws Exception {
        PresentationDocument doc = PresentationDocument.loadDocument(
                export(new ODPExportWizard(), map(), "map.odp", ""));
        List<String> titles = new ArrayList<>();
        int pictures = 0;
        for (int i = 0; i < doc.getSlideCount(); i++) {
            Element page = doc.getSlideByIndex(i).getOdfElement();
            // text box 0 is the notes page's
            titles.add(page.getElementsByTagName("draw:text-box").item(1).getTextContent());
            pictures += page.getElementsByTagName("draw:image").getLength();
        }
        assertEquals(TITLES, titles);
        // The two pictures are the overview and Design's image.
        assertEquals(2, pictures);
        NodeList links = doc.getContentDom().getElementsByTagName("text:a");
        assertEquals("http://www.plan.org", ((Element) links.item(0)).getAttribute("xlink:href"));
    }

    @Test
    void picturesAreScaledIntoTheBodyAndCentred() throws Exception {
        List<Slide> slides = slides(export(new PPTExportWizard(), map(), "pic.ppt", ""));
        // the body placeholder of a body slide: 36, 126, 648 x 356.375 points
        for (Slide s : slides.subList(1, 4)) {
            if (shapes(s, PictureShape.class).isEmpty())
                continue;
            Rectangle2D box = pictureBox(s);
            // The expected centre: x is 36 + 648 / 2 = 360, and y is 126 + 356.375 / 2, about
            // 304.2.
            assertEquals(360, box.getCenterX(), 0.5);
            assertEquals(126 + 356.375 / 2, box.getCenterY(), 0.5);
            assertTrue(box.getWidth() <= 648 && box.getHeight() <= 356.375);
            // The picture fills the body in at least one direction, to within about a point.
            assertTrue(box.getWidth() > 647 || box.getHeight() > 355);
        }
        // the tall 100 x 400 picture keeps its proportions
        Rectangle2D tall = pictureBox(slides.get(3));
        // 100 / 400 = 0.25.
        assertEquals(0.25, tall.getWidth() / tall.getHeight(), 0.01);
    }

    @Test
    void longTextShrinksUntilItFitsOrTheFontGetsSmall() throws Exception {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        ITopic root = wb.getPrimarySheet().getRootTopic();
        root.setTitleText("Fit");
        // 180 words should fit in the body once the font is shrunk; 2400 words still do not fit at
        // the smallest size.
        for (int words : new int[] { 180, 2400 }) {
            IPlainNotesContent notes = (IPlainNotesContent) wb.createNotesContent(INotes.PLAIN);
            notes.setTextContent("word ".repeat(words));
            topic(wb, root, "N" + words).getNotes().setContent(INotes.PLAIN, notes);
        }
        List<Slide> slides = slides(
                export(new PPTExportWizard(), wb.getPrimarySheet(), "fit.ppt", ""));
        // Slides 2 and 3 hold the bodies of N180 and N2400.
        TextShape fits = shapes(slides.get(2), TextShape.class).get(1);
        TextShape huge = shapes(slides.get(3), TextShape.class).get(1);
        double size = size(fits);
        assertTrue(size < 24 && size >= 8, "" + size);
        // Text that fits keeps the body placeholder's height of 356.375 points. Text that does not
        // fit goes below 8 points and gets a taller box.
        assertEquals(356.375, fits.getAnchor().getHeight(), 0.01);
        assertTrue(size(huge) < 8);
        assertTrue(huge.getAnchor().getHeight() > 356.375);
    }

    static double size(TextShape shape) {
        // The font size of the first run of the first paragraph stands for the size of the whole
        // shape.
        return ((TextRun) ((TextParagraph) shape.getTextParagraphs().get(0)).getTextRuns().get(0))
                .getFontSize();
    }
}
