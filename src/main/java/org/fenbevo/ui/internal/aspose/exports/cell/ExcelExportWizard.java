/*
 * Runs an export wizard that writes the open mind map's sheet to an Excel workbook in one of two
 * formats. addValidPages registers a verification page and then the file page. When that page sets
 * its dialog filters, it hands the FileDialog back to the wizard. getVersion later reads the
 * chosen filter from that dialog, returns the matching format code and rewrites the target path's
 * extension to agree with it; createExporter and getFormatName both call it. doExport records a
 * usage event before the base class runs the export.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

public class ExcelExportWizard extends DocumentExportWizard {

    /**
     * File page whose dialog offers the two Excel filters before passing the lists on to the base
     * class.
     */
    private class ExcelExportPage extends ExcelExportPageBase {

        public ExcelExportPage() {
            super(PAGE_NAME, ExportMessages.ExcelPage_Title);
            setDescription(ExportMessages.ExcelPage_Description);
        }

        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Each insert goes to index 0, so at the super call the lists read [ExcelPage name,
            // Excel2007Page name, ...] and [*.xls, *.xlsx, ...]. Names and extensions therefore
            // share indexes, which getVersion relies on when it looks up the extension at the
            // chosen filter index.
            filterNames
                    .add(0, ExportMessages.Excel2007Page_FilterName);
            filterNames.add(0, ExportMessages.ExcelPage_FilterName);
            filterExtensions.add(0, "*" + XLSX_EXT); //$NON-NLS-1$
            filterExtensions.add(0, "*" + XLS_EXT); //$NON-NLS-1$
            // Kept so getVersion can read the chosen filter index later; until this runs the
            // field is null and the 97-2003 format is used.
            fileDialog = dialog;
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

    }

    private static final String PAGE_NAME = "org.fenbevo.ui.export.ExcelExportPage"; //$NON-NLS-1$

    /**
     * Section under which the plugin keeps this wizard's dialog settings; createExporter hands
     * them on to the exporter.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.excel"; //$NON-NLS-1$

    private static final String XLS_EXT = ".xls"; //$NON-NLS-1$
    private static final String XLSX_EXT = ".xlsx"; //$NON-NLS-1$

    /**
     * Assigned in addValidPages; handleExportException writes onto it, so it is null until the
     * pages have been added.
     */
    private ExcelExportPage page;

    /**
     * Written by the inner page through the enclosing instance, not by the wizard itself.
     */
    private FileDialog fileDialog;

    public ExcelExportWizard() {
        setWindowTitle(ExportMessages.ExcelWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
                "export_wiz.png")); //$NON-NLS-1$
    }

    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        // getVersion is called before getTargetPath below because it may change the path's
        // extension; in the other order the exporter would get the path as it was before that
        // change.
        int version = getVersion();
        ExcelExporter exporter = new ExcelExporter(mindmap.getSheet(),
                mindmap.getCentralTopic(), getTargetPath(), version);
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    public boolean needsPreviousAndNextButtons() {
        // Navigation buttons appear only when more than one page remains besides verification
        // pages. If the pages are just the two from addValidPages, the count is 2 - 1 = 1, so the
        // result is false.
        if (super.needsPreviousAndNextButtons() == false)
            return false;

        int verifyPageCount = 0;
        for (IWizardPage page : getPages()) {
            if (page instanceof VerifyWizardPage20141031) {
                verifyPageCount++;
            }
        }
        if (getPages().length - verifyPageCount > 1)
            return true;
        return false;
    }

    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToExcel", //$NON-NLS-1$
                ExportMessages.ExcelExportJob_Name));
        // The page is also kept in a field for handleExportException.
        addPage(this.page = new ExcelExportPage());
    }

    /**
     * Calling getVersion here can also rewrite the target path, as it does from createExporter.
     */
    protected String getFormatName() {
        // EXCEL_2007 means the 2007 filter was chosen, as returned by getVersion.
        if (getVersion() == ExcelExporter.EXCEL_2007)
            return ExportMessages.Excel2007Wizard_FormatName;
        return ExportMessages.ExcelWizard_FormatName;
    }

    /**
     * Passes only when the base check passes and the extension is .xls or .xlsx in any letter
     * case, e.g. ".XLSX".
     */
    protected boolean isExtensionCompatible(String path, String extension) {
        return super.isExtensionCompatible(path, extension)
                && (XLS_EXT.equalsIgnoreCase(extension) || XLSX_EXT
                        .equalsIgnoreCase(extension));
    }

    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The error is shown on the file page in addition to whatever the base handling does.
        page.setErrorMessage(e.getLocalizedMessage());
    }

    /**
     * Returns EXCEL_2007 for the Excel 2007 format and EXCEL_97_2003 for Excel 97-2003; choosing
     * the Excel 2007 filter also makes the target path end with ".xlsx".
     */
    private int getVersion() {
        // In this case the target path is left untouched.
        if (fileDialog == null)
            return ExcelExporter.EXCEL_97_2003;

        int index = fileDialog.getFilterIndex();
        String extension = fileDialog.getFilterExtensions()[index];
        if (extension.equals("*" + XLSX_EXT)) {
            String path = getTargetPath();
            // Example: "map.xls" contains no ".xlsx", so one "x" is appended to give "map.xlsx". A
            // path that already contains ".xlsx" anywhere is left as is.
            if (!path.contains(XLSX_EXT))
                this.setTargetPath(path + "x"); //$NON-NLS-1$
            return ExcelExporter.EXCEL_2007;
        } else {
            // A ".xlsx" name left from an earlier choice of the 2007 filter goes back to ".xls".
            String path = getTargetPath();
            // Example: "map.xlsx" loses its last character and becomes "map.xls".
            if (path.endsWith(XLSX_EXT))
                this.setTargetPath(path.substring(0, path.length() - 1));
            return ExcelExporter.EXCEL_97_2003;
        }
    }

    protected String getSuggestedFileName() {
        // Always suggests .xls; getVersion appends the "x" later if the 2007 filter is chosen.
        return super.getSuggestedFileName() + XLS_EXT;
    }

    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell) throws InvocationTargetException,
            InterruptedException {
        // The event is recorded before the base export starts, so it is logged even if the export
        // then throws.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", //$NON-NLS-1$
                "ExportToExcel"); //$NON-NLS-1$
        super.doExport(monitor, display, parentShell);
    }

}
