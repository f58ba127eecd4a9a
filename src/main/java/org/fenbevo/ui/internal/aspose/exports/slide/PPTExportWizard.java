/*
 * Builds a wizard that exports the source mind map as PowerPoint in either .ppt or .pptx form,
 * chosen through the file dialog's filter. The file page registers both filters and stores the
 * dialog in fileDialog. getVersion later reads the selected filter, maps it to a PPTExporter
 * version and rewrites the target path's extension to match. Because createExporter and
 * getFormatName both call getVersion, either call can change the target path. doExport records a
 * usage event and defers to the base wizard, and errors show on the file page.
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

public class PPTExportWizard extends DocumentExportWizard
        implements IExportAvailabilityChecker {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.pptExportPage"; //$NON-NLS-1$

    private static final String SECTION_NAME = "org.fenbevo.ui.export.ppt"; //$NON-NLS-1$

    private static final String PPT_EXT = ".ppt"; //$NON-NLS-1$

    private static final String PPTX_EXT = ".pptx"; //$NON-NLS-1$

    private class PPTExportPage extends PPTExportPageBase {

        public PPTExportPage() {
            super(PAGE_NAME, ExportMessages.PPTPage_Title);
            setDescription(ExportMessages.PPTPage_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Every insert goes to index 0, so the final order is .ppt then .pptx: names become
            // PPTPage_FilterName, PPT2007Page_FilterName and patterns "*.ppt", "*.pptx", each name
            // beside its pattern.
            filterNames.add(0, ExportMessages.PPT2007Page_FilterName);
            filterNames.add(0, ExportMessages.PPTPage_FilterName);
            filterExtensions.add(0, "*" + PPTX_EXT); //$NON-NLS-1$
            filterExtensions.add(0, "*" + PPT_EXT); //$NON-NLS-1$

            // Keeps the dialog so getVersion can later read which filter was chosen.
            fileDialog = dialog;
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }
    }

    /**
     * Assigned in addValidPages and used to display export errors.
     */
    private PPTExportPage page;

    /**
     * Null until the file page sets its filters; getVersion treats null as the .ppt case.
     */
    private FileDialog fileDialog;

    public PPTExportWizard() {
        setWindowTitle(ExportMessages.PPTWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(
                MindMapUI.getImages().getWizBan("export_wiz.png")); //$NON-NLS-1$
    }

    @Override
    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();
        // getVersion may append "x" to the target path, so it runs before getTargetPath is
        // passed to the exporter.
        int version = getVersion();
        PPTExporter exporter = new PPTExporter(sheet, centralTopic,
                getTargetPath(), version);
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    @Override
    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToPPT", ExportMessages.PPTExportJob_Name));
        addPage(page = new PPTExportPage());
    }

    @Override
    protected String getFormatName() {
        // Calling getVersion here also rewrites the target path's extension to match the selected
        // filter.
        if (getVersion() == PPTExporter.PPT_2007) {
            return ExportMessages.PPT2007Wizard_FormatName;
        }
        return ExportMessages.PPTWizard_FormatName;
    }

    public boolean checkAvailability() {
        // Reports the export as available in every case.
        return true;
    }

    @Override
    protected boolean isExtensionCompatible(String targetPath,
            String targetPathExtension) {
        if (!super.isExtensionCompatible(targetPath, targetPathExtension))
            return false;

        // After the base check, either dotted extension passes, case ignored: ".PPTX" is accepted,
        // ".pot" is refused.
        return PPT_EXT.equalsIgnoreCase(targetPathExtension)
                || PPTX_EXT.equalsIgnoreCase(targetPathExtension);
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The page shows the localized message once the base handling has finished.
        page.setErrorMessage(e.getLocalizedMessage());
    }

    /**
     * Returns the exporter version for the selected file filter: PPTExporter.PPT_97_2003 for
     * .ppt, PPTExporter.PPT_2007 for .pptx (appending "x" to the target path when needed).
     */
    private int getVersion() {
        // If no file dialog was ever opened, the result falls back to .ppt (PPT_97_2003).
        if (fileDialog == null)
            return PPTExporter.PPT_97_2003;
        int fileTypeIndex = fileDialog.getFilterIndex();
        // The selected index picks the pattern from the dialog's own list; with the order set
        // above, index 1 yields "*.pptx".
        String extFilter = fileDialog.getFilterExtensions()[fileTypeIndex];
        if (extFilter.equals("*" + PPTX_EXT)) { //$NON-NLS-1$
            String target = getTargetPath();
            // Only a path with no ".pptx" in it is extended, so "/out/map.ppt" becomes
            // "/out/map.pptx" and an existing "/out/map.pptx" is left alone.
            if (!target.contains(PPTX_EXT))
                setTargetPath(target + "x"); //$NON-NLS-1$
            return PPTExporter.PPT_2007;
        }
        // A ".pptx" name left from an earlier choice of the .pptx filter goes back to ".ppt".
        String target = getTargetPath();
        // Dropping the last character turns "/out/map.pptx" into "/out/map.ppt".
        if (target.endsWith(PPTX_EXT))
            setTargetPath(target.substring(0, target.length() - 1));
        return PPTExporter.PPT_97_2003;
    }

    @Override
    protected String getSuggestedFileName() {
        // The suggestion ends in ".ppt", the same format getVersion falls back to when no filter
        // has been chosen.
        return super.getSuggestedFileName() + PPT_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell)
            throws InvocationTargetException, InterruptedException {
        // The usage event is recorded before the base export starts.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", "ExportToPPT");
        super.doExport(monitor, display, parentShell);
    }

}
