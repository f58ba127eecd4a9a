/*
 * Drives every document, spreadsheet, slide and project export wizard through an ExportDialog to
 * check what the user meets before anything is exported. The first test opens each of the thirteen
 * wizards in turn. It expects a verify page in front that keeps Finish disabled, while the
 * settings page is already built behind it. The second test sets and clears the debugging system
 * property around a PDF wizard. It checks that the save-script checkbox appears only with that
 * property, and that ticking it blocks the page until a path is typed.
 */
package org.fenbevo.ui.internal.aspose.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import net.fenbevo.verify.ui.VerifyWizardPage20141031;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Text;
import org.fenbevo.ui.internal.aspose.exports.cell.CSVExportWizard;
import org.fenbevo.ui.internal.aspose.exports.cell.Excel2007ExportWizard;
import org.fenbevo.ui.internal.aspose.exports.cell.ExcelExportWizard;
import org.fenbevo.ui.internal.aspose.exports.cell.ODSExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.ODTExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.PDFExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.RTFExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.Word2007ExportWizard;
import org.fenbevo.ui.internal.aspose.exports.document.WordExportWizard;
import org.fenbevo.ui.internal.aspose.exports.project.ProjectExportWizard;
import org.fenbevo.ui.internal.aspose.exports.slide.ODPExportWizard;
import org.fenbevo.ui.internal.aspose.exports.slide.PPT2007ExportWizard;
import org.fenbevo.ui.internal.aspose.exports.slide.PPTExportWizard;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class ExportWizardsTest {

    @Test
    void everyWizardBuildsItsSettingsPageBehindARefusingVerifyPage() throws Exception {
        // Each entry is a constructor reference handed to ExportDialog.open; the wizard's window
        // title names the failing wizard in the assertion messages.
        for (Supplier<DocumentExportWizard> wizards : List.<Supplier<DocumentExportWizard>>of(
                WordExportWizard::new, Word2007ExportWizard::new, PDFExportWizard::new, RTFExportWizard::new,
                ODTExportWizard::new, ExcelExportWizard::new, Excel2007ExportWizard::new, CSVExportWizard::new,
                ODSExportWizard::new, PPTExportWizard::new, PPT2007ExportWizard::new, ODPExportWizard::new,
                ProjectExportWizard::new)) {
            ExportDialog dialog = ExportDialog.open(wizards);
            DocumentExportWizard wizard = dialog.wizard();
            IWizardPage verify = dialog.getCurrentPage();
            // The verify page must be the first page shown, and its refusal (an incomplete page)
            // must keep both canFinish and the Finish button off.
            assertInstanceOf(VerifyWizardPage20141031.class, verify, wizard.getWindowTitle());
            assertFalse(verify.isPageComplete());
            assertFalse(wizard.canFinish());
            assertFalse(dialog.isFinishEnabled());
            // The settings page must already exist even though the verify page blocks progress
            // towards it.
            assertNotNull(dialog.settingsPage(), wizard.getWindowTitle());
            // Closed before the next wizard is opened, so each round starts from its own dialog.
            dialog.close();
        }
    }

    @Test
    void saveScriptOptionsNeedTheDebugPropertyAndATickedBoxNeedsAPath() throws Exception {
        // Without the debugging property the save-script checkbox is not created, so the lookup by
        // its label returns null.
        ExportDialog dialog = ExportDialog.open(PDFExportWizard::new);
        assertNull(ExportDialog.button(dialog.settingsPage(), ExportMessages.MSExportWizardPage_SaveScript_Text));
        dialog.close();

        // Set only inside the try and cleared in finally, so no later test runs with debugging on,
        // even after a failed assertion.
        System.setProperty(MSExportConstants.PROP_DEBUGGING, "true"); //$NON-NLS-1$
        try {
            dialog = ExportDialog.open(PDFExportWizard::new);
            // Index 1 is the settings page, standing behind the verify page at index 0.
            IWizardPage page = dialog.wizard().getPages()[1];
            ExportDialog.click(ExportDialog.button(dialog.settingsPage(), ExportMessages.MSExportWizardPage_SaveScript_Text), true);
            // With the box ticked and no path typed yet, the page must report itself incomplete.
            assertFalse(page.isPageComplete());
            List<Text> texts = ExportDialog.find(dialog.settingsPage(), Text.class);
            // The path field is taken to be the last Text on the settings page.
            texts.get(texts.size() - 1).setText("/tmp/scripts"); //$NON-NLS-1$
            assertTrue(page.isPageComplete());
            // Typing the path both completes the page and stores it in the wizard's dialog
            // settings under SAVE_SCRIPT_PATH.
            assertEquals("/tmp/scripts", //$NON-NLS-1$
                    dialog.wizard().getDialogSettings().get(MSExportConstants.SAVE_SCRIPT_PATH));
            dialog.close();
        } finally {
            System.clearProperty(MSExportConstants.PROP_DEBUGGING);
        }
    }
}
