// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only. Saving hands the work to Apache POI (.xls, .xlsx), simple-odf (.ods) and
// plain UTF-8 text (.csv).
package com.aspose.cells;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder.BorderSide;
import org.odftoolkit.simple.SpreadsheetDocument;
import org.odftoolkit.simple.style.Border;
import org.odftoolkit.simple.style.StyleTypeDefinitions.CellBordersType;
import org.odftoolkit.simple.style.StyleTypeDefinitions.FontStyle;
import org.odftoolkit.simple.style.StyleTypeDefinitions.HorizontalAlignmentType;
import org.odftoolkit.simple.style.StyleTypeDefinitions.SupportedLinearMeasure;
import org.odftoolkit.simple.style.StyleTypeDefinitions.VerticalAlignmentType;
import org.odftoolkit.simple.table.Table;

/** Starts with one worksheet. Save formats: 1 CSV (first worksheet), 5 .xls, 6 .xlsx, 14 .ods. */
public class Workbook {

    private final WorksheetCollection worksheets = new WorksheetCollection();
    private final WorkbookSettings settings = new WorkbookSettings();

    public Workbook() {
        worksheets.add();
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    public WorkbookSettings getSettings() {
        return settings;
    }

    public void save(String path, int format) throws Exception {
        switch (format) {
        case 1 -> saveCsv(path);
        case 5 -> saveExcel(new HSSFWorkbook(), path);
        case 6 -> saveExcel(new XSSFWorkbook(), path);
        case 14 -> saveOds(path);
        default -> throw new IllegalArgumentException("Unknown save format: " + format);
        }
    }

    private static boolean isArea(CellArea a) {
        return a.EndRow > a.StartRow || a.EndColumn > a.StartColumn;
    }

    private void saveCsv(String path) throws IOException {
        TreeMap<Integer, TreeMap<Integer, Cell>> rows = worksheets.get(0).getCells().rows;
        int width = 0;
        for (TreeMap<Integer, Cell> cols : rows.values()) {
            width = Math.max(width, cols.lastKey() + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int r = 0; !rows.isEmpty() && r <= rows.lastKey(); r++) {
            TreeMap<Integer, Cell> cols = rows.getOrDefault(r, new TreeMap<>());
            for (int c = 0; c < width; c++) {
                Object value = cols.containsKey(c) ? cols.get(c).getValue() : null;
                String text = value == null ? "" : value.toString();
                if (text.matches("(?s).*[,\"\r\n].*")) {
                    text = '"' + text.replace("\"", "\"\"") + '"';
                }
                sb.append(c > 0 ? "," : "").append(text);
            }
            sb.append("\r\n");
        }
        Files.writeString(Path.of(path), sb, settings.encoding.charset);
    }

    private void saveExcel(org.apache.poi.ss.usermodel.Workbook out, String path) throws IOException {
        Map<String, CellStyle> styles = new HashMap<>();
        CreationHelper helper = out.getCreationHelper();
        for (Worksheet ws : worksheets.list) {
            Sheet sheet = out.createSheet(ws.name);
            ws.getCells().rows.forEach((r, cols) -> cols.forEach((c, cell) -> {
                org.apache.poi.ss.usermodel.Cell pc = CellUtil.getCell(CellUtil.getRow(r, sheet), c);
                if (cell.getValue() != null) {
                    // Every value, numbers and dates included, is written as a text cell in this
                    // stub, unlike Aspose.Cells, which saves numeric values as numbers.
                    pc.setCellValue(cell.getValue().toString());
                }
                if (cell.style() != null) {
                    pc.setCellStyle(styles.computeIfAbsent(cell.style().key(), k -> poiStyle(out, cell.style())));
                }
            }));
            for (CellArea a : ws.getCells().getMergedCells()) {
                if (isArea(a)) {
                    sheet.addMergedRegion(new CellRangeAddress(a.StartRow, a.EndRow, a.StartColumn, a.EndColumn));
                }
            }
            Drawing<?> drawing = sheet.createDrawingPatriarch();
            for (Comment cm : ws.getComments().list) {
                ClientAnchor anchor = helper.createClientAnchor();
                anchor.setCol1(cm.column + 1);
                anchor.setCol2(cm.column + 4);
                anchor.setRow1(cm.row);
                anchor.setRow2(cm.row + 3);
                org.apache.poi.ss.usermodel.Comment note = drawing.createCellComment(anchor);
                note.setString(helper.createRichTextString(cm.note));
                CellUtil.getCell(CellUtil.getRow(cm.row, sheet), cm.column).setCellComment(note);
            }
            // Columns and rows are fitted here, at save time and from a character count, in this
            // stub, whereas Aspose.Cells fits them when autoFitColumn or autoFitRow is called,
            // measuring the rendered text of the cells as they are then.
            for (int c : ws.fitColumns) {
                sheet.setColumnWidth(c, ws.fittedWidth(c) * 256);
            }
            for (int r : ws.fitRows) {
                CellUtil.getRow(r, sheet).setHeightInPoints(ws.fittedHeight(r));
            }
        }
        try (out; OutputStream os = new FileOutputStream(path)) {
            out.write(os);
        }
    }

    private static CellStyle poiStyle(org.apache.poi.ss.usermodel.Workbook out, Style s) {
        CellStyle cs = out.createCellStyle();
        org.apache.poi.ss.usermodel.Font font = out.createFont();
        font.setFontName(s.font.name);
        font.setFontHeightInPoints((short) s.font.size);
        font.setBold(s.font.bold);
        cs.setFont(font);
        // Horizontal values other than 1 and 7 all fall back to GENERAL in this stub, so right
        // alignment, for one, is lost, where Aspose.Cells keeps each alignment it was given.
        cs.setAlignment(s.horizontal == 1 ? HorizontalAlignment.CENTER
                : s.horizontal == 7 ? HorizontalAlignment.LEFT : HorizontalAlignment.GENERAL);
        cs.setVerticalAlignment(s.vertical == 1 ? VerticalAlignment.CENTER : VerticalAlignment.BOTTOM);
        if (s.fill() != null) {
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            paint(out, cs, 0, s.fill());
        }
        s.borders.forEach((side, colour) -> {
            switch (side) {
            case 1 -> cs.setBorderLeft(BorderStyle.THIN);
            case 2 -> cs.setBorderRight(BorderStyle.THIN);
            case 4 -> cs.setBorderTop(BorderStyle.THIN);
            default -> cs.setBorderBottom(BorderStyle.THIN);
            }
            paint(out, cs, side, colour);
        });
        return cs;
    }

    /** Side 0 is the fill; .xlsx takes the exact colour, .xls the nearest one of its palette. */
    private static void paint(org.apache.poi.ss.usermodel.Workbook out, CellStyle cs, int side, Color c) {
        if (out instanceof XSSFWorkbook) {
            XSSFColor x = new XSSFColor(new byte[] { (byte) c.r, (byte) c.g, (byte) c.b }, null);
            if (side == 0) {
                ((XSSFCellStyle) cs).setFillForegroundColor(x);
            } else {
                ((XSSFCellStyle) cs).setBorderColor(side == 1 ? BorderSide.LEFT : side == 2 ? BorderSide.RIGHT
                        : side == 4 ? BorderSide.TOP : BorderSide.BOTTOM, x);
            }
            return;
        }
        short i = ((HSSFWorkbook) out).getCustomPalette().findSimilarColor(c.r, c.g, c.b).getIndex();
        switch (side) {
        case 0 -> cs.setFillForegroundColor(i);
        case 1 -> cs.setLeftBorderColor(i);
        case 2 -> cs.setRightBorderColor(i);
        case 4 -> cs.setTopBorderColor(i);
        default -> cs.setBottomBorderColor(i);
        }
    }

    private void saveOds(String path) throws Exception {
        SpreadsheetDocument doc = SpreadsheetDocument.newSpreadsheetDocument();
        for (int i = 0; i < worksheets.list.size(); i++) {
            Worksheet ws = worksheets.list.get(i);
            Table table = i == 0 ? doc.getSheetByIndex(0) : doc.appendSheet(ws.name);
            table.setTableName(ws.name);
            ws.getCells().rows.forEach((r, cols) -> cols.forEach((c, cell) -> {
                org.odftoolkit.simple.table.Cell oc = table.getCellByPosition(c, r);
                if (cell.getValue() != null) {
                    // As in saveExcel, each value becomes a string cell here, where Aspose.Cells
                    // would keep numeric values numeric.
                    oc.setStringValue(cell.getValue().toString());
                }
                Style s = cell.style();
                if (s == null) {
                    return;
                }
                oc.setFont(new org.odftoolkit.simple.style.Font(s.font.name,
                        s.font.bold ? FontStyle.BOLD : FontStyle.REGULAR, s.font.size));
                if (s.horizontal == 1 || s.horizontal == 7) {
                    oc.setHorizontalAlignment(s.horizontal == 1 ? HorizontalAlignmentType.CENTER
                            : HorizontalAlignmentType.LEFT);
                }
                if (s.vertical == 1) {
                    oc.setVerticalAlignment(VerticalAlignmentType.MIDDLE);
                }
                if (s.fill() != null) {
                    oc.setCellBackgroundColor(odf(s.fill()));
                }
                s.borders.forEach((side, colour) -> oc.setBorders(side == 1 ? CellBordersType.LEFT
                        : side == 2 ? CellBordersType.RIGHT : side == 4 ? CellBordersType.TOP
                                : CellBordersType.BOTTOM,
                        new Border(odf(colour), 0.5, SupportedLinearMeasure.PT)));
            }));
            for (Comment cm : ws.getComments().list) {
                table.getCellByPosition(cm.column, cm.row).setNoteText(cm.note);
            }
            for (CellArea a : ws.getCells().getMergedCells()) {
                if (isArea(a)) {
                    table.getCellRangeByPosition(a.StartColumn, a.StartRow, a.EndColumn, a.EndRow).merge();
                }
            }
            for (int c : ws.fitColumns) {
                table.getColumnByIndex(c).setWidth(ws.fittedWidth(c) * 2.0);
            }
            for (int r : ws.fitRows) {
                table.getRowByIndex(r).setHeight(ws.fittedHeight(r) * 0.3528, false);
            }
        }
        doc.save(path);
    }

    private static org.odftoolkit.odfdom.type.Color odf(Color c) {
        return new org.odftoolkit.odfdom.type.Color(c.r, c.g, c.b);
    }
}
