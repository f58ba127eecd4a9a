/*
 * Exports the current mind map to an .xlsx workbook through an ExcelExporter in EXCEL_2007 mode,
 * and is marked deprecated. Its flow follows the CSV wizard step for step: its own dialog-settings
 * section and banner, a verification page followed by the shared Excel options page, a
 * case-insensitive .xlsx extension check, a suggested name ending in .xlsx, and a usage event
 * logged before the superclass export runs. Export errors are shown on the options page held in
 * page.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

@SuppressWarnings("restriction")
@Deprecated
public class Excel2007ExportWizard extends DocumentExportWizard {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.Excel2007ExportPage"; //$NON-NLS-1$

    /**
     * Selects a dialog-settings section separate from the CSV wizard's, so each format keeps its
     * own layout and position choices.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.excel2007"; //$NON-NLS-1$

    private static final String FILE_EXT = ".xlsx"; //$NON-NLS-1$

    private class Excel2007ExportPage extends ExcelExportPageBase {

        public Excel2007ExportPage() {
            super(PAGE_NAME, ExportMessages.Excel2007Page_Title);
            setDescription(ExportMessages.Excel2007Page_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Inserted at index 0 so the .xlsx filter is listed before any filters already present
            // when the superclass applies the lists.
            filterNames.add(0, ExportMessages.Excel2007Page_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

    }

    /**
     * Set by addValidPages; handleExportException needs it to be non-null.
     */
    private Excel2007ExportPage page;

    public Excel2007ExportWizard() {
        setWindowTitle(ExportMessages.Excel2007Wizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan("export_wiz.png")); //$NON-NLS-1$
    }

    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        // The final argument EXCEL_2007 chooses the exporter's output mode; the CSV wizard passes
        // CSV to the same constructor.
        ExcelExporter exporter = new ExcelExporter(mindmap.getSheet(), mindmap.getCentralTopic(), getTargetPath(), ExcelExporter.EXCEL_2007);
        // The exporter receives these settings before init() and comes back initialised.
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    @Override
    protected void addValidPages() {
        // Added before the options page, so it is shown first.
        addPage(new VerifyWizardPage20141031("ExportToExcel2007", //$NON-NLS-1$
                ExportMessages.Excel2007ExportJob_Name));
        addPage(page = new Excel2007ExportPage());
    }

    protected String getFormatName() {
        return ExportMessages.Excel2007Wizard_FormatName;
    }

    @Override
    protected boolean isExtensionCompatible(String targetPath,
            String inputExtName) {
        // For example, inputExtName ".XLSX" passes the extension test if the superclass accepts
        // the path, while ".csv" fails it even when the superclass accepts.
        if (super.isExtensionCompatible(targetPath, inputExtName)
                && FILE_EXT.equalsIgnoreCase(inputExtName)) {
            return true;
        }
        return false;
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The failure's localized message is shown on the options page after the superclass has
        // handled it.
        page.setErrorMessage(e.getLocalizedMessage());
    }

    @Override
    protected String getSuggestedFileName() {
        // A base name "Map" from the superclass becomes "Map.xlsx".
        return super.getSuggestedFileName() + FILE_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell shell) throws InvocationTargetException, InterruptedException {
        // Logged before the export starts, so failed or cancelled exports are counted too.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", //$NON-NLS-1$
                "ExportToExcel2007"); //$NON-NLS-1$
        super.doExport(monitor, display, shell);
    }

}
