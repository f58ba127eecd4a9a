/*
 * Builds a sample mind map sheet, exports it through a document export wizard, and reads the
 * written Word, PDF, RTF and ODT files back into plain strings that tests can compare. Call start
 * first, because a wizard needs the platform and a display before it is made. prepare gives the
 * wizard its settings and source map and then adds its pages. export adds the target path and runs
 * performFinish. chooseFilter works on the wizard's second page, so it only works once prepare has
 * added the pages. The readers docx, pdf, rtf and odt share no state; each opens the file at the
 * given path on its own.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.util.HyperlinkUtils;
import org.fenbevo.core.util.Point;
import org.fenbevo.example.PlatformLauncher;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportPageBase;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.odftoolkit.simple.TextDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;

/** The test map, the export through a wizard, and the served readers of the written files. */
public class WordMaps {

    /**
     * Plan > Design (web link, label, two markers, image, summary) > Sketch (plain notes, link to
     * Build) > Detail (relationship "needs" to Build); Plan > Build (HTML notes with a picture) >
     * notes.txt (attachment); floating "Floating" at (120,-40); theme "classic".
     */
    public static ISheet map() throws Exception {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        ISheet sheet = wb.getPrimarySheet();
        // The theme is looked up by its name in the system theme sheet; the docx and odt readers
        // later report the written "theme" property.
        sheet.setTheme(MindMapUI.getResourceManager().getSystemThemeSheet().findStyle("classic"));
        ITopic root = sheet.getRootTopic();
        root.setTitleText("Plan");
        // Each topic is attached as a child of the one before it, giving the chain Plan > Design >
        // Sketch > Detail.
        ITopic design = topic(root, "Design"), sketch = topic(design, "Sketch"), detail = topic(sketch, "Detail");
        ITopic build = topic(root, "Build");
        // Writes a one-character temp file and copies it into the workbook as an attachment; the
        // topic title "notes.txt" is not the temp file's own name.
        topic(build, "notes.txt").setHyperlink(attach(wb, Files.writeString(Files.createTempFile("n", ".txt"), "x").toString()));
        ITopic floating = wb.createTopic();
        floating.setTitleText("Floating");
        // DETACHED makes the topic a floating topic of the root; its position is set after it has
        // been added.
        root.add(floating, ITopic.DETACHED);
        floating.setPosition(new Point(120, -40));
        ITopic summary = wb.createTopic();
        summary.setTitleText("Summary");
        // The summary is added as a SUMMARY child of Design with no range of its own.
        design.add(summary, ITopic.SUMMARY);
        design.setHyperlink("https://example.com/design");
        design.addLabel("phase 1");
        design.addMarker("priority-2");
        design.addMarker("flag-red");
        // Each call to png writes a new 8 x 6 file, so the topic image and the notes image below
        // are two separate attachments.
        design.getImage().setSource(attach(wb, png()));
        // A link to another topic in the same workbook: the scheme prefix followed by Build's id.
        sketch.setHyperlink("fenbevo:#" + build.getId());
        IPlainNotesContent plain = (IPlainNotesContent) wb.createNotesContent(INotes.PLAIN);
        plain.setTextContent("Plain note");
        sketch.getNotes().setContent(INotes.PLAIN, plain);
        IHtmlNotesContent html = (IHtmlNotesContent) wb.createNotesContent(INotes.HTML);
        IParagraph p = html.createParagraph();
        // The image span is added before the text span, so the picture comes first in the
        // paragraph.
        p.addSpan(html.createImageSpan(attach(wb, png())));
        p.addSpan(html.createTextSpan("Html note"));
        html.addParagraph(p);
        build.getNotes().setContent(INotes.HTML, html);
        // The relationship runs from Detail to Build and has "needs" as its title.
        wb.createRelationship(detail, build).setTitleText("needs");
        return sheet;
    }

    /**
     * Creates the topic in the parent's workbook, appends it as an attached child and returns it,
     * so that calls can be nested.
     */
    static ITopic topic(ITopic parent, String title) {
        ITopic t = parent.getOwnedWorkbook().createTopic();
        t.setTitleText(title);
        parent.add(t);
        return t;
    }

    /**
     * Copies the file into the workbook manifest and turns the attachment's manifest path into an
     * attachment URL that topics and notes can point to.
     */
    static String attach(IWorkbook wb, String path) throws Exception {
        return HyperlinkUtils.toAttachmentURL(wb.getManifest().createAttachmentFromFilePath(path).getPath());
    }

    /**
     * The image is 8 x 6 pixels and all black, because a new BufferedImage starts with every pixel
     * at zero. It is written to a new temp file on each call.
     */
    public static String png() throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /**
     * The arguments are read as key, value pairs: settings("a", "1", "b", "2") stores a=1 and b=2.
     * An odd count fails with an index error on the last key.
     */
    public static DialogSettings settings(String... pairs) {
        DialogSettings s = new DialogSettings("word");
        for (int i = 0; i < pairs.length; i += 2)
            s.put(pairs[i], pairs[i + 1]);
        return s;
    }

    /** Exports the sheet through the wizard's performFinish; the wizard's pages exist. */
    public static void export(DocumentExportWizard wizard, ISheet sheet, String path, DialogSettings settings)
            throws Exception {
        // The settings and the source map must be in place before the target path is set and the
        // export is run.
        prepare(wizard, sheet, settings);
        wizard.setTargetPath(path);
        // A failed export becomes an AssertionError that carries the wizard's export exception, so
        // the cause shows up in the test report.
        if (!wizard.performFinish())
            throw new AssertionError(wizard.getExportException());
    }

    /** Starts the platform and the display; a wizard needs both before it is made. */
    public static void start() throws Exception {
        PlatformLauncher.start();
        // Display.getDefault creates the display on the calling thread if there is none yet.
        Display.getDefault();
    }

    public static void prepare(DocumentExportWizard wizard, ISheet sheet, DialogSettings settings) {
        // The settings are given before addPages, so the pages it creates can read them.
        wizard.setDialogSettings(settings);
        wizard.setSourceMindMap(new MindMap(sheet));
        wizard.addPages();
    }

    /** Chooses a filter of the settings page's Browse dialog, as the user does there. */
    public static void chooseFilter(DocumentExportWizard wizard, int index) throws Exception {
        // The dialog is never opened; only its filter list and chosen index are used.
        FileDialog dialog = new FileDialog(new Shell(Display.getDefault()), SWT.SAVE);
        // setDialogFilters is declared on DocumentExportPageBase and cannot be reached from here,
        // so it is found by its exact parameter types and made accessible.
        Method filters = DocumentExportPageBase.class.getDeclaredMethod("setDialogFilters", FileDialog.class,
                List.class, List.class);
        filters.setAccessible(true);
        // Page index 1 is the wizard's second page, the settings page. The two empty lists are
        // passed as the method's list arguments.
        filters.invoke(wizard.getPages()[1], dialog, new ArrayList<String>(), new ArrayList<String>());
        dialog.setFilterIndex(index);
    }

    /**
     * One line a paragraph, read with POI: style, "#" and list level for a list item, then
     * "|" text, field codes and pictures' descriptions.
     */
    public static List<String> docx(String path) throws Exception {
        List<String> lines = new ArrayList<String>();
        try (InputStream in = new FileInputStream(path); XWPFDocument doc = new XWPFDocument(in)) {
            for (XWPFParagraph p : doc.getParagraphs()) {
                // String.valueOf writes "null" for a paragraph that has no style.
                StringBuilder sb = new StringBuilder(String.valueOf(p.getStyle()));
                // A numbering id marks a list item, so only list items get "#" followed by their
                // level.
                if (p.getNumID() != null)
                    sb.append('#').append(p.getNumIlvl());
                sb.append('|').append(p.getText());
                // Field codes are kept in instrText elements, which getText does not return, so
                // each one is added after its own "|".
                for (CTR r : p.getCTP().getRList())
                    for (CTText t : r.getInstrTextList())
                        sb.append('|').append(t.getStringValue());
                for (XWPFRun r : p.getRuns())
                    for (XWPFPicture pic : r.getEmbeddedPictures())
                        sb.append('[').append(pic.getDescription()).append(']');
                lines.add(sb.toString());
            }
            // The theme property must be present. Floating is optional and is checked with
            // contains before it is read.
            lines.add("theme=" + doc.getProperties().getCustomProperties().getProperty("theme").getLpwstr());
            if (doc.getProperties().getCustomProperties().contains("Floating"))
                lines.add("Floating=" + doc.getProperties().getCustomProperties().getProperty("Floating").getLpwstr());
        }
        return lines;
    }

    /**
     * Returns the text of each page, one page per line, followed by "|images=" and the number of
     * image objects found, for example "Plan\n|images=2".
     */
    public static String pdf(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder sb = new StringBuilder();
        // Page numbers start at 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            sb.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
        int images = 0;
        // The cross-reference table is scanned from object 1 upward, and every stream whose
        // subtype is Image is counted once.
        for (int i = 1; i < reader.getXrefSize(); i++)
            if (reader.getPdfObject(i) instanceof PRStream
                    && PdfName.IMAGE.equals(((PRStream) reader.getPdfObject(i)).get(PdfName.SUBTYPE)))
                images++;
        // The reader is closed only after text extraction and the object scan are both done,
        // because both need it open.
        reader.close();
        return sb.append("|images=").append(images).toString();
    }

    public static String rtf(String path) throws Exception {
        StringTextConverter converter = new StringTextConverter();
        try (InputStream in = new FileInputStream(path)) {
            converter.convert(new RtfStreamSource(in));
        }
        // The file is read again as ISO-8859-1, which maps each byte to one character, so RTF
        // control words stay in the text exactly as written.
        String raw = Files.readString(new File(path).toPath(), StandardCharsets.ISO_8859_1);
        // Each "{\pict" is 6 characters long, so removing them and dividing the drop in length by
        // 6 gives their count: two pictures remove 12 characters, which gives 2.
        return converter.getText() + "|pictures=" + (raw.length() - raw.replace("{\\pict", "").length()) / 6;
    }

    /**
     * Returns the body text, the number of draw:image elements and the user-defined "theme" value,
     * joined with "|"; the document is closed after the string is built.
     */
    public static String odt(String path) throws Exception {
        TextDocument doc = TextDocument.loadDocument(path);
        String s = doc.getContentRoot().getTextContent() + "|images="
                + doc.getContentRoot().getElementsByTagName("draw:image").getLength() + "|theme="
                + doc.getOfficeMetadata().getUserDefinedDataValue("theme");
        doc.close();
        return s;
    }
}
