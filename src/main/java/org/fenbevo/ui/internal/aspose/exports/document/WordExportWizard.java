/*
 * Drives a wizard that exports the source mind map to Word as .doc or .docx, choosing the format
 * from the filter picked in the export page's file dialog. The page's setDialogFilters puts both
 * Word filters first and keeps the dialog in fileDialog. getVersion reads the selected filter,
 * returns 1 or 2, and rewrites the target path's extension to match. getFormatName and
 * createExporter both call getVersion, so the format name, the path and the version passed to
 * WordExporter follow the same choice. doExport records a usage event before the base export runs,
 * and a failed export also shows its message on the page.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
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

public class WordExportWizard extends DocumentExportWizard {

    private static final String PAGE_NAME = "org.fenbevo.ui.export.wordExportPage"; //$NON-NLS-1$

    private static final String SECTION_NAME = "org.fenbevo.ui.export.word"; //$NON-NLS-1$

    private static final String DOC_EXT = ".doc"; //$NON-NLS-1$

    /**
     * ".docx" is ".doc" followed by one "x"; getVersion relies on this when it adds or drops that
     * last character.
     */
    private static final String DOCX_EXT = ".docx"; //$NON-NLS-1$

    /**
     * Kept from setDialogFilters so getVersion can read the chosen filter index later; stays
     * null until a dialog has been configured.
     */
    private FileDialog fileDialog;

    private class WordExportPage extends MSExportWizardPage {

        public WordExportPage() {
            super(PAGE_NAME, ExportMessages.WordPage_Title);
            setDescription(ExportMessages.WordPage_Description);
        }

        @Override
        protected void setDialogFilters(FileDialog dialog,
                List<String> filterNames, List<String> filterExtensions) {
            // Each insert goes to index 0, so after the four calls .doc sits first and .docx
            // second in both lists; for example, an empty extension list becomes ["*.doc",
            // "*.docx"]. getVersion reads the chosen index against this order.
            filterNames.add(0, ExportMessages.Word2007Page_FilterName);
            filterNames.add(0, ExportMessages.WordPage_FilterName);
            filterExtensions.add(0, "*" + DOCX_EXT); //$NON-NLS-1$
            filterExtensions.add(0, "*" + DOC_EXT); //$NON-NLS-1$
            fileDialog = dialog;
            super.setDialogFilters(dialog, filterNames, filterExtensions);
        }

        public void createControl(Composite parent) {
            super.createControl(parent);
            createContentControls();
            createNumberControls();
        }

    }

    private WordExportPage page;

    public WordExportWizard() {
        super();
        setWindowTitle(ExportMessages.WordWizard_WindowTitle);
        setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
        setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
                "export_wiz.png")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenbevo.ui.wizards.DocumentExportWizard#addValidPages()
     */
    protected void addValidPages() {
        addPage(new VerifyWizardPage20141031("ExportToWord", ExportMessages.WordExportJob_Name));
        addPage(this.page = new WordExportPage());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#needsPreviousAndNextButtons()
     */
    @Override
    public boolean needsPreviousAndNextButtons() {
        // Buttons are kept only when more than one page is not a VerifyWizardPage20141031. With
        // only the two pages from addValidPages that count is 1, so the result is false. Inside
        // the loop the variable page hides the page field.
        if (!super.needsPreviousAndNextButtons())
            return false;
        int count = 0;
        for (IWizardPage page : getPages()) {
            if (page instanceof VerifyWizardPage20141031)
                count++;
        }
        if (getPages().length - count > 1)
            return true;
        return false;
    }

    @Override
    protected String getFormatName() {
        // Calls getVersion, which can append an "x" to the target path when the .docx filter is
        // selected.
        if (getVersion() == 2) {
            return ExportMessages.Word2007Wizard_FormatName;
        } else {
            return ExportMessages.WordWizard_FormatName;
        }
    }

    protected IExporter createExporter() {
        IMindMap mindmap = getSourceMindMap();
        ITopic centralTopic = mindmap.getCentralTopic();
        ISheet sheet = mindmap.getSheet();

        // getVersion runs before getTargetPath so the path handed to the exporter already carries
        // the extension of the chosen filter; for example, "Plan.doc" with the .docx filter
        // arrives as "Plan.docx" with version 2.
        int version = getVersion();
        WordExporter exporter = new WordExporter(sheet, centralTopic,
                getTargetPath(), version, getDialogSettings(), getSourceEditor());
        exporter.setDialogSettings(getDialogSettings());
        exporter.init();
        return exporter;
    }

    /**
     * Accepts .doc and .docx in any letter case, and only when the base check also passes.
     */
    @Override
    protected boolean isExtensionCompatible(String path, String extension) {
        if (super.isExtensionCompatible(path, extension))
            if (DOC_EXT.equalsIgnoreCase(extension)
                    || DOCX_EXT.equalsIgnoreCase(extension))
                return true;
        return false;
    }

    @Override
    protected void handleExportException(Throwable e) {
        super.handleExportException(e);
        page.setErrorMessage(e.getLocalizedMessage());
    }

    /**
     * Returns 1 for Word 97-2003 (.doc) and 2 for Word 2007 (.docx), based on
     * the filter chosen in the file dialog.
     */
    private int getVersion() {
        // With no dialog configured yet the result is version 1 and the target path is left
        // unchanged.
        if (fileDialog == null)
            return 1;
        // The selected index looks up the pattern in the dialog's filter list, where index 0 is
        // "*.doc" and 1 is "*.docx" as the page set them up.
        int filterIndex = fileDialog.getFilterIndex();
        String filterExtension = fileDialog.getFilterExtensions()[filterIndex];

        // modify the target path
        if (filterExtension.equals("*" + DOCX_EXT)) { //$NON-NLS-1$
            String target = getTargetPath();
            // Adds the "x" only when the path does not already contain .docx, so "Plan.doc"
            // becomes "Plan.docx" and a later call leaves "Plan.docx" as it is.
            if (!target.contains(DOCX_EXT)) {
                setTargetPath(target + "x"); //$NON-NLS-1$
            }
            return 2;
        } else {
            // A ".docx" name left from an earlier choice of the .docx filter goes back to ".doc".
            String target = getTargetPath();
            if (target.endsWith(DOCX_EXT)) {
                // Removes the trailing "x": "Plan.docx" becomes "Plan.doc".
                setTargetPath(target.substring(0, target.length() - 1));
            }
            return 1;
        }

    }

    /**
     * Always suggests .doc. getVersion later appends "x" to the path if the .docx filter is
     * chosen.
     */
    protected String getSuggestedFileName() {
        return super.getSuggestedFileName() + DOC_EXT;
    }

    @Override
    protected void doExport(IProgressMonitor monitor, Display display,
            Shell parentShell) throws InvocationTargetException,
            InterruptedException {
        // The usage event is sent before the export itself starts.
        VerifyUI20141031.getUsageDataCollector().trackEvent(
                "Export", "ExportToWord");
        super.doExport(monitor, display, parentShell);
    }
}
