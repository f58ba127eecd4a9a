/*
 * Builds a wizard that exports the source mind map as a PowerPoint .pptx file. The constructor
 * sets the title, loads dialog settings from AsposePlugin under SECTION_NAME and sets the banner
 * image. addValidPages adds a VerifyWizardPage20141031 page followed by the file page.
 * createExporter pairs the current target path with PPTExporter.PPT_2007, doExport records a usage
 * event before the base export runs, and any export failure is shown as an error message on the
 * file page.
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

/**
 * Exports to .pptx only, using exporter version PPTExporter.PPT_2007; PPTExportWizard also offers
 * .pptx through its filter choice.
 */
@Deprecated
public class PPT2007ExportWizard extends DocumentExportWizard
        implements IExportAvailabilityChecker {

    /**
     * Name given to the file page through the base page constructor.
     */
    private static final String PAGE_NAME = "org.fenbevo.ui.export.ppt2007ExportPage"; //$NON-NLS-1$

    /**
     * Dialog-settings key for this wizard, separate from the keys of the .ppt and .odp wizards.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.ppt2007"; //$NON-NLS-1$

    /**
     * Fixed extension shared by the filter, the compatibility check and the suggested file name.
     */
    private static final String FILE_EXT = ".pptx"; //$NON-NLS-1$

    private class PPT2007ExportPage extends PPTExportPageBase {

        public PPT2007ExportPage() {
            super(PAGE_NAME, ExportMessages.PPT2007Page_Title);
            setDescription(ExportMessages.PPT2007Page_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Both lists get their entry at index 0, so the .pptx name and pattern lead the
            // dialog's choices at the same position.
            filterNames.add(0, ExportMessages.PPT2007Page_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$

            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }
    }

    /**
     * Set when the pages are added; handleExportException uses it to display errors.
     */
    private PPT2007ExportPage page;

    public PPT2007ExportWizard() {
        setWindowTitle(ExportMessages.PPT2007Wizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(
                MindMapUI.getImages().getWizBan("export_wiz.png")); //$NON-NLS-1$
    }

    @Override
    public boolean checkAvailability() {
        // No condition is checked; the wizard always reports itself available.
        return true;
    }

    @Override
    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();
        // PowerPoint 2007 (.pptx)
        PPTExporter exporter = new PPTExporter(sheet, centralTopic,
                getTargetPath(), PPTExporter.PPT_2007);
        // The wizard's dialog settings are passed to the exporter before it is initialised and
        // returned.
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    @Override
    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToPPT2007", ExportMessages.PPT2007ExportJob_Name));
        addPage(page = new PPT2007ExportPage());
    }

    @Override
    protected String getFormatName() {
        return ExportMessages.PPT2007Wizard_FormatName;
    }

    @Override
    protected boolean isExtensionCompatible(String targetPath,
            String targetPathExtension) {
        if (!super.isExtensionCompatible(targetPath, targetPathExtension))
            return false;

        // Requires the dotted extension, case ignored, once the base check has passed: ".PPTX" is
        // accepted, ".ppt" is not.
        return FILE_EXT.equalsIgnoreCase(targetPathExtension);
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The base handling runs first, then the localized failure text is shown on the file page.
        page.setErrorMessage(e.getLocalizedMessage());
    }


    @Override
    protected String getSuggestedFileName() {
        // A base suggestion of "Map" becomes "Map.pptx".
        return super.getSuggestedFileName() + FILE_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell)
            throws InvocationTargetException, InterruptedException {
        // The usage event is recorded before the base export starts.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", "ExportToPPT2007");
        super.doExport(monitor, display, parentShell);
    }

}
