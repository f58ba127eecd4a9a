/*
 * Exports one shared test map through the Word, Word 2007, RTF, PDF and ODT wizards into a
 * temporary folder, and reads each file back as text through WordMaps. Word 2007 output is matched
 * against the parts in DOCX, and the other formats go through the looser checks of
 * assertHoldsEverything. OPTIONS pairs each settings key with a piece of text that must vanish
 * when that key is false. Filter tests choose a save-dialog filter before performFinish to check
 * which of .doc and .docx ends up on disk.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The five document wizards through performFinish, and WordExporter's rules, read back from the files. */
class WordExporterTest {

    /** What a .docx of the test map holds with every option ticked (see WordMaps.docx). */
    private static final String[] DOCX = { "Title|Plan", "||TOC \\o \"1-3\" \\h \\z \\u", "[overview.png]",
            "Heading1#0|Design|HYPERLINK \"https://example.com/design\"", "[markerpriority-2.png]",
            "Labels: phase 1", "[image.png]", "Heading2#1|Sketch|HYPERLINK \\l \"Build\"", "Normal|Plain note",
            "Heading3#2|Detail", "See also: (needs) Build|HYPERLINK \\l \"Build\"", "Heading2#1|Summary",
            "Heading1#0|Build", "Html note[noteImage.png]", "See also: (needs) Detail", "|HYPERLINK \"map_files/",
            "Heading1|Floating", "theme=classic", "Floating=(120,-40)" };

    /** Each option, and what is gone from the .docx without it. */
    private static final Map<String, String> OPTIONS = Map.of("includeOverview", "overview",
            "includeMarkers", "marker", "includeLabels", "phase 1", "includeImage", "[image.png]",
            "includeNotes", "Plain note", "includeRelationships", "See also", "includeSummaries", "Summary",
            "includeFloatingTopics", "Floating", "includeHyperlink", "HYPERLINK \"https", "includeAttachment",
            "_files");

    /**
     * JUnit gives each test its own folder, so the map.docx files of different tests never meet.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        WordMaps.start();
    }

    /**
     * settings are keys and values in turn, for example "level", "Level5"; the returned path is
     * the one requested.
     */
    private String export(DocumentExportWizard wizard, String name, String... settings) throws Exception {
        String path = dir.resolve(name).toString();
        WordMaps.export(wizard, WordMaps.map(), path, WordMaps.settings(settings));
        return path;
    }

    /** Title, table of contents (headings twice), numbered headings, notes, see-also, pictures. */
    private static void assertHoldsEverything(String text) {
        // Title, deepest numbered heading, both notes, the see-also line and the floating topic
        // must all be present.
        for (String part : new String[] { "Plan", "1.1.1. Detail", "Plain note", "Html note",
                "See also: (needs) Build", "Floating" })
            assertTrue(text.contains(part), part + " in\n" + text);
        // Design appears in the table of contents and again as a heading, so its first and last
        // positions must differ.
        assertTrue(text.indexOf("1. Design") < text.lastIndexOf("1. Design"), "contents in\n" + text);
        // The picture count is read from an images= or pictures= entry in the text and must be at
        // least 5.
        Matcher pictures = Pattern.compile("(images|pictures)=(\\d+)").matcher(text);
        assertTrue(pictures.find() && Integer.parseInt(pictures.group(2)) >= 5, text);
    }

    private static void assertDocx(String path, String... parts) throws Exception {
        // Each part only has to occur somewhere in the joined text, in any order.
        String doc = String.join("\n", WordMaps.docx(path));
        for (String part : parts)
            assertTrue(doc.contains(part), part + " in\n" + doc);
    }

    @Test
    void wordWizardWritesDocAsRtf() throws Exception {
        // The .doc written by the Word wizard is read with the RTF reader.
        assertHoldsEverything(WordMaps.rtf(export(new WordExportWizard(), "map.doc")));
    }

    /** "map.doc", and "map" typed without an extension, become "map.docx". */
    @Test
    void wordWizardWritesDocxUnderTheWord2007Filter() throws Exception {
        // Each name gets its own subfolder, so the listing below sees only one export.
        for (String name : new String[] { "typed/map.doc", "bare/map" }) {
            WordExportWizard wizard = new WordExportWizard();
            WordMaps.prepare(wizard, WordMaps.map(), WordMaps.settings());
            // Filter 1 makes the wizard write .docx, whether the typed name ends in .doc or has no
            // extension.
            WordMaps.chooseFilter(wizard, 1);
            wizard.setTargetPath(dir.resolve(name).toString());
            assertTrue(wizard.performFinish());
            File folder = dir.resolve(name).toFile().getParentFile();
            assertDocx(new File(folder, "map.docx").getPath(), DOCX);
            // Only map.docx and the attachment folder map_files may be there, with no .doc or bare
            // file beside them.
            assertTrue(folder.list().length == 2, String.join(" ", folder.list())); // map.docx, map_files
        }
    }

    /** The .doc filter chosen for a "map.docx" left from the .docx filter writes "map.doc". */
    @Test
    void wordWizardTurnsADocxNameBackUnderTheWord97Filter() throws Exception {
        WordExportWizard wizard = new WordExportWizard();
        WordMaps.prepare(wizard, WordMaps.map(), WordMaps.settings());
        WordMaps.chooseFilter(wizard, 0);
        wizard.setTargetPath(dir.resolve("map.docx").toString());
        assertTrue(wizard.performFinish());
        // No map.docx remains, and the content is read from map.doc.
        assertFalse(new File(dir.toFile(), "map.docx").exists());
        assertHoldsEverything(WordMaps.rtf(dir.resolve("map.doc").toString()));
    }

    @Test
    void word2007WizardWritesEveryPart() throws Exception {
        String path = export(new Word2007ExportWizard(), "map.docx");
        assertDocx(path, DOCX);
        // The attachment folder holds exactly one entry.
        assertTrue(new File(dir.toFile(), "map_files").list().length == 1);
    }

    @Test
    void rtfWizardWritesEveryPart() throws Exception {
        assertHoldsEverything(WordMaps.rtf(export(new RTFExportWizard(), "map.rtf")));
    }

    @Test
    void pdfWizardWritesEveryPart() throws Exception {
        assertHoldsEverything(WordMaps.pdf(export(new PDFExportWizard(), "map.pdf")));
    }

    @Test
    void odtWizardWritesEveryPart() throws Exception {
        String text = WordMaps.odt(export(new ODTExportWizard(), "map.odt"));
        assertHoldsEverything(text);
        // The ODT text also carries the theme, as the DOCX list does.
        assertTrue(text.contains("theme=classic"), text);
    }

    @Test
    void eachOptionOffLeavesOnlyItsPartOut() throws Exception {
        // The same map.docx is rewritten for each option; Map.of gives no fixed order, but each
        // round stands on its own.
        for (Map.Entry<String, String> option : OPTIONS.entrySet()) {
            String doc = String.join("\n", WordMaps.docx(
                    export(new Word2007ExportWizard(), "map.docx", option.getKey(), "false")));
            assertFalse(doc.contains(option.getValue()), option + " in\n" + doc);
            // Detail's heading must survive every switch, showing that an option takes out only
            // its own part.
            assertTrue(doc.contains("Heading3#2|Detail"), doc);
        }
    }

    @Test
    void contentLevelSetsTheTocAndNumberingStopsAtTheNumberLevel() throws Exception {
        // Level5 widens the TOC to 1-5; Level2 numbering keeps the '#' numbers on the Heading1 and
        // Heading2 lines but drops Detail's, and Floating stays unnumbered.
        assertDocx(export(new Word2007ExportWizard(), "map.docx", "level", "Level5", "number", "Level2"),
                "TOC \\o \"1-5\" \\h \\z \\u", "Heading1#0|Design", "Heading2#1|Sketch", "Heading3|Detail",
                "Heading2#1|Summary", "Heading1|Floating");
    }
}
