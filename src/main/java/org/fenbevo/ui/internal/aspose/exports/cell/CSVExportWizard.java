/*
 * Exports the current mind map to a .csv file through an ExcelExporter set to CSV mode. The
 * constructor loads this wizard's own dialog-settings section. addValidPages places a verification
 * page before the CSV options page and keeps the options page in page, where handleExportException
 * later shows failures. Target paths pass only when the superclass check and a case-insensitive
 * .csv extension check both hold, and doExport records a usage event before handing over to the
 * superclass.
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

public class CSVExportWizard extends DocumentExportWizard {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.CSVExportPage"; //$NON-NLS-1$

    /**
     * Section key passed to AsposePlugin.getDialogSettings; the same settings object is later
     * handed to every exporter built by createExporter.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.csv"; //$NON-NLS-1$

    private static final String FILE_EXT = ".csv"; //$NON-NLS-1$

    private class CSVExportPage extends ExcelExportPageBase {

        public CSVExportPage() {
            super(PAGE_NAME, ExportMessages.CSVPage_Title);
            setDescription(ExportMessages.CSVPage_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Index 0 puts the CSV filter ahead of any entries already in the lists before the
            // superclass applies them.
            filterNames.add(0, ExportMessages.CSVPage_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

    }

    /**
     * Assigned only in addValidPages, so handleExportException depends on the pages having been
     * added first.
     */
    private CSVExportPage page;

    public CSVExportWizard() {
        setWindowTitle(ExportMessages.CSVWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(
                MindMapUI.getImages().getWizBan("export_wiz.png")); //$NON-NLS-1$
    }

    /**
     * The last argument to ExcelExporter is CSV here and EXCEL_2007 in the .xlsx wizard; it is the
     * only difference between the two exporters this code builds.
     */
    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ExcelExporter exporter = new ExcelExporter(mindmap.getSheet(),
                mindmap.getCentralTopic(), getTargetPath(), ExcelExporter.CSV);
        // Dialog settings are set before init() runs, and the exporter is returned already
        // initialised.
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    @Override
    protected void addValidPages() {
        // The verification page is added first, so it comes before the CSV options page in page
        // order.
        addPage(new VerifyWizardPage20141031("ExportToCSV", //$NON-NLS-1$
                ExportMessages.CSVExportJob_Name));
        addPage(page = new CSVExportPage());
    }

    protected String getFormatName() {
        return ExportMessages.CSVWizard_FormatName;
    }

    @Override
    protected boolean isExtensionCompatible(String targetPath,
            String inputExtName) {
        // Both checks must hold: inputExtName ".CSV" returns true if the superclass agrees, while
        // ".xlsx" returns false whatever the superclass says.
        if (super.isExtensionCompatible(targetPath, inputExtName)
                && FILE_EXT.equalsIgnoreCase(inputExtName)) {
            return true;
        }
        return false;
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        page.setErrorMessage(e.getLocalizedMessage());
    }

    @Override
    protected String getSuggestedFileName() {
        // Appends the extension to the base name, e.g. "Map" becomes "Map.csv".
        return super.getSuggestedFileName() + FILE_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell shell) throws InvocationTargetException, InterruptedException {
        // The event is recorded before the export runs, so it is counted even when the export then
        // fails or is cancelled.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", //$NON-NLS-1$
                "ExportToCSV"); //$NON-NLS-1$
        super.doExport(monitor, display, shell);
    }

}
