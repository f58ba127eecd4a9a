/*
 * Runs an export wizard that writes the open mind map's sheet to an OpenDocument spreadsheet. It
 * uses the same ExcelExporter as the Excel wizard, with the format code fixed to ODS.
 * addValidPages adds a verification page and then the file page, whose dialog gets the .ods filter
 * at index 0 before the base class sees the lists. createExporter builds the exporter, hands it
 * this wizard's dialog settings and initialises it. doExport records a usage event before
 * delegating.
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

public class ODSExportWizard extends DocumentExportWizard {

    /**
     * File page that inserts only the .ods filter before passing the lists to the base class.
     */
    private class ODSExportPage extends ExcelExportPageBase {

        public ODSExportPage() {
            super(PAGE_NAME, ExportMessages.ODSPage_Title);
            setDescription(ExportMessages.ODSPage_Description);
        }

        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            filterNames.add(0, ExportMessages.ODSPage_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

    }

    private static final String PAGE_NAME = "org.fenbevo.ui.export.ODSExportPage"; //$NON-NLS-1$

    /**
     * Section under which this wizard's dialog settings are kept; createExporter passes them to
     * the exporter.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.ods"; //$NON-NLS-1$

    private static final String FILE_EXT = ".ods"; //$NON-NLS-1$

    /**
     * Assigned in addValidPages; until then handleExportException has no page to write the error
     * onto.
     */
    private ODSExportPage page;

    public ODSExportWizard() {
        setWindowTitle(ExportMessages.ODSWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
                "export_wiz.png")); //$NON-NLS-1$
    }

    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        // The format code passed here is fixed at ODS, whatever filter is chosen in the dialog.
        ExcelExporter exporter = new ExcelExporter(mindmap.getSheet(),
                mindmap.getCentralTopic(), getTargetPath(),
                ExcelExporter.ODS);
        // Settings are set before init, so init runs with this wizard's section in place.
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToODS", //$NON-NLS-1$
                ExportMessages.ODSExportJob_Name));
        addPage(this.page = new ODSExportPage());
    }

    protected String getFormatName() {
        return ExportMessages.ODSWizard_FormatName;
    }

    protected boolean isExtensionCompatible(String path, String extension) {
        // Only the .ods extension passes, compared without regard to case, and only if the base
        // check also passes.
        return super.isExtensionCompatible(path, extension)
                && FILE_EXT.equalsIgnoreCase(extension);
    }

    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The error is shown on the file page after the base handling.
        page.setErrorMessage(e.getLocalizedMessage());
    }

    protected String getSuggestedFileName() {
        // The suggested name is the base name with ".ods" appended.
        return super.getSuggestedFileName() + FILE_EXT;
    }

    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell) throws InvocationTargetException,
            InterruptedException {
        // The usage event is recorded before the base export runs.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", //$NON-NLS-1$
                "ExportToODS"); //$NON-NLS-1$
        super.doExport(monitor, display, parentShell);
    }

}
