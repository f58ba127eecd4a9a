/*
 * Exports every sheet of a mind map workbook into one spreadsheet, one worksheet per sheet, in a
 * merged-cell, pivot or outline layout chosen by an export option, optionally with task columns.
 * init queues parts per sheet in a fixed order: a title part for each topic in depth-first order
 * (root, attached children, then floating children when enabled), then one header part, then a
 * task info part when task info is on. Each Excel part that reaches write is written into the
 * workbook built in start, and end saves it. The parts work together only through the static
 * counters rowIndex, columnIndex and columnMaxIndex. Title parts advance rows and record the
 * deepest level column; the header part reads that maximum to place level and task headers and
 * sets the column where task data begins; task parts then fill rows in the same topic order. So a
 * sheet's header part must run after all its title parts and before its task part.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.Color;
import com.aspose.cells.Comment;
import com.aspose.cells.CommentCollection;
import com.aspose.cells.Encoding;
import com.aspose.cells.Font;
import com.aspose.cells.License;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.internal.taskinfo.DateInfo;
import org.fenbevo.ui.internal.taskinfo.DurationInfo;
import org.fenbevo.ui.internal.taskinfo.TaskInfoUtils;
import org.fenbevo.ui.internal.taskinfo.TaskMessages;
import org.fenbevo.ui.util.MindMapUtils;
import org.fenbevo.ui.wizards.ExportPart;
import org.fenbevo.ui.wizards.ExportUtils;
import org.fenbevo.ui.wizards.Exporter;
import org.fenbevo.ui.wizards.IExportPart;

public class ExcelExporter extends Exporter {

    /**
     * Values meant for the version argument, which end passes unchanged to Workbook.save.
     */
    public static final int EXCEL_97_2003 = 5;

    public static final int EXCEL_2007 = 6;

    public static final int CSV = 1;

    public static final int ODS = 14;

    /**
     * Task column headers, in the order writeContents writes its columns; values().length is the
     * width of the task block that is added to and taken from columnMaxIndex.
     */
    private enum TaskInfoTag {

        ASSIGNED_TO(TaskMessages.AssignedTo_label),
        PRIORITY(TaskMessages.Priority_label),
        START(TaskMessages.StartDate_label),
        DURATION(TaskMessages.Duration_label),
        END(TaskMessages.EndDate_label),
        PROGRESS(TaskMessages.Progress_label),
        CHECK_POINT(TaskMessages.CheckPoint_label);

        private String value;

        private TaskInfoTag(String value) {
            this.value = value;
        }

        /**
         * Drops everything from the last colon on, so a label "Priority:" gives "Priority"; a
         * label with no colon, or whose only colon is at index 0, is returned whole.
         */
        public String getValue() {
            int endIndex = value.lastIndexOf(":");
            if (endIndex > 0) {
                return value.substring(0, endIndex);
            }
            return value;
        }
    }

    /**
     * Base for all parts: holds the workbook handed in by write and resolves the worksheet for its
     * sheet index. It offers cell writing with the shared style, merging, and row counts of
     * earlier mind map sheets that the layouts use to rebase the static rowIndex.
     */
    private static abstract class ExcelExportPart extends ExportPart {

        protected Workbook workbook;

        protected Worksheet sheet;

        protected int sheetIndex;

        public ExcelExportPart(ExcelExporter exporter, Object element,
                int sheetIndex) {
            super(exporter, element);
            this.sheetIndex = sheetIndex;
        }

        /**
         * The workbook must be set before the abstract write runs, since every cell lookup goes
         * through getWorksheet.
         */
        public void write(Workbook workbook) {
            this.workbook = workbook;
            write();
        }

        protected abstract void write();

        /**
         * Uses the cached worksheet when one is set, else the workbook's worksheet at sheetIndex,
         * so each part writes to the worksheet matching its mind map sheet; start must have
         * created a worksheet for that index.
         */
        protected Worksheet getWorksheet() {
            if (null != sheet)
                return sheet;
            return workbook.getWorksheets().get(sheetIndex);
        }

        protected Cell getCell(int rowIndex, int colIndex) {
            return getCells().get(rowIndex, colIndex);
        }

        protected Cells getCells() {
            return getWorksheet().getCells();
        }

        /**
         * Merges a block that starts at firstCell and is totalRows high and totalCols wide;
         * mergedCell(c, 2, 1) joins c with the cell below it.
         */
        protected void mergedCell(Cell firstCell, int totalRows,
                int totalCols) {
            getCells().merge(firstCell.getRow(), firstCell.getColumn(),
                    totalRows, totalCols);
        }

        /**
         * Scans all merged areas of the worksheet for the one whose bottom-right corner is this
         * cell; returns null when the cell ends no merged area, even if it lies inside one.
         */
        protected CellArea getCellArea(Cell cell) {
            Iterator<CellArea> it = getWorksheet().getCells().getMergedCells()
                    .iterator();
            CellArea area;
            while (it.hasNext()) {
                area = it.next();
                if (area.EndRow == cell.getRow()
                        && area.EndColumn == cell.getColumn())
                    return area;
            }
            return null;
        }

        /**
         * Writes a plain string and applies the default style (level 1); with a null value the
         * cell keeps whatever it held but is still styled and auto-fitted.
         */
        protected Cell setCellValue(int rowIndex, int colIndex, String value) {
            Cell cell = getCell(rowIndex, colIndex);

            // On Linux every CRLF, LF or CR becomes one space, so a two-line value is written on
            // one line; on other systems line breaks stay in the cell.
            if ("linux".equals(Platform.getOS()) && value != null) {
                value = value.replaceAll("\\r\\n|\\n|\\r", " ");
            }

            if (value != null) {
                cell.setValue(value);
            }
            setCellStyle(cell);
            return cell;
        }

        protected void setCellStyle(Cell cell) {
            int defaultStyle = 1;

            setCellStyle(cell, defaultStyle);
        }

        /**
         * @param cell
         * @param styleLevel
         *            0 - top title; -1 - header; any other value - default
         */
        protected void setCellStyle(Cell cell, int styleLevel) {
            // Starts from the cell's current style, so settings from an earlier call survive, as
            // when a header cell first gets the default style and then the header style.
            Style style = cell.getStyle();
            style.setVerticalAlignment(1);
            style.setHorizontalAlignment(7);

            setFontStyle(style, styleLevel);

            cell.setStyle(style);

            // Auto-fit runs after the style is set, so width and height are measured with the
            // final font.
            setAutoFitCell(cell);
        }

        protected void setAutoFitCell(Cell cell) {
            // Auto-fit failures are printed and ignored so that one cell does not stop the export.
            try {
                getWorksheet().autoFitColumn(cell.getColumn());
                getWorksheet().autoFitRow(cell.getRow());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * @param style
         *            :if title,style header;if not,style content
         * 
         */
        private void setFontStyle(Style style, int styleLevel) {
            // Every level gets Calibri 12. Level 0 (the merged title) also gets its own horizontal
            // alignment, fill pattern 1 in the light color, size 14 and bold. Level -1 (headers)
            // gets the fill, borders and bold at size 12. Any other level keeps only the font.
            Font font = style.getFont();
            font.setName("Calibri");
            font.setSize(12);
            if (styleLevel == 0) {
                style.setHorizontalAlignment(1);
                style.setForegroundColor(Color.fromArgb(218, 238, 243));
                style.setPattern(1);
                font.setSize(14);
                font.setBold(true);
            } else if (styleLevel == -1) {
                //header style, shaded, bordered and bold
                style.setForegroundColor(Color.fromArgb(218, 238, 243));
                style.setPattern(1);
                setTitleBorder(style);
                font.setBold(true);
            }
        }

        /**
         * Sets four border sides, each named by its library border code, to line style 1 in black.
         */
        private void setTitleBorder(Style style) {
            style.setBorder(8, 1, Color.fromArgb(0, 0, 0));
            style.setBorder(1, 1, Color.fromArgb(0, 0, 0));
            style.setBorder(2, 1, Color.fromArgb(0, 0, 0));
            style.setBorder(4, 1, Color.fromArgb(0, 0, 0));
        }

        /**
         * Reads the central topic position option: "Row" makes the root a title in row 0 with
         * level headers in row 1, "Column" puts the root into the level columns with headers in
         * row 0; a missing or unknown value counts as Row.
         */
        protected boolean isCentralTopicAsTitle() {
            String position = getExporter().getString(
                    MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE, null);
            if (position != null) {
                if (position.equals(
                        ExcelExportPageBase.CentralTopicPosition.Row.name())) {
                    return true;
                } else if (position.equals(
                        ExcelExportPageBase.CentralTopicPosition.Column.name())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Sums getTopicRows over sheets 1 to sheetIndex, each of which measures the sheet before
         * it, so the result covers every earlier mind map sheet; layouts subtract it from the
         * static rowIndex, which keeps growing across sheets, to restart rows on the new
         * worksheet.
         */
        protected int getAllBeforeRows(int sheetIndex, boolean isOutline) {
            int size = 0;
            for (int i = 1; i <= sheetIndex; i++) {
                size += getTopicRows(i, isOutline);
            }
            return size;
        }

        /**
         * Covers only the previous sheet; used with task info, because the header part then resets
         * rowIndex for each sheet and only the rows the previous task part added remain to be
         * removed.
         */
        protected int getBeforeTopicRows(int sheetIndex, boolean isOutline) {
            return getTopicRows(sheetIndex, isOutline);
        }

        /**
         * Counts rows used by mind map sheet sheetIndex - 1 (zero for index 0): its attached
         * topics minus the root, and in the one-row-per-leaf layouts (isOutline false) minus
         * topics with children. Example without floating topics: a root with three leaf children
         * gives 4 - 1 = 3, and in non-outline mode 3 - 1 = 2; the pivot layout then subtracts one
         * more per sheet, which makes the three leaf rows. With floating topics on, their count is
         * added and, outside outline, those with children are taken off and one is added back.
         */
        private int getTopicRows(int sheetIndex, boolean isOutline) {
            int size = 0;
            if (sheetIndex > 0) {
                ISheet sheet = getExporter().getSheet()
                        .getOwnedWorkbook().getSheets().get(sheetIndex - 1);
                List<ITopic> topicsWithAttached = getAllTopics(sheet, false,
                        false, false);
                size += topicsWithAttached.size() - 1;
                if (!isOutline) {
                    size -= getWithChildren(topicsWithAttached);
                }

                if (getExporter().getBoolean("includeFloatingTopics")) { //$NON-NLS-1$
                    List<ITopic> allFloatingTopic = MindMapUtils
                            .getAllFloatingTopics(sheet);
                    size += allFloatingTopic.size();
                    if (!isOutline) {
                        size = size - getWithChildren(allFloatingTopic) + 1;
                    }
                }
            }
            return size;
        }

        /**
         * Counts topics whose getAllChildren list is not empty, that is, topics that do not end a
         * row in the merged and pivot layouts.
         */
        private int getWithChildren(List<ITopic> topics) {
            int size = 0;
            for (ITopic topic : topics) {
                if (!topic.getAllChildren().isEmpty()) {
                    size++;
                }
            }
            return size;
        }

        /**
         * Sums the detached children of the roots of sheets 0 to sheetIndex - 1.
         */
        protected int getAllBeforeDetachedRows() {
            int size = 0;
            for (int i = 0; i < sheetIndex; i++) {
                size += getDetachedSize(i);
            }
            return size;
        }

        /**
         * Same count for the previous sheet only; the first sheet has none before it and gets 0.
         */
        protected int getBeforeDetachedRows() {
            if (sheetIndex > 0) {
                return getDetachedSize(sheetIndex - 1);
            }
            return 0;
        }

        /**
         * Number of detached children directly under sheet i's root, or 0 when the list yields no
         * sheet object.
         */
        private int getDetachedSize(int i) {
            int size = 0;
            ISheet sheet = getExporter().getSheet().getOwnedWorkbook()
                    .getSheets().get(i);
            if (sheet != null) {
                size += sheet.getRootTopic()
                        .getChildren(ITopic.DETACHED).size();
            }
            return size;
        }

        /**
         * Tells whether the previous mind map sheet has floating topics besides its root; the root
         * is removed from the list before the check. Needs sheetIndex of at least 1.
         */
        protected boolean hasFloatingTopic() {
            ISheet sheet = getExporter().getSheet().getOwnedWorkbook()
                    .getSheets().get(sheetIndex - 1);
            List<ITopic> allFloatingTopic = MindMapUtils
                    .getAllFloatingTopics(sheet);
            if (allFloatingTopic == null || allFloatingTopic.isEmpty()) {
                return false;
            } else if (allFloatingTopic != null && !allFloatingTopic.isEmpty()) {
                allFloatingTopic.remove(sheet.getRootTopic());
                return !allFloatingTopic.isEmpty();
            }
            return false;
        }

    }

    /**
     * Writes one topic's title cell; subclasses place it per layout. Level 0 is given only to a
     * sheet's root, so it marks the start of a new sheet and is where the shared counters are
     * reset.
     */
    private static abstract class TitlePart extends ExcelExportPart {

        protected ITopic topic;

        protected int level;

        public TitlePart(ExcelExporter exporter, ITopic topic, int level,
                int sheetIndex) {
            super(exporter, topic, sheetIndex);
            this.topic = topic;
            this.level = level;
        }

        private boolean hasChildren() {
            if (topic.getAllChildren().size() != 0) {
                return true;
            }
            return false;
        }

        /**
         * A topic with no children closes a row in the merged and pivot layouts.
         */
        protected boolean isEnding() {
            return !hasChildren();
        }

        protected boolean hasParent() {
            if (topic.getParent() != null) {
                return true;
            }
            return false;
        }

        /**
         * Depth of the topic as its index in the root-to-topic path, so the root is 0 and its
         * children are 1.
         */
        protected int getTopicLevel() {
            List<ITopic> topics = topic.getPath().toTopicList();
            return topics.indexOf(topic);
        }

        /**
         * Keeps columnMaxIndex at the largest leaf column seen on the current sheet; the header
         * part later turns it into level headers.
         */
        protected void setTopicMaxLevel(int colIndex) {
            if (columnMaxIndex < colIndex) {
                columnMaxIndex = colIndex;
            }
        }

        /**
         * Writes the numbered title, restyles it by depth and attaches labels as a cell note.
         * Example: numbering "1.2", title "Plan" and labels a and b give the text "1.2 Plan" and
         * the note "a, b".
         */
        protected Cell setCellValue(int row, int column, ITopic topic) {
            if (topic == null) {
                return setCellValue(row, column, ""); //$NON-NLS-1$
            }
            // Line breaks in titles become two spaces on every platform, before the Linux-only
            // replacement in the string overload runs.
            String title = topic.getTitleText().replaceAll("\r\n|\r|\n", "  "); //$NON-NLS-1$ //$NON-NLS-2$
            String numbering = ExportUtils.getNumberingText(topic,
                    getExporter().getCentralTopic());
            if (numbering != null) {
                title = new StringBuilder(numbering).append(" ").append(title) //$NON-NLS-1$
                        .toString();
            }
            Cell cell = setCellValue(row, column, title);

            // The sheet root gets 0 + 1 = 1 rather than the title level 0, and a topic at depth 1
            // or more gets its depth, which setFontStyle treats as the default look; the title
            // style comes later from the header part.
            int styleLevel = getExporter().getSheet()
                    .getOwnedWorkbook().getSheets()
                    .get(sheetIndex).getRootTopic().equals(topic)
                            ? getTopicLevel() + 1 : getTopicLevel();

            setCellStyle(cell, styleLevel);

            Set<String> labels = topic.getLabels();
            if (labels.size() != 0) {
                StringBuffer sb = new StringBuffer();
                String sp = ""; //$NON-NLS-1$
                for (String str : topic.getLabels()) {
                    sb.append(sp);
                    sb.append(str);
                    sp = ", "; //$NON-NLS-1$
                }
                setComment(cell, sb.toString());
                return cell;
            } else {
                return cell;
            }
        }

        /**
         * Adds a note at the cell's position and fills it; if the collection gives back no comment
         * for the new index, the cell is left without a note.
         */
        protected void setComment(Cell cell, String value) {

            CommentCollection comments = cell.getWorksheet().getComments();

            Comment comment = comments
                    .get(comments.add(cell.getRow(), cell.getColumn()));
            if (comment == null) {
                return;
            }
            comment.setAutoSize(true);
            comment.setNote(value);
        }
    }

    /**
     * Pivot layout: one row per leaf, each row repeating the leaf's ancestor path across the level
     * columns so any row can be read alone.
     */
    private static class PivotTitlePart extends TitlePart {

        public PivotTitlePart(ExcelExporter exporter, ITopic topic, int level,
                int sheetIndex) {
            super(exporter, topic, level, sheetIndex);
        }

        @Override
        protected void write() {
            // The root resets the column counters and is written at (0, 0); rowIndex is not reset
            // here and is rebased below instead.
            if (level == 0) {
                columnIndex = 0;
                columnMaxIndex = 0;
                setCellValue(0, columnIndex, topic);
                return;
            }

            int row = rowIndex;

            boolean includeTaskInfo = getExporter().getBoolean(
                    MSExportConstants.INCLUDE_TASK_INFO);
            boolean includeFloatingTopics = getExporter().getBoolean(
                    "includeFloatingTopics"); //$NON-NLS-1$

            // rowIndex runs on from earlier sheets, so their rows are removed. Example without
            // task info or floating topics: sheet 0 with three leaves leaves rowIndex at 5,
            // getAllBeforeRows gives 2, and 5 - 2 - 1 (sheetIndex) = 2, the same first row as on
            // sheet 0.
            if (sheetIndex > 0) {
                if (!includeTaskInfo) {
                    row -= getAllBeforeRows(sheetIndex, false);
                    if (!includeFloatingTopics) {
                        row -= sheetIndex;
                    }
                } else {
                    row -= getBeforeTopicRows(sheetIndex, false);
                    if (!includeFloatingTopics) {
                        row -= 1;
                    }
                }
            }

            // When the central topic is not a title row, everything moves up one row, because row
            // 0 then holds the level header. With task info, sheets after the first count from the
            // task header's rowIndex, which already starts one row higher.
            row -= isCentralTopicAsTitle() || includeTaskInfo && sheetIndex > 0 ? 0 : 1;
            // Fills the columns before this topic with its ancestors.
            if (hasParent()) {
                writeParent(row);
            }

            setCellValue(row, columnIndex++, topic);
            // A leaf closes the row. Example, title mode, path root > A > B: writeParent puts A in
            // column 0, B goes to column 1 and columnIndex 2 is recorded as the level count. In
            // column mode root, A and B fill columns 0 to 2, and columnIndex 3 is stepped back to
            // 2, the last column index, which the header part turns into a count.
            if (isEnding()) {
                if (!isCentralTopicAsTitle()) {
                    columnIndex--;
                }
                setTopicMaxLevel(columnIndex);
                rowIndex++;
                columnIndex = 0;
            }
        }

        /**
         * In title mode the path is read one step further (col = column + 1), so the root is
         * skipped and ancestors start at column 0.
         */
        private void writeParent(int row) {
            int topicIndex = isCentralTopicAsTitle() ? getTopicLevel() - 1
                    : getTopicLevel();
            List<ITopic> topics = topic.getPath().toTopicList();
            for (int column = 0; column < topicIndex; column++) {
                int col = isCentralTopicAsTitle() ? column + 1 : column;
                setCellValue(row, column, topics.get(col));
            }
            columnIndex = topicIndex;
        }

    }

    /**
     * Outline layout: every non-root topic gets its own row, placed in the column of its depth,
     * with no ancestors repeated.
     */
    private static class OutlineTitlePart extends TitlePart {

        public OutlineTitlePart(ExcelExporter exporter, ITopic topic, int level,
                int sheetIndex) {
            super(exporter, topic, level, sheetIndex);
        }

        @Override
        protected void write() {
            boolean includeTaskInfo = getExporter().getBoolean(
                    MSExportConstants.INCLUDE_TASK_INFO);
            // The root goes to row 0 in title mode, and in column mode to row 1, below the level
            // header in row 0.
            if (level == 0) {
                columnMaxIndex = 0;
                if (isCentralTopicAsTitle()) {
                    setCellValue(0, 0, topic);
                } else {
                    setCellValue(1, 0, topic);
                }
                return;
            }

            // In title mode depth 1 maps to column 0; in column mode depth d maps to column d
            // because column 0 holds the root.
            columnIndex = isCentralTopicAsTitle() ? getTopicLevel() - 1
                    : getTopicLevel();

            int row = rowIndex;
            boolean includeFloatingTopics = getExporter().getBoolean(
                    "includeFloatingTopics"); //$NON-NLS-1$
            // Rebases the shared rowIndex to this worksheet as in the pivot layout, but here every
            // non-root topic of an earlier sheet counts as a row; with floating topics on, one row
            // per earlier sheet is added back.
            if (sheetIndex > 0) {
                if (!includeTaskInfo) {
                    row -= getAllBeforeRows(sheetIndex, true);
                    if (includeFloatingTopics) {
                        row += sheetIndex;
                    }
                } else {
                    row -= getBeforeTopicRows(sheetIndex, true);
                    if (includeFloatingTopics) {
                        row += 1;
                    }
                }
            }
            // rowIndex moves on for every topic, not only for leaves, since each topic takes a row
            // here.
            rowIndex++;

            setCellValue(row, columnIndex++, topic);

            // Only leaves update the maximum, which is enough because every topic with children
            // has a leaf below it that lies deeper.
            if (isEnding()) {
                if (!isCentralTopicAsTitle()) {
                    columnIndex--;
                }
                setTopicMaxLevel(columnIndex);
            }
        }
    }

    /**
     * Merged-cell layout: ancestors are written once, and their cells are merged downwards over
     * all rows of their leaves.
     */
    private static class MergedCellTitlePart extends TitlePart {

        public MergedCellTitlePart(ExcelExporter exporter, ITopic topic,
                int level, int sheetIndex) {
            super(exporter, topic, level, sheetIndex);
        }

        @Override
        protected void write() {
            // Each sheet's root restarts rows at 2, so no rebasing from earlier sheets is needed.
            // In title mode the root is only the title at (0, 0); otherwise it falls through and
            // is written as level 0.
            if (level == 0) {
                columnIndex = 0;
                rowIndex = 2;
                columnMaxIndex = 0;
                if (isCentralTopicAsTitle()) {
                    setCellValue(0, columnIndex, topic);
                    return;
                }
            }
            int row = rowIndex;

            // In column mode the data starts one row higher, at row 1.
            row -= isCentralTopicAsTitle() ? 0 : 1;

            // columnIndex is 0 only right after a leaf closed a row, so a topic that starts a new
            // row first stretches its ancestors' cells over that row; a first child instead
            // continues on its parent's row.
            if (hasParent() && columnIndex == 0) {
                mergedParent(row);
                columnIndex = isCentralTopicAsTitle() ? getTopicLevel() - 1
                        : getTopicLevel();
            }

            setCellValue(row, columnIndex++, topic);

            if (isEnding()) {
                if (!isCentralTopicAsTitle()) {
                    columnIndex--;
                }
                setTopicMaxLevel(columnIndex);
                rowIndex++;
                columnIndex = 0;
            }

        }

        /**
         * For each ancestor column, the cell in the row above is merged down to this row: a cell
         * not yet merged is joined with the one below it (2 rows), and a merged block ending there
         * is merged again from its start. Example: the root spans rows 1 and 2 in column 0 and a
         * new branch starts on row 3, so the block from row 1 is merged again with 3 - 1 + 1 = 3
         * rows.
         */
        protected void mergedParent(int row) {
            int column = isCentralTopicAsTitle() ? getTopicLevel() - 1
                    : getTopicLevel();
            for (int i = 0; i < column; i++) {
                Cell parentCell = getCell(row - 1, i);
                if (!parentCell.isMerged()) {
                    mergedCell(parentCell, 2, 1);
                } else {
                    CellArea area = getCellArea(parentCell);
                    Cell firstCell = getCell(area.StartRow, area.StartColumn);
                    int rowDistance = row - area.StartRow + 1;
                    mergedCell(firstCell, rowDistance, 1);
                }
            }
        }
    }

    /**
     * Runs once per sheet after all its title parts, when columnMaxIndex holds the sheet's deepest
     * level column.
     */
    private static class HeaderPart extends ExcelExportPart {

        public HeaderPart(ExcelExporter exporter, int sheetIndex) {
            super(exporter, null, sheetIndex);
        }

        @Override
        protected void write() {
            // writeLevelHeader runs first because in title mode with task info it widens
            // columnMaxIndex by the task columns, so the title merged next spans them too;
            // writeTaskInfoHeader takes that width back.
            writeLevelHeader();
            if (isCentralTopicAsTitle()) {
                mergedTitleCell();
            }

            if (getExporter().getBoolean(MSExportConstants.INCLUDE_TASK_INFO)) {
                writeTaskInfoHeader();
            }
        }

        private void writeLevelHeader() {
            int maxLevel;
            int headerStyle = -1;

            int row = 1;

            // In column mode columnMaxIndex is a last column index (see the pivot example), so it
            // is raised by one to a count, and headers go to row 0 since there is no title row.
            if (!isCentralTopicAsTitle()) {
                columnMaxIndex++;
                row -= 1;
            }
            maxLevel = columnMaxIndex;
            if (maxLevel > 0) {
                // Writes "Level 1" up to "Level n" in columns 0 to n - 1, restyled as headers
                // after setCellValue gave them the default style.
                for (int i = 0; i <= maxLevel - 1; i++) {
                    String value = new StringBuilder("Level ") //$NON-NLS-1$
                            .append(i + 1).toString();
                    setCellStyle(setCellValue(row, i, value), headerStyle);
                }
            }

            if (isCentralTopicAsTitle()
                    && getExporter().getBoolean(MSExportConstants.INCLUDE_TASK_INFO)) {
                columnMaxIndex += TaskInfoTag.values().length;
            }

        }

        /**
         * Task headers go right after the level columns, in the header row (1 in title mode, 0
         * otherwise). Example, title mode with two levels: columnMaxIndex 9 is cut back to 2,
         * columnIndex becomes 1, the seven headers fill columns 2 to 8, and rowIndex ends at 2,
         * the first data row.
         */
        private void writeTaskInfoHeader() {

            rowIndex = 0;

            if (isCentralTopicAsTitle()) {
                rowIndex = 1;
                columnMaxIndex -= TaskInfoTag.values().length;
            }
            // columnIndex is left on the last level column; task parts start from it and add one
            // before each write, so their first value lands in the first task column.
            columnIndex = columnMaxIndex - 1;

            for (TaskInfoTag task : TaskInfoTag.values()) {
                int headerStyle = -1;
                setCellStyle(setCellValue(rowIndex, columnMaxIndex++,
                        task.getValue()), headerStyle);
            }
            rowIndex++;
        }

        /**
         * Merges row 0 across the columnMaxIndex columns and gives it the title style; with no
         * columns counted the cell is styled but not merged.
         */
        private void mergedTitleCell() {
            Cell titleCell = getCell(0, 0);
            if (columnMaxIndex > 0) {
                mergedCell(titleCell, 1, columnMaxIndex);
            }
            setCellStyle(titleCell, 0);
        }
    }

    /**
     * Writes the task columns, one row per chosen topic, in getTopicsWithoutRoot order. That is
     * the same attached-then-floating depth-first order the title parts use, so each row lines up
     * with its title. Its own write does nothing; the layout subclasses choose which topics get a
     * row.
     */
    private static class TaskInfoPart extends ExcelExportPart {

        protected ITopic topic;

        /**
         * Column of the last value written; each write method adds one before use, so columns
         * advance by one even when a value is skipped.
         */
        protected Integer taskColIndex;

        public TaskInfoPart(ExcelExporter exporter, Object element,
                int sheetIndex) {
            super(exporter, element, sheetIndex);
        }

        @Override
        protected void write() {
        }

        /**
         * Eight columns per row, in TaskInfoTag order with the marker column last; rowIndex then
         * moves to the next row.
         */
        protected void writeContents() {
            writeAssigned();
            writePriority();
            writeStartDate();
            writeDuration();
            writeEndDate();
            writeProgress();
            writeCheckPoint();
            writeMarker();
            rowIndex++;
        }

        protected void writeAssigned() {
            String assignedTo = TaskInfoUtils.getContent(topic,
                    "assigned-to"); //$NON-NLS-1$
            setCellValue(rowIndex, taskColIndex += 1, assignedTo);
        }

        protected void writePriority() {
            setCellValue(rowIndex, taskColIndex += 1, getPriorityMarker());
        }

        protected void writeStartDate() {
            DateInfo dateInfo = TaskInfoUtils.calculateStartDateInfo(topic);
            String startDate = dateInfo == null ? null : dateInfo.toString();
            setCellValue(rowIndex, taskColIndex += 1, startDate);
        }

        /**
         * With neither a start nor an end date, the cell is not touched, but taskColIndex still
         * advances so later columns stay aligned.
         */
        protected void writeDuration() {
            if (TaskInfoUtils.calculateStartDateInfo(topic) == null
                    && TaskInfoUtils.calculateEndDateInfo(topic) == null) {
                taskColIndex += 1;
                return;
            }

            DurationInfo info = TaskInfoUtils
                    .calculateDurationExcludeWeekends(topic);
            String duration = info == null ? null : info.toString();
            setCellValue(rowIndex, taskColIndex += 1, duration);
        }

        protected void writeEndDate() {
            DateInfo dateInfo = TaskInfoUtils.calculateEndDateInfo(topic);
            String endDate = dateInfo == null ? null : dateInfo.toString();
            setCellValue(rowIndex, taskColIndex += 1, endDate);
        }

        protected void writeProgress() {

            // A progress number of 0 is treated as empty, and the name of a marker in the progress
            // group is used instead; with several such markers the last one seen wins. Example:
            // progress 50 is written as "50%".
            int progressNum = TaskInfoUtils.getProgress(topic);
            String progress = progressNum == 0 ? null
                    : new StringBuilder(String.valueOf(progressNum))
                            .append("%").toString(); //$NON-NLS-1$

            if (progress == null) {
                Set<IMarkerRef> markers = topic.getMarkerRefs();
                // A topic with no markers at all leaves the cell untouched, while a topic with
                // markers but no progress marker gets an empty, styled write.
                if (markers.size() == 0) {
                    taskColIndex += 1;
                    return;
                }
                for (IMarkerRef marker : markers) {
                    if (marker.getMarker() == null) {
                        continue;
                    }
                    String groupId = marker.getMarker().getParent().getId();

                    if (groupId.equals(MARKER_PROGRESS_ID)) {
                        progress = marker.getMarker().getName();
                    }
                }
            }
            setCellValue(rowIndex, taskColIndex += 1, progress);
        }

        protected void writeCheckPoint() {
            boolean hasCheckPoint = TaskInfoUtils.getCheckPoint(topic);
            // A check point is shown as an asterisk; otherwise the cell gets no value.
            String checkPoint = hasCheckPoint ? "*" : null; //$NON-NLS-1$
            setCellValue(rowIndex, taskColIndex += 1, checkPoint);
        }

        protected void writeMarker() {
            // The marker header is only written when some topic has extra markers, so a sheet
            // without them shows no header for this column.
            String marker = getExtraMarkerName();
            if (marker != null) {
                setMarkerHeader();
            }

            setCellValue(rowIndex, taskColIndex += 1, marker);
        }

        /**
         * The marker column has no header of its own in the task header list. It is added to the
         * task header row (row 1 when the central topic is the title, else row 0) the first time a
         * topic has extra markers; if the header already has the same text it is left as is.
         */
        protected void setMarkerHeader() {
            // taskColIndex still points at the check point column here, so + 1 is the marker
            // column this row's value is about to use.
            Cell cell = getCell(isCentralTopicAsTitle() ? 1 : 0, taskColIndex + 1);
            String markerHeader = (String) cell.getValue();
            String taskMarkerHeader = ExportMessages.ExcelExporter_TaskInfo_Marker;
            if (markerHeader == null
                    || !markerHeader.equals(taskMarkerHeader)) {
                cell.setValue(taskMarkerHeader);
                int headerStyle = -1;
                setCellStyle(cell, headerStyle);
            }
        }

        /**
         * Name of the topic's marker from the priority group, or null when it has none.
         */
        protected String getPriorityMarker() {
            IMarker marker = TaskInfoUtils.findMarker(topic,
                    MARKER_PRIORITY_ID);
            return marker == null ? null : marker.getName();
        }

        /**
         * Collects this sheet's topics depth first, with floating ones when the option is on, and
         * drops index 0, which fillTopics fills with the root.
         */
        protected List<ITopic> getTopicsWithoutRoot() {
            List<ITopic> topics = getAllTopics(
                    getExporter().getSheet().getOwnedWorkbook()
                            .getSheets().get(sheetIndex),
                    getExporter().getBoolean("includeFloatingTopics"), //$NON-NLS-1$
                    false, false);
            topics.remove(0);
            return topics;
        }

        /**
         * Joins with commas the names of markers outside the priority and progress groups, or
         * returns null when there are none. Flag, people and star markers are written as group
         * name then marker name in brackets: group G with marker M gives "G(M)", and two such
         * markers give "G(M),G(N)".
         */
        private String getExtraMarkerName() {
            Set<IMarkerRef> markers = topic.getMarkerRefs();
            if (markers.size() == 0) {
                return null;
            }
            StringBuilder extraMarkerName = null;
            for (IMarkerRef marker : markers) {
                // Marker refs whose marker cannot be resolved are skipped.
                if (marker.getMarker() == null) {
                    continue;
                }
                String groupId = marker.getMarker().getParent().getId();

                String markerName;
                if (groupId.equals(MARKER_FLAG_ID)
                        || groupId.equals(MARKER_PEOPLE_ID)
                        || groupId.equals(MARKER_STAR_ID)) {
                    markerName = new StringBuilder(String.valueOf(
                            marker.getMarker().getParent().getName())).append("(") //$NON-NLS-1$
                                    .append(marker.getMarker().getName())
                                    .append(")") //$NON-NLS-1$
                                    .toString();
                } else {
                    markerName = marker.getMarker().getName();
                }
                if (isExtraMarker(groupId)) {
                    if (extraMarkerName == null) {
                        extraMarkerName = new StringBuilder();
                    } else {
                        extraMarkerName.append(","); //$NON-NLS-1$
                    }
                    extraMarkerName.append(markerName);
                }
            }
            return extraMarkerName == null ? null : extraMarkerName.toString();
        }

        private boolean isExtraMarker(String groupId) {
            return !groupId.equals(TaskInfoPart.MARKER_PRIORITY_ID)
                    && !groupId.equals(MARKER_PROGRESS_ID);
        }

        /**
         * Group ids compared with each marker's parent group id.
         */
        private static final String MARKER_FLAG_ID = "flagMakers"; //$NON-NLS-1$
        private static final String MARKER_STAR_ID = "starMakers"; //$NON-NLS-1$
        private static final String MARKER_PEOPLE_ID = "peopleMakers"; //$NON-NLS-1$
        private static final String MARKER_PROGRESS_ID = "taskMakers"; //$NON-NLS-1$
        private static final String MARKER_PRIORITY_ID = "priorityMarkers"; //$NON-NLS-1$
    }

    /**
     * Pivot layout task rows: only leaves get one, matching the one-row-per-leaf titles.
     */
    private static class PivotTaskInfoPart extends TaskInfoPart {

        public PivotTaskInfoPart(ExcelExporter exporter, Object element,
                int sheetIndex) {
            super(exporter, element, sheetIndex);
        }

        @Override
        protected void write() {
            // In title mode columnMaxIndex grows again by the task width; the next sheet's root
            // title part resets it.
            if (isCentralTopicAsTitle()) {
                columnMaxIndex += TaskInfoTag.values().length;
            }
            for (ITopic topic : getTopicsWithoutRoot()) {
                this.topic = topic;
                taskColIndex = columnIndex;
                if (topic.getAllChildren().size() == 0) {
                    writeContents();
                }
            }
        }

    }

    /**
     * Outline layout task rows: every non-root topic gets one, matching the one row per topic in
     * this layout.
     */
    private static class OutlineTaskInfoPart extends TaskInfoPart {

        public OutlineTaskInfoPart(ExcelExporter exporter, Object element,
                int sheetIndex) {
            super(exporter, element, sheetIndex);
        }

        @Override
        protected void write() {
            if (isCentralTopicAsTitle()) {
                columnMaxIndex += TaskInfoTag.values().length;
            } else {
                // The root has a row of its own here, so the task rows start below it.
                rowIndex++;
            }
            for (ITopic topic : getTopicsWithoutRoot()) {
                this.topic = topic;
                taskColIndex = columnIndex;
                writeContents();
            }
        }

    }

    /**
     * Merged-cell layout task rows: only leaves get one, since only leaves close a row of their
     * own.
     */
    private static class MergedTaskInfoPart extends TaskInfoPart {

        public MergedTaskInfoPart(ExcelExporter exporter, Object element,
                int sheetIndex) {
            super(exporter, element, sheetIndex);
        }

        @Override
        protected void write() {

            if (isCentralTopicAsTitle()) {
                columnMaxIndex += TaskInfoTag.values().length;
            }
            for (ITopic topic : getTopicsWithoutRoot()) {
                this.topic = topic;
                taskColIndex = columnIndex;
                if (topic.getAllChildren().size() == 0) {
                    writeContents();
                }
            }
        }
    }

    /**
     * Being static, these counters are shared by all parts and all exporter instances; init
     * restores them, and each sheet's root title part resets the column values. rowIndex starts at
     * 2, the first data row after the title and header rows.
     */
    private static int rowIndex = 2;

    /**
     * Next column to write on the current row; after the header part it marks the last level
     * column for task parts.
     */
    private static int columnIndex = 0;

    /**
     * Deepest level column of the current sheet, later widened by the task columns.
     */
    private static int columnMaxIndex = 0;

    /**
     * Save format code for Workbook.save, such as the constants above.
     */
    private int version;

    private String targetPath;

    private Workbook workbook;

    public ExcelExporter(ISheet sheet, ITopic centralTopic, String targetPath,
            int version) {
        super(sheet, centralTopic);
        this.targetPath = targetPath;
        this.version = version;
    }

    /**
     * Must run before the parts are written: it resets the static counters, then queues per mind
     * map sheet its title parts, one header part and, if enabled, a task info part, in the order
     * the shared counters need.
     */
    public void init() {
        rowIndex = 2;
        columnIndex = 0;
        columnMaxIndex = 0;

        List<ISheet> sheets = getSheet().getOwnedWorkbook().getSheets();
        for (int i = 0; i < sheets.size(); i++) {
            appendTopic(sheets.get(i).getRootTopic(), 0, i);
            append(new HeaderPart(this, i));

            appendTaskInfo(i);
        }
    }

    /**
     * Preorder: a topic's own title part comes before all its descendants, attached ones before
     * floating ones, which is the order getAllTopics reproduces for task rows.
     */
    private void appendTopic(ITopic topic, int level, int sheetIndex) {
        append(getTitlePart(topic, level, sheetIndex));
        appendTopicContent(topic, level, sheetIndex);
        appendFloatingTopic(topic, level, sheetIndex);
    }

    /**
     * Picks the title part by the layout option; a missing or unknown value gives the merged-cell
     * layout.
     */
    private IExportPart getTitlePart(ITopic topic, int level, int sheetIndex) {
        String excelLayout = getString(MSExportConstants.EXCEL_TYPE,
                ExcelExportPageBase.ExcelType.MergedCell.getKey());
        if (ExcelExportPageBase.ExcelType.Pivot.getKey().equals(excelLayout)) {
            return new PivotTitlePart(this, topic, level, sheetIndex);
        } else if (ExcelExportPageBase.ExcelType.Outline.getKey()
                .equals(excelLayout)) {
            return new OutlineTitlePart(this, topic, level, sheetIndex);
        }
        return new MergedCellTitlePart(this, topic, level, sheetIndex);
    }

    private void appendTopicContent(ITopic topic, int level, int sheetIndex) {
        int nextLevel = level + 1;
        for (ITopic sub : topic
                .getChildren(ITopic.ATTACHED)) {
            appendTopic(sub, nextLevel, sheetIndex);
        }
    }

    /**
     * Floating topics are placed one level deeper than the topic that holds them, like attached
     * children.
     */
    private void appendFloatingTopic(ITopic topic, int level, int sheetIndex) {
        if (getBoolean("includeFloatingTopics")) { //$NON-NLS-1$
            int nextLevel = level + 1;
            for (ITopic sub : topic
                    .getChildren(ITopic.DETACHED)) {
                appendTopic(sub, nextLevel, sheetIndex);
            }
        } else
            return;
    }

    private void appendTaskInfo(int sheetIndex) {
        if (getBoolean(MSExportConstants.INCLUDE_TASK_INFO)) {
            append(getTaskInfoPart(sheetIndex));
        }
    }

    private IExportPart getTaskInfoPart(int sheetIndex) {
        String excelLayout = getString(MSExportConstants.EXCEL_TYPE,
                ExcelExportPageBase.ExcelType.MergedCell.getKey());
        if (ExcelExportPageBase.ExcelType.Pivot.getKey().equals(excelLayout)) {
            return new PivotTaskInfoPart(this, null, sheetIndex);
        } else if (ExcelExportPageBase.ExcelType.Outline.getKey()
                .equals(excelLayout)) {
            return new OutlineTaskInfoPart(this, null, sheetIndex);
        }
        return new MergedTaskInfoPart(this, null, sheetIndex);
    }

    /**
     * Loads the license and creates the target workbook. The loop adds one worksheet fewer than
     * there are mind map sheets, counting on the worksheet a new workbook already holds, so
     * worksheet i matches sheet i.
     */
    @Override
    public void start(Display display, Shell shell)
            throws InvocationTargetException {
        super.start(display, shell);

        setLicense();

        workbook = new Workbook();

        for (int i = 1; i < getSheet().getOwnedWorkbook().getSheets()
                .size(); i++) {
            workbook.getWorksheets().add();
        }
    }

    /**
     * Loads the license from bytes supplied by the plugin, before any workbook is created.
     */
    private void setLicense() {
        new License().setLicense(
                new ByteArrayInputStream(AsposePlugin.getAsposeLicense()));
    }

    /**
     * Parts of other kinds are ignored; Excel parts get the workbook so they can find their
     * worksheet.
     */
    protected void write(IProgressMonitor monitor, IExportPart part)
            throws InvocationTargetException, InterruptedException {
        if (part instanceof ExcelExportPart) {
            ((ExcelExportPart) part).write(workbook);
        }
    }

    /**
     * Saves in UTF-8 to targetPath in the format given by version; any failure is wrapped in
     * InvocationTargetException, and super.end() is then not reached.
     */
    @Override
    public void end() throws InvocationTargetException {
        try {
            workbook.getSettings().setEncoding(Encoding.getUTF8());
            workbook.save(targetPath, version);
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
        super.end();
    }

    /**
     * Returns the sheet's topics in depth-first preorder starting with the root, or an empty list
     * for a null sheet or root.
     */
    private static List<ITopic> getAllTopics(ISheet sheet,
            boolean includeFloatingTopic, boolean includeSummary,
            boolean includeCallout) {
        List<ITopic> topics = new ArrayList<ITopic>();
        if (sheet != null && sheet.getRootTopic() != null) {
            fillTopics(topics, sheet.getRootTopic(), includeFloatingTopic,
                    includeSummary, includeCallout);
        }
        return topics;
    }

    /**
     * Adds the topic, then recurses into its attached children followed by, as requested,
     * detached, summary and callout children.
     */
    private static void fillTopics(List<ITopic> topics, ITopic topic,
            boolean includeFloatingTopic, boolean includeSummary,
            boolean includeCallout) {
        if (topics != null && topic != null) {
            topics.add(topic);
            List<ITopic> children = topic.getChildren(ITopic.ATTACHED);
            if (includeFloatingTopic) {
                children.addAll(topic.getChildren(ITopic.DETACHED));
            }
            if (includeSummary) {
                children.addAll(topic.getChildren(ITopic.SUMMARY));
            }
            if (includeCallout) {
                children.addAll(topic.getChildren(ITopic.CALLOUT));
            }
            if (children != null && children.size() != 0) {
                for (ITopic child : children) {
                    fillTopics(topics, child, includeFloatingTopic,
                            includeSummary, includeCallout);
                }
            }
        }
    }

}
