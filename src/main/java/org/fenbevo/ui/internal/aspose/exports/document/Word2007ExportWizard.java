/*
 * Drives a wizard that exports the source mind map to a Word 2007 .docx file through WordExporter,
 * passing version 2. The constructor takes dialog settings from the plug-in's own section.
 * addValidPages adds a VerifyWizardPage20141031 page followed by the export page, whose file
 * dialog lists the .docx filter first. createExporter builds the exporter from the map's sheet,
 * central topic and target path, doExport records a usage event before handing over to the base
 * export, and a failed export also puts its message on the export page.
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
import org.fenbevo.ui.internal.aspose.exports.IExportAvailabilityChecker;
import org.fenbevo.ui.internal.aspose.exports.MSExportWizardPage;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

@Deprecated
public class Word2007ExportWizard extends DocumentExportWizard implements
        IExportAvailabilityChecker {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.word2007ExportPage"; //$NON-NLS-1$

    private static final String SECTION_NAME = "org.fenbevo.ui.export.word2007"; //$NON-NLS-1$

    private static final String FILE_EXT = ".docx"; //$NON-NLS-1$

    /**
     * Export page that adds the content and numbering controls of MSExportWizardPage and puts the
     * .docx filter at the top of the save dialog's list.
     */
    private class Word2007ExportPage extends MSExportWizardPage {

        public Word2007ExportPage() {
            super(PAGE_NAME, ExportMessages.Word2007Page_Title);
            setDescription(ExportMessages.Word2007Page_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Inserting at index 0 places the .docx name and pattern ahead of any entries already
            // in the lists, at matching positions, before the base method receives them.
            filterNames.add(0, ExportMessages.Word2007Page_FilterName);
            filterExtensions.add(0, "*" + FILE_EXT); //$NON-NLS-1$
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

        public void createControl(Composite parent) {
            super.createControl(parent);
            createContentControls();
            createNumberControls();
        }

    }

    /**
     * Set only in addValidPages; handleExportException reads it, so it must hold the page before
     * an export error is handled.
     */
    private Word2007ExportPage page;

    public Word2007ExportWizard() {
        super();
        setWindowTitle(ExportMessages.Word2007Wizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
                "export_wiz.png")); //$NON-NLS-1$
    }

    @Override
    public boolean checkAvailability() {
        return true;
    }

    /**
     * Builds a WordExporter for the current sheet, its central topic and the target path; the
     * dialog settings reach it both through the constructor and through setDialogSettings, and
     * init is called on it before it is handed back.
     */
    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();
        // version 2: Word 2007 (.docx)
        WordExporter exporter = new WordExporter(sheet, centralTopic,
                getTargetPath(), 2, getDialogSettings(), getSourceEditor());
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenbevo.ui.wizards.DocumentExportWizard#addValidPages()
     */
    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToWord2007", ExportMessages.Word2007ExportJob_Name));
        addPage(this.page = new Word2007ExportPage());
    }

    @Override
    protected String getFormatName() {
        return ExportMessages.Word2007Wizard_FormatName;
    }

    /**
     * Both tests must pass: the base check, then a case-insensitive match with .docx, so ".DOCX"
     * is accepted while ".doc" is refused.
     */
    @Override
    protected boolean isExtensionCompatible(String path, String extension) {
        if (super.isExtensionCompatible(path, extension))
            if (FILE_EXT.equalsIgnoreCase(extension))
                return true;
        return false;
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        page.setErrorMessage(e.getLocalizedMessage());
    }

    /**
     * Appends .docx to the base suggestion, so a suggested "Plan" becomes "Plan.docx".
     */
    protected String getSuggestedFileName() {
        return super.getSuggestedFileName() + FILE_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell) throws InvocationTargetException,
            InterruptedException {
        VerifyUI20141031.getUsageDataCollector().trackEvent(
                "Export", "ExportToWord2007");
        super.doExport(monitor, display, parentShell);
    }
}
