/*
 * Tests the Word importer by writing .docx files with POI into a temporary directory, importing
 * each into a fresh workbook, and comparing the resulting topic tree, rendered as a bracketed
 * string, with an expected text. One helper writes a file the way a word processor does, with
 * styles, numbering, a hyperlink, a table, a picture and custom properties. Another builds
 * section-split documents from a compact text pattern. The round-trip test instead exports a
 * sample map from WordMaps through the export wizard and reads the written file back.
 * WordMaps.start runs once before all tests.
 */
package org.fenbevo.ui.internal.aspose.imports.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.fenbevo.core.Core;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IRelationship;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.ui.internal.aspose.exports.document.WordExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.WordMaps;
import org.fenbevo.ui.internal.aspose.imports.Messages;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/** WordImporter on .docx files written by POI and by WordExportWizard. */
class WordImporterTest {

    /**
     * JUnit gives each test its own temporary directory, so the fixed file names the helpers use
     * never clash between tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        WordMaps.start();
    }

    /**
     * Returns the last sheet, which is the one the import adds to the new workbook; build failures
     * reach the caller unchanged.
     */
    private static ISheet importSheet(String path) throws Exception {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        new WordImporter(path, wb).build();
        return wb.getSheets().get(wb.getSheets().size() - 1);
    }

    /** Title, attached topics nested in brackets, then "+" and the floating ones with position. */
    private static String tree(ITopic t) {
        List<String> children = new ArrayList<String>();
        for (ITopic c : t.getChildren(ITopic.ATTACHED))
            children.add(tree(c));
        // A topic "A" with attached children "B" and "C" gives "A[B, C]", with List.toString
        // supplying the brackets and ", "; a leaf gives just its title.
        String s = t.getTitleText() + (children.isEmpty() ? "" : children.toString());
        // Floating topics follow with their position, so a root with a floating "Loose" at (50,60)
        // ends in " +Loose@50,60".
        for (ITopic f : t.getChildren(ITopic.DETACHED))
            s += " +" + tree(f) + "@" + f.getPosition().x + "," + f.getPosition().y;
        return s;
    }

    /**
     * Depth-first search over attached and floating children, returning the first topic with the
     * title, or null when none matches.
     */
    private static ITopic find(ITopic t, String title) {
        if (title.equals(t.getTitleText()))
            return t;
        for (ITopic c : t.getAllChildren())
            if (find(c, title) != null)
                return find(c, title);
        return null;
    }

    /**
     * Returns the plain text of the topic's HTML notes, where the tests expect body paragraphs
     * that are not headings to land.
     */
    private static String notes(ITopic t) {
        return ((IHtmlNotesContent) t.getNotes().getContent(INotes.HTML)).getTextContent();
    }

    /** A .docx as a word processor writes one, numbered headings as list items. */
    private String wordProcessorDocx(boolean title) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        for (String name : new String[] { "Title", "heading 1", "heading 2", "heading 3" }) {
            CTStyle style = CTStyle.Factory.newInstance();
            // "heading 1" becomes id "Heading1", while "Title" keeps its id; para and the tests
            // refer to styles by these ids.
            style.setStyleId(name.replace("h", "H").replace(" ", ""));
            style.addNewName().setVal(name);
            style.setType(STStyleType.PARAGRAPH);
            doc.createStyles().addStyle(new XWPFStyle(style));
        }
        // One abstract numbering with id 0 and one num pointing at it; headings then carry that
        // num with levels 0 to 2.
        CTAbstractNum abstractNum = CTAbstractNum.Factory.newInstance();
        abstractNum.setAbstractNumId(BigInteger.ZERO);
        BigInteger num = doc.createNumbering().addNum(doc.getNumbering().addAbstractNum(new XWPFAbstractNum(abstractNum)));
        // With a title, the first paragraph names the central topic; without one, a plain
        // paragraph comes first and is expected in the default central topic's notes.
        if (title)
            para(doc, "Title", null, 0).createRun().setText("Project");
        else
            para(doc, null, null, 0).createRun().setText("Intro text");
        para(doc, "Heading1", num, 0).createRun().setText("Alpha");
        para(doc, null, null, 0).createRun().setText("Alpha note");
        // The text sits in a hyperlink run, and the link is expected on the topic "Alpha one".
        para(doc, "Heading2", num, 1).createHyperlinkRun("https://example.org").setText("Alpha one");
        para(doc, "Heading3", num, 2).createRun().setText("Deep");
        // A 2x2 table after the level-3 heading, expected under "Deep" as "Table" with "Row 1" and
        // "Row 2" and one child per cell, "b2" labelled "Column 2".
        XWPFTable table = doc.createTable(2, 2);
        table.getRow(1).getCell(1).setText("b2");
        para(doc, "Heading1", num, 0).createRun().setText("Beta");
        try (FileInputStream png = new FileInputStream(WordMaps.png())) {
            // A picture of 8 by 6 points, converted to EMU, expected to become Beta's image,
            // stored as a workbook attachment.
            para(doc, null, null, 0).createRun().addPicture(png, XWPFDocument.PICTURE_TYPE_PNG, "pic.png",
                    Units.toEMU(8), Units.toEMU(6));
        }
        // A heading without numbering that, with the custom property "Loose" = "(50,60)", is
        // expected to become a floating topic at 50,60.
        para(doc, "Heading1", null, 0).createRun().setText("Loose");
        doc.getProperties().getCustomProperties().addProperty("theme", "classic");
        doc.getProperties().getCustomProperties().addProperty("Loose", "(50,60)");
        String path = dir.resolve("doc.docx").toString();
        try (OutputStream out = new FileOutputStream(path)) {
            doc.write(out);
        }
        return path;
    }

    /** Sections split by "|", their paragraphs by "/", each "Style text"; headings are numbered. */
    private String sections(String name, String text) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        XWPFParagraph p = null;
        for (String section : text.split("\\|")) {
            // A section break lives in the properties of the previous section's last paragraph, so
            // none is added before the first section; those properties exist because para always
            // set a style.
            if (p != null)
                p.getCTP().getPPr().addNewSectPr();
            for (String s : section.split("/")) {
                // Each entry splits at its first space into style id and text, so "Normal one"
                // gives style "Normal" and text "one".
                String[] w = s.split(" ", 2);
                // "Heading2 Two" gets num 1 at level 1, "Heading1 One" level 0, and "Normal three"
                // no numbering.
                p = para(doc, w[0], w[0].startsWith("Heading") ? BigInteger.ONE : null, w[0].endsWith("2") ? 1 : 0);
                p.createRun().setText(w[1]);
            }
        }
        String path = dir.resolve(name + ".docx").toString();
        try (OutputStream out = new FileOutputStream(path)) {
            doc.write(out);
        }
        return path;
    }

    /**
     * Appends the paragraph at the end of the document; the level is used only when a num is
     * given.
     */
    private static XWPFParagraph para(XWPFDocument doc, String style, BigInteger num, int level) {
        XWPFParagraph p = doc.createParagraph();
        if (style != null)
            p.setStyle(style);
        if (num != null) {
            p.setNumID(num);
            p.setNumILvl(BigInteger.valueOf(level));
        }
        return p;
    }

    @Test
    void importsAWordProcessorsDocx() throws Exception {
        ISheet sheet = importSheet(wordProcessorDocx(true));
        ITopic root = sheet.getRootTopic();
        assertEquals("Project[Alpha[Alpha one[Deep[Table[Row 1[, ], Row 2[, b2]]]]], Beta] +Loose@50,60", tree(root));
        assertEquals("classic", sheet.getTheme().getId());
        assertEquals("Alpha note", notes(find(root, "Alpha")));
        assertEquals("https://example.org", find(root, "Alpha one").getHyperlink());
        assertEquals(Set.of("Column 2"), find(root, "b2").getLabels());
        assertEquals("org.fenbevo.ui.spreadsheet", find(root, "Table").getStructureClass());
        String image = find(root, "Beta").getImage().getSource();
        assertTrue(image.startsWith("attachment:"), image);
        // The part after "attachment:" names a file entry in the workbook's manifest.
        assertNotNull(sheet.getOwnedWorkbook().getManifest().getFileEntry(image.substring("attachment:".length())));
    }

    @Test
    void withoutTitleTheDefaultCentralTopicKeepsTheFirstParagraph() throws Exception {
        ITopic root = importSheet(wordProcessorDocx(false)).getRootTopic();
        assertEquals(Messages.Importer_CentralTopic, root.getTitleText());
        assertEquals("Intro text", notes(root));
        assertEquals("Alpha", root.getChildren(ITopic.ATTACHED).get(0).getTitleText());
    }

    @Test
    void otherFormatsAndCancellingThrowAndLeaveTheWorkbookAlone() throws Exception {
        // A file named .doc holding non-docx text; the importer is expected to fail with
        // UnsupportedOperationException wrapped in InvocationTargetException.
        Path doc = Files.writeString(dir.resolve("map.doc"), "{\\rtf1 Plan}");
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        Throwable e = assertThrows(InvocationTargetException.class, () -> new WordImporter(doc.toString(), wb).build());
        assertEquals(UnsupportedOperationException.class, e.getCause().getClass());
        WordImporter cancelled = new WordImporter(wordProcessorDocx(true), wb);
        // Cancelled before build starts, so build is expected to stop with InterruptedException.
        cancelled.getMonitor().setCanceled(true);
        assertThrows(InterruptedException.class, cancelled::build);
        // Still one sheet, so neither failed run left a sheet behind.
        assertEquals(1, wb.getSheets().size());
    }

    @Test
    void readsEverySectionWithOrWithoutTitle() throws Exception {
        // The level-2 heading alone in its section is still expected under the level-1 heading
        // before the break.
        String body = "Heading1 One/Normal one|Heading2 Two|Heading1 Three/Normal three";
        assertEquals("Project[One[Two], Three]", tree(importSheet(sections("a", "Title Project|" + body)).getRootTopic()));
        assertEquals(Messages.Importer_CentralTopic + "[One[Two], Three]", tree(importSheet(sections("b", body)).getRootTopic()));
        // A heading in the title's own section is read too, giving "Zero" before "One".
        assertEquals("Project[Zero, One[Two], Three]",
                tree(importSheet(sections("c", "Title Project/Heading1 Zero|" + body)).getRootTopic()));
    }

    @Test
    void readsAVeryLongDocument() throws Exception {
        StringBuilder text = new StringBuilder("Heading1 Long");
        for (int i = 0; i < 20000; i++) // varied text, or POI takes the file for a zip bomb
            text.append("/Normal p").append(i * 7919 % 20011);
        ITopic root = importSheet(sections("long", text.toString())).getRootTopic();
        // Each "Normal" paragraph is expected as one line of the notes of "Long", giving 20000
        // lines.
        assertEquals(20000, notes(find(root, "Long")).split("\n").length);
    }

    @Test
    void roundTripKeepsTreeLinksRelationshipsAndMarkers() throws Exception {
        ISheet map = WordMaps.map();
        WordExportWizard wizard = new WordExportWizard();
        WordMaps.prepare(wizard, map, WordMaps.settings("includeSummaries", "false"));
        WordMaps.chooseFilter(wizard, 1);
        wizard.setTargetPath(dir.resolve("map.doc").toString());
        assertTrue(wizard.performFinish());
        // The target was map.doc, yet map.docx is read, so this filter is expected to write under
        // the .docx name.
        ITopic root = importSheet(dir.resolve("map.docx").toString()).getRootTopic();
        // Summaries were left out of the export, so the summary topic is removed from the source
        // before the trees are compared.
        map.getRootTopic().remove(find(map.getRootTopic(), "Summary"));
        assertEquals(tree(map.getRootTopic()), tree(root));
        assertEquals("https://example.com/design", find(root, "Design").getHyperlink());
        String link = find(root, "Sketch").getHyperlink();
        // An internal link is "fenbevo:#" followed by a topic id, expected to resolve to "Build".
        assertEquals(find(root, "Build"), root.getOwnedWorkbook().findTopic(link.substring("fenbevo:#".length())));
        Set<String> markers = new TreeSet<String>();
        for (IMarkerRef ref : find(root, "Design").getMarkerRefs())
            markers.add(ref.getMarkerId());
        assertEquals(Set.of("flag-red", "priority-2"), markers);
        Set<IRelationship> rels = root.getOwnedSheet().getRelationships();
        assertEquals(1, rels.size());
        IRelationship rel = rels.iterator().next();
        assertEquals("Detail->Build:needs", rel.getEnd1().getTitleText() + "->" + rel.getEnd2().getTitleText()
                + ":" + rel.getTitleText());
    }
}
