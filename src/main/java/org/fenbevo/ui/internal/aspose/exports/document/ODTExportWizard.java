/*
 * Runs an export wizard that writes the open mind map to an OpenDocument text file through
 * WordExporter. The file page extends MSExportWizardPage with option check boxes, content controls
 * and number controls, and inserts the .odt filter into its file dialog. createExporter gives
 * WordExporter the sheet, central topic, target path, the fixed value 5, the dialog settings and
 * the source editor, and then initialises it. addValidPages puts a verification page before the
 * file page, and doExport records a usage event before the base export runs.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportWizardPage;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

public class ODTExportWizard extends DocumentExportWizard {

    private class ODTExportPage extends MSExportWizardPage {

        public ODTExportPage() {
            super(PAGE_NAME, ExportMessages.ODTPage_Title);
        }

        /**
         * Creates the all check, then nine boolean widgets keyed by the strings below, between
         * createAllCheck and endAllCheckCreation. The keys are the same list the PDF page uses.
         */
        protected void createAdditionalWidgets(Composite parent) {
            createAllCheck(parent);
            createBooleanWidget(parent, "includeAttachment");
            createBooleanWidget(parent, "includeHyperlink");
            createBooleanWidget(parent, "includeMarkers");
            createBooleanWidget(parent, "includeLabels");
            createBooleanWidget(parent, "includeImage");
            createBooleanWidget(parent, "includeNotes");
            createBooleanWidget(parent, "includeRelationships");
            createBooleanWidget(parent, "includeSummaries");
            createBooleanWidget(parent, "includeFloatingTopics");
            endAllCheckCreation();
        }

        /**
         * The .odt filter is inserted at index 0 before the base class receives the lists.
         */
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            filterNames.add(0, ExportMessages.ODTPage_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

        @Override
        public void createControl(Composite parent) {
            // The content and number controls are added only after the base control has been
            // built.
            super.createControl(parent);
            createContentControls();
            createNumberControls();
        }

    }

    private static final String PAGE_NAME = "org.fenbevo.ui.export.odtExportPage"; //$NON-NLS-1$

    /**
     * Section under which this wizard's dialog settings are kept and later handed to WordExporter.
     */
    private static final String SECTION_NAME = "org.fenbevo.ui.export.odt"; //$NON-NLS-1$

    private static final String FILE_EXT = ".odt"; //$NON-NLS-1$

    /**
     * Assigned in addValidPages; handleExportException writes onto it, so it is null before the
     * pages exist.
     */
    private ODTExportPage page;

    public ODTExportWizard() {
        setWindowTitle(ExportMessages.ODTWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
                "export_wiz.png")); //$NON-NLS-1$
    }

    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();
        // Dialog settings go in through the constructor and again through setDialogSettings below,
        // and init is called only after both.
        WordExporter exporter = new WordExporter(sheet, centralTopic, getTargetPath(),
                5, getDialogSettings(), getSourceEditor());
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToODT", //$NON-NLS-1$
                ExportMessages.ODTExportJob_Name));
        addPage(this.page = new ODTExportPage());
    }

    protected String getFormatName() {
        return ExportMessages.ODTWizard_FormatName;
    }

    protected boolean isExtensionCompatible(String path, String extension) {
        // Only .odt passes, in any letter case, and only when the base check also passes.
        return super.isExtensionCompatible(path, extension)
                && FILE_EXT.equalsIgnoreCase(extension);
    }

    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        // The error is shown on the file page after the base handling.
        page.setErrorMessage(e.getLocalizedMessage());
    }

    protected String getSuggestedFileName() {
        // The suggested name is the base name with ".odt" appended.
        return super.getSuggestedFileName() + FILE_EXT;
    }

    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell) throws InvocationTargetException,
            InterruptedException {
        // The usage event is recorded before delegating, so it is logged even if the export fails.
        VerifyUI20141031.getUsageDataCollector().trackEvent("Export", //$NON-NLS-1$
                "ExportToODT"); //$NON-NLS-1$
        super.doExport(monitor, display, parentShell);
    }
}
