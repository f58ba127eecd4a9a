/*
 * Builds small mind maps in memory, runs each spreadsheet wizard's performFinish without a dialog
 * into a temporary folder, and reads the written file back. Excel files are flattened by read into
 * one text block per worksheet, holding rows, cell notes and merged areas. CSV is read as raw
 * UTF-8 text and ODS through the ODF toolkit, and each result is compared with an expected string.
 * The settings are filled directly with the keys the Excel page stores, so layout, root position,
 * task info and floating topics can be combined freely. Several tests cut the text at the first
 * "--" line to look at the second worksheet alone.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.example.PlatformLauncher;
import org.fenbevo.ui.internal.taskinfo.TaskInfoUtils;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.wizards.DocumentExportPageBase;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.odftoolkit.simple.SpreadsheetDocument;
import org.odftoolkit.simple.table.Table;

/** The four spreadsheet wizards through performFinish, and ExcelExporter's layout rules, read back from the files. */
class SpreadsheetExportTest {

    /**
     * JUnit gives each test its own folder, so files of the same name in different tests never
     * meet.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The platform is started once for the whole class, and Display.getDefault creates the
        // display on this thread before export builds any Shell or FileDialog.
        PlatformLauncher.start();
        Display.getDefault();
    }

    /**
     * Creates the topic in the parent's workbook and adds it under the parent; only the first type
     * argument is used, and without one the child is attached, while the tests pass DETACHED for
     * floating topics.
     */
    static ITopic topic(ITopic parent, String title, String... type) {
        ITopic t = parent.getOwnedWorkbook().createTopic();
        t.setTitleText(title);
        parent.add(t, type.length > 0 ? type[0] : ITopic.ATTACHED);
        return t;
    }

    /** Sheet "Plan": A > A1, A2 (labels x, y); B. Sheet "Two": C > C1, C2. */
    static ISheet map(String title) {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        ITopic root = wb.getPrimarySheet().getRootTopic();
        root.setTitleText(title);
        ITopic a = topic(root, "A");
        topic(a, "A1");
        ITopic a2 = topic(a, "A2");
        a2.addLabel("x");
        a2.addLabel("y");
        topic(root, "B");
        // Created and then added, so the workbook holds "Two" as its second sheet.
        ISheet two = wb.createSheet();
        wb.addSheet(two);
        two.getRootTopic().setTitleText("Two");
        ITopic c = topic(two.getRootTopic(), "C");
        topic(c, "C1");
        topic(c, "C2");
        // Only the first sheet is returned, yet the Excel exports below write one worksheet for
        // each sheet of its workbook.
        return wb.getPrimarySheet();
    }

    /**
     * Fills the four keys the Excel page stores (see ExcelExportPageTest), so the wizard reads
     * these choices without its page ever being shown.
     */
    static DialogSettings settings(String layout, String position, boolean tasks, boolean floating) {
        DialogSettings s = new DialogSettings("excel");
        s.put("excelType", layout);
        s.put("positionType", position);
        s.put("includeTaskInfo", tasks);
        s.put("includeFloatingTopics", floating);
        return s;
    }

    /**
     * Prepares and finishes a wizard with no dialog open; filter is the index of a save-dialog
     * filter to choose, or -1 to keep the wizard's default; the returned File has the requested
     * name, which some wizards change by adding "x" or ".csv", so those callers build their own
     * path.
     */
    File export(DocumentExportWizard wizard, ISheet sheet, String name, DialogSettings settings, int filter)
            throws Exception {
        wizard.setDialogSettings(settings);
        wizard.setSourceMindMap(new MindMap(sheet));
        // addPages builds the pages; index 1 is the settings page whose filters are set below.
        wizard.addPages();
        if (filter >= 0) {
            FileDialog dialog = new FileDialog(new Shell(Display.getDefault()), SWT.SAVE);
            // setDialogFilters is private, so it is reached by reflection and called on the
            // settings page with empty lists before the index is chosen, which lets the index pick
            // among the wizard's own filters as the .xls/.xlsx test relies on.
            Method filters = DocumentExportPageBase.class.getDeclaredMethod("setDialogFilters", FileDialog.class,
                    List.class, List.class);
            filters.setAccessible(true);
            filters.invoke(wizard.getPages()[1], dialog, new ArrayList<String>(), new ArrayList<String>());
            dialog.setFilterIndex(filter);
        }
        wizard.setTargetPath(dir.resolve(name).toString());
        // The message supplier reports the wizard's export exception, and it is evaluated only
        // when performFinish fails.
        assertTrue(wizard.performFinish(), () -> String.valueOf(wizard.getExportException()));
        return dir.resolve(name).toFile();
    }

    /** Every worksheet: rows as "a|b" (trailing empties dropped, notes in {}), then merged areas. */
    static String read(Workbook wb) {
        StringBuilder sb = new StringBuilder();
        for (Sheet s : wb) {
            // Rows run up to getLastRowNum inclusive; a row that does not exist still prints an
            // empty line, so row positions stay visible.
            for (int r = 0; r <= s.getLastRowNum(); r++) {
                Row row = s.getRow(r);
                StringBuilder line = new StringBuilder();
                // getLastCellNum is one past the last cell index, and a null row skips the loop
                // entirely.
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    // Every written cell is read as a string; an empty slot prints nothing but
                    // keeps its separator.
                    line.append(cell == null ? "" : cell.getStringCellValue());
                    if (cell != null && cell.getCellComment() != null)
                        line.append('{').append(cell.getCellComment().getString()).append('}');
                    line.append('|');
                }
                // Drops trailing separators only: "||A1|||" becomes "||A1", so leading empties
                // still show which column a title sits in.
                sb.append(line.toString().replaceAll("\\|+$", "")).append('\n');
            }
            List<String> merged = new ArrayList<String>();
            for (CellRangeAddress area : s.getMergedRegions())
                merged.add(area.formatAsString());
            // Sorted in natural order, so the list does not depend on the order in which regions
            // were added.
            merged.sort(null);
            sb.append(merged).append("\n--\n");
        }
        return sb.toString();
    }

    static String read(File file) throws Exception {
        try (Workbook wb = WorkbookFactory.create(file)) {
            return read(wb);
        }
    }

    /**
     * Merged Cell layout with the root in a row, per sheet: title row, level header, A with A1 and
     * A2 (labels x and y kept as a note), then B; the title spans A1:B1 and A spans its two child
     * rows, A3:A4.
     */
    private static final String MERGED_ROW = "Plan\nLevel 1|Level 2\nA|A1\n|A2{x, y}\nB\n[A1:B1, A3:A4]\n--\n"
            + "Two\nLevel 1|Level 2\nC|C1\n|C2\n[A1:B1, A3:A4]\n--\n";

    @Test
    void excelWizardWritesXls() throws Exception {
        // Filter -1 keeps the wizard's default format, so a .xls name gives an HSSF workbook.
        File file = export(new ExcelExportWizard(), map("Plan"), "map.xls",
                settings("Merged Cell", "Row", false, false), -1);
        try (Workbook wb = WorkbookFactory.create(file)) {
            assertTrue(wb instanceof HSSFWorkbook);
            assertEquals(MERGED_ROW, read(wb));
        }
    }

    @Test
    void excelWizardWritesXlsxUnderTheExcel2007Filter() throws Exception {
        // Filter 1 with a .xls name writes nothing under that name; the file appears as map.xlsx
        // instead.
        File xls = export(new ExcelExportWizard(), map("Plan"), "map.xls",
                settings("Merged Cell", "Row", false, false), 1);
        assertFalse(xls.exists());
        // The .xls path plus "x" is map.xlsx.
        try (Workbook wb = WorkbookFactory.create(new File(xls.getPath() + "x"))) {
            assertTrue(wb instanceof XSSFWorkbook);
            assertEquals(MERGED_ROW, read(wb));
            // The title cell A1 must be bold, 14 point and solidly filled.
            CellStyle title = wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
            Font font = wb.getFontAt(title.getFontIndex());
            assertTrue(font.getBold() && font.getFontHeightInPoints() == 14
                    && title.getFillPattern() == FillPatternType.SOLID_FOREGROUND);
        }
        // the 97-2003 filter chosen for that ".xlsx" name turns it back into ".xls"
        export(new ExcelExportWizard(), map("Plan"), "map.xlsx", settings("Merged Cell", "Row", false, false), 0);
        // xls still points at map.xls, which only the second export, under filter 0, can have
        // written.
        try (Workbook wb = WorkbookFactory.create(xls)) {
            assertTrue(wb instanceof HSSFWorkbook);
        }
    }

    @Test
    void excel2007WizardWritesXlsx() throws Exception {
        // Pivot with the root in a column: the root becomes Level 1, every leaf row repeats its
        // ancestors, there is no title row and nothing is merged.
        File file = export(new Excel2007ExportWizard(), map("Plan"), "map.xlsx",
                settings("Pivot", "Column", false, false), -1);
        assertEquals("Level 1|Level 2|Level 3\nPlan|A|A1\nPlan|A|A2{x, y}\nPlan|B\n[]\n--\n"
                + "Level 1|Level 2|Level 3\nTwo|C|C1\nTwo|C|C2\n[]\n--\n", read(file));
    }

    @Test
    void csvWizardWritesTheFirstSheetInUtf8() throws Exception {
        // A non-ASCII root title checks that the file is written in UTF-8.
        ISheet sheet = map("Zürich Plan");
        // A comma and quotes in B's title must come out as one quoted field with doubled quotes.
        sheet.getRootTopic().getChildren(ITopic.ATTACHED).get(1).setTitleText("B, \"b\"");
        File file = export(new CSVExportWizard(), sheet, "map.txt", settings("Outline", "Row", false, false), -1);
        // Only the first sheet is written, ".csv" is appended to the .txt name, and lines end in
        // CRLF; each row is padded to the two level columns, and labels are left out.
        assertEquals("Zürich Plan,\r\nLevel 1,Level 2\r\nA,\r\n,A1\r\n,A2\r\n\"B, \"\"b\"\"\",\r\n",
                Files.readString(new File(file.getPath() + ".csv").toPath(), StandardCharsets.UTF_8));
    }

    @Test
    void odsWizardWritesOds() throws Exception {
        File file = export(new ODSExportWizard(), map("Plan"), "map.ods", settings("Merged Cell", "Column", false, false),
                -1);
        // A fixed 4 by 3 grid is read per sheet; a note replaces the cell's value in braces, and a
        // row span above 1 is appended as ^n.
        SpreadsheetDocument doc = SpreadsheetDocument.loadDocument(file);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < doc.getSheetCount(); i++) {
            Table t = doc.getSheetByIndex(i);
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 3; c++) {
                    org.odftoolkit.simple.table.Cell cell = t.getCellByPosition(c, r);
                    sb.append(cell.getNoteText() == null ? cell.getStringValue() : "{" + cell.getNoteText() + "}")
                            .append(cell.getRowSpannedNumber() > 1 ? "^" + cell.getRowSpannedNumber() : "").append('|');
                }
                sb.append('\n');
            }
        }
        doc.close();
        // Merged Cell with the root in a column: Plan spans its three leaf rows and A its two,
        // while Two and C each span two; A2 shows only its note, and Two's empty fourth row prints
        // as bare separators.
        assertEquals("Level 1|Level 2|Level 3|\nPlan^3|A^2|A1|\n||{x, y}|\n|B||\n"
                + "Level 1|Level 2|Level 3|\nTwo^2|C^2|C1|\n||C2|\n|||\n", sb.toString());
    }

    /**
     * Shortcut for an Excel 2007 export to map.xlsx with the given page choices.
     */
    File xlsx(ISheet sheet, String layout, String position, boolean tasks, boolean floating) throws Exception {
        return export(new Excel2007ExportWizard(), sheet, "map.xlsx", settings(layout, position, tasks, floating), -1);
    }

    /** The layouts the wizard tests above leave out; the second sheet's rows start right below its header. */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "Pivot;Row;Plan/Level 1|Level 2/A|A1/A|A2{x, y}/B/[A1:B1];Two/Level 1|Level 2/C|C1/C|C2/[A1:B1]",
            "Outline;Row;Plan/Level 1|Level 2/A/|A1/|A2{x, y}/B/[A1:B1];Two/Level 1|Level 2/C/|C1/|C2/[A1:B1]",
            "Outline;Column;Level 1|Level 2|Level 3/Plan/|A/||A1/||A2{x, y}/|B/[];Level 1|Level 2|Level 3/Two/|C/||C1/||C2/[]" })
    void layoutsPlaceTopicsOnEverySheet(String layout, String position, String first, String second) throws Exception {
        // The parameters use '/' for line breaks, and each sheet's block is closed by the "--"
        // line that read writes.
        assertEquals((first + "/--/" + second + "/--/").replace('/', '\n'),
                read(xlsx(map("Plan"), layout, position, false, false)));
    }

    /** Task columns after the level columns, the marker header on row 0, each task on its topic's row. */
    @Test
    void taskInfoFillsTheSevenColumnsAndTheMarkerColumn() throws Exception {
        // B gets a person, dates, a milestone flag and three markers; A1 gets a stored progress
        // and A2 a progress marker.
        ISheet sheet = map("Plan");
        List<ITopic> level1 = sheet.getRootTopic().getChildren(ITopic.ATTACHED);
        ITopic b = level1.get(1);
        TaskInfoUtils.setContent(b, "assigned-to", "Ann");
        TaskInfoUtils.setContent(b, "start-date", "2024-01-01");
        TaskInfoUtils.setContent(b, "end-date", "2024-01-05");
        TaskInfoUtils.setContent(b, "check-point", "true");
        // priority-2 fills the Priority column as "Priority 2", while flag-red and smiley-smile
        // land in the Marker column as "Flag(Red),Smile".
        b.addMarker("priority-2");
        b.addMarker("flag-red");
        b.addMarker("smiley-smile");
        TaskInfoUtils.setContent(level1.get(0).getChildren(ITopic.ATTACHED).get(0), "progress", "40");
        // The task-quarter marker shows as 25% progress, next to A1's stored 40%.
        level1.get(0).getChildren(ITopic.ATTACHED).get(1).addMarker("task-quarter");
        String header = "Level 1|Level 2|Level 3|Assigned to|Priority|Start date|Duration|End date|Progress|Milestone";
        // Duration counts both end days, so 2024-01-01 to 2024-01-05 is "5 days", and the
        // milestone prints as *; sheet Two, which has no markers, gets a header without the Marker
        // column.
        assertEquals(header + "|Marker\nPlan\n|A\n||A1||||||40%\n||A2{x, y}||||||25%\n"
                + "|B||Ann|Priority 2|2024-01-01|5 days|2024-01-05||*|Flag(Red),Smile\n[]\n--\n"
                + header + "\nTwo\n|C\n||C1\n||C2\n[]\n--\n", read(xlsx(sheet, "Outline", "Column", true, false)));
    }

    /** In both positions the marker header stands on the task header row, right after the last task header. */
    @ParameterizedTest
    @CsvSource({ "Row", "Column" })
    void markerHeaderStandsOnTheTaskHeaderRow(String position) throws Exception {
        ISheet sheet = map("Plan");
        // A single marker on B is enough to bring in the Marker header.
        sheet.getRootTopic().getChildren(ITopic.ATTACHED).get(1).addMarker("flag-red");
        String text = read(xlsx(sheet, "Pivot", position, true, false));
        // Keeps only the first worksheet, cut before its "--" line.
        text = text.substring(0, text.indexOf("--\n"));
        assertTrue(text.contains("|Milestone|Marker\n"), text);
        // Each line holding the task headers must also hold Marker, and no other line may.
        for (String line : text.split("\n"))
            assertEquals(line.contains("Assigned to"), line.contains("Marker"), text);
    }

    /** With task info the row count restarts at the task header on every sheet. */
    @ParameterizedTest
    @CsvSource({ "Pivot,Column,Level 1|Level 2|Level 3/Two|C|C1/Two|C|C2", "Outline,Row,Two/Level 1|Level 2/C/|C1/|C2",
            "Merged Cell,Row,Two/Level 1|Level 2/C|C1/|C2" })
    void taskInfoKeepsTheRowsOfLaterSheets(String layout, String position, String second) throws Exception {
        String text = read(xlsx(map("Plan"), layout, position, true, false));
        // Keeps the second worksheet and strips each line from "|Assigned to" to its end, since .*
        // stops at a line break; only the level headers are left, and the "[" of the merged list
        // must follow right after C2's row.
        String sheet = text.substring(text.indexOf("--\n") + 3).replaceAll("\\|Assigned to.*", "");
        assertTrue(sheet.startsWith(second.replace('/', '\n') + "\n["), sheet);
    }

    @Test
    void floatingTopicsAddTheirRows() throws Exception {
        ISheet sheet = map("Plan");
        // F is a floating topic with child F1 on the first sheet.
        topic(topic(sheet.getRootTopic(), "F", ITopic.DETACHED), "F1");
        // The floating rows come right after B; F has only one child, so no merged area is added.
        assertTrue(read(xlsx(sheet, "Merged Cell", "Row", false, true))
                .startsWith("Plan\nLevel 1|Level 2\nA|A1\n|A2{x, y}\nB\nF|F1\n[A1:B1, A3:A4]\n--\n"));
    }

    /** Floating topics included, none on the first sheet: the second sheet's outline rows follow its header. */
    @ParameterizedTest
    @CsvSource({ "Row,false,Two/Level 1|Level 2/C/|C1/|C2/Z/|Z1/[A1:B1]",
            "Column,true,Level 1|Level 2|Level 3/Two/|C/||C1/||C2/|Z/||Z1/[]" })
    void floatingTopicsOnALaterSheetFollowItsHeader(String position, boolean tasks, String second) throws Exception {
        ISheet sheet = map("Plan");
        // Z with child Z1 floats on the second sheet only.
        topic(topic(sheet.getOwnedWorkbook().getSheets().get(1).getRootTopic(), "Z", ITopic.DETACHED), "Z1");
        String text = read(xlsx(sheet, "Outline", position, tasks, true));
        // Compares the whole second worksheet, with task headers stripped as in the test above.
        assertEquals(second.replace('/', '\n') + "\n--\n",
                text.substring(text.indexOf("--\n") + 3).replaceAll("\\|Assigned to.*", ""));
    }

    /** First sheet "Plan": A > A1 and floating F > F1; second sheet "Two": C > C1 > C1a, C2; either alone or both. */
    static ISheet floatingMap(boolean first, boolean second) {
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        ISheet sheet = wb.getPrimarySheet();
        // With first false, the primary sheet itself becomes "Two", so exporting it alone gives
        // what the two-sheet export should hold in its second half.
        if (first) {
            sheet.getRootTopic().setTitleText("Plan");
            topic(topic(sheet.getRootTopic(), "A"), "A1");
            topic(topic(sheet.getRootTopic(), "F", ITopic.DETACHED), "F1");
            // Plan alone, with its floating topic.
            if (!second)
                return sheet;
            // Both sheets: Two is added as the second sheet.
            sheet = wb.createSheet();
            wb.addSheet(sheet);
        }
        sheet.getRootTopic().setTitleText("Two");
        ITopic c = topic(sheet.getRootTopic(), "C");
        topic(topic(c, "C1"), "C1a");
        topic(c, "C2");
        return wb.getPrimarySheet();
    }

    /** Floating topics on the first sheet: every worksheet holds what its sheet gives when exported alone. */
    @ParameterizedTest
    @CsvSource({ "Pivot,Row", "Pivot,Column", "Outline,Row", "Outline,Column", "Merged Cell,Row",
            "Merged Cell,Column" })
    void laterSheetsHoldWhatTheyHoldAlone(String layout, String position) throws Exception {
        // Each layout and position runs with task info off and then on, floating topics included
        // both times.
        for (boolean tasks : new boolean[] { false, true }) {
            DialogSettings s = settings(layout, position, tasks, true);
            // Separate file names keep the three exports apart; the expected text is the two
            // single-sheet reads joined, since read ends each sheet with its own "--" line.
            String alone = read(export(new Excel2007ExportWizard(), floatingMap(true, false), "1.xlsx", s, -1))
                    + read(export(new Excel2007ExportWizard(), floatingMap(false, true), "2.xlsx", s, -1));
            assertEquals(alone, read(export(new Excel2007ExportWizard(), floatingMap(true, true), "12.xlsx", s, -1)),
                    "task info " + tasks);
        }
    }

    @Test
    void wizardsTakeTheirOwnExtensionsInAnyCaseAndSuggestThem() {
        ISheet sheet = map("Plan");
        ExcelExportWizard excel = new ExcelExportWizard();
        Excel2007ExportWizard excel2007 = new Excel2007ExportWizard();
        CSVExportWizard csv = new CSVExportWizard();
        ODSExportWizard ods = new ODSExportWizard();
        // Extension checks ignore case, and the Excel wizard accepts .xlsx as well as .xls.
        assertTrue(excel.isExtensionCompatible("m.XLS", ".XLS") && excel.isExtensionCompatible("m.Xlsx", ".Xlsx"));
        assertTrue(excel2007.isExtensionCompatible("m.XLSX", ".XLSX") && csv.isExtensionCompatible("m.CSV", ".CSV")
                && ods.isExtensionCompatible("m.Ods", ".Ods"));
        // Each wizard rejects another wizard's extension.
        assertFalse(excel.isExtensionCompatible("m.csv", ".csv") || excel2007.isExtensionCompatible("m.xls", ".xls")
                || csv.isExtensionCompatible("m.xlsx", ".xlsx") || ods.isExtensionCompatible("m.xls", ".xls"));
        excel.setSourceMindMap(new MindMap(sheet));
        excel2007.setSourceMindMap(new MindMap(sheet));
        csv.setSourceMindMap(new MindMap(sheet));
        ods.setSourceMindMap(new MindMap(sheet));
        // Each suggested name joins the root title with that wizard's default extension.
        assertEquals("Plan.xls Plan.xlsx Plan.csv Plan.ods", excel.getSuggestedFileName() + " "
                + excel2007.getSuggestedFileName() + " " + csv.getSuggestedFileName() + " " + ods.getSuggestedFileName());
    }
}
