/*
 * Builds the wizard that exports the source mind map as an OpenDocument presentation. The
 * constructor sets the title, loads dialog settings from AsposePlugin under SECTION_NAME and sets
 * the banner image. addValidPages adds a VerifyWizardPage20141031 page and then the file page.
 * createExporter builds a PPTExporter in its ODP mode for the current target path, doExport
 * records a usage event before the base export runs, and failures appear as an error on the file
 * page.
 */
package org.fenbevo.ui.internal.aspose.exports.slide;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.IExportAvailabilityChecker;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

public class ODPExportWizard extends DocumentExportWizard
        implements IExportAvailabilityChecker {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.odpExportPage"; //$NON-NLS-1$

    /**
     * Key under which AsposePlugin keeps this wizard's dialog settings; the same settings object
     * is also handed to each exporter.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.odp"; //$NON-NLS-1$

    /**
     * The one extension used by the dialog filter, the compatibility check and the suggested file
     * name.
     */
    private static final String FILE_EXT = ".odp"; //$NON-NLS-1$

    private class ODPExportPage extends PPTExportPageBase {

        public ODPExportPage() {
            super(PAGE_NAME, ExportMessages.ODPPage_Title);
            setDescription(ExportMessages.ODPPage_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Inserting at index 0 puts the ODP entry ahead of any entries already in the lists,
            // so the name and its pattern keep matching positions.
            filterNames.add(0, ExportMessages.ODPPage_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$

            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }
    }

    /**
     * Assigned in addValidPages; handleExportException writes the failure text onto this page.
     */
    private ODPExportPage page;

    public ODPExportWizard() {
        setWindowTitle(ExportMessages.ODPWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(
                MindMapUI.getImages().getWizBan("export_wiz.png")); //$NON-NLS-1$
    }

    @Override
    public boolean checkAvailability() {
        // Reports the export as available in every case.
        return true;
    }

    @Override
    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();
        // OpenDocument presentation
        PPTExporter exporter = new PPTExporter(sheet, centralTopic,
                getTargetPath(), PPTExporter.ODP);
        // The exporter takes the wizard's dialog settings and is initialised before the base
        // wizard receives it.
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    @Override
    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToODP", ExportMessages.ODPExportJob_Name));
        addPage(page = new ODPExportPage());
    }

    @Override
    protected String getFormatName() {
        return ExportMessages.ODPWizard_FormatName;
    }

    @Override
    protected boolean isExtensionCompatible(String targetPath,
            String targetPathExtension) {
        if (!super.isExtensionCompatible(targetPath, targetPathExtension))
            return false;

        // After the base check, the extension must equal ".odp" with its dot, case ignored: ".ODP"
        // passes, while ".odt" or "odp" fails.
        return FILE_EXT.equalsIgnoreCase(targetPathExtension);
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        page.setErrorMessage(e.getLocalizedMessage());
    }


    @Override
    protected String getSuggestedFileName() {
        // A base suggestion of "Map" becomes "Map.odp".
        return super.getSuggestedFileName() + FILE_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell)
            throws InvocationTargetException, InterruptedException {
        // Records the usage event first, then lets the base wizard perform the export.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", "ExportToODP");
        super.doExport(monitor, display, parentShell);
    }
}
