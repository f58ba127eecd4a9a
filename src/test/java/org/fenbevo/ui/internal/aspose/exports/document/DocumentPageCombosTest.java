/*
 * Checks the content-level and numbering combos of the Word, PDF, ODT and RTF settings pages. A
 * choice made in each combo lands in the dialog settings as a level name, and a second dialog on
 * the same settings shows it again.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.fenbevo.ui.internal.aspose.exports.ExportDialog;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.junit.jupiter.api.Test;

class DocumentPageCombosTest {

    @Test
    void contentAndNumberingCombosStoreTheirChoice() throws Exception {
        List<Supplier<DocumentExportWizard>> wizards = List.of(WordExportWizard::new,
                PDFExportWizard::new, ODTExportWizard::new, RTFExportWizard::new);
        for (Supplier<DocumentExportWizard> wizard : wizards) {
            // A fresh section per wizard, so the default checked below is not changed by the
            // previous wizard's choice.
            DialogSettings settings = new DialogSettings("doc"); //$NON-NLS-1$
            ExportDialog dialog = ExportDialog.open(wizard, settings);
            // The first Combo found is taken as the content level and the second as the numbering.
            List<Combo> combos = ExportDialog.find(dialog.settingsPage(), Combo.class);
            assertEquals(2, combos.get(0).getSelectionIndex()); // Level3 unless chosen
            combos.get(0).select(0);
            // select does not fire events in SWT, so the Selection listener is notified by hand to
            // make the page store the choice.
            combos.get(0).notifyListeners(SWT.Selection, null);
            combos.get(1).select(4);
            combos.get(1).notifyListeners(SWT.Selection, null);
            // Index 0 is stored as "Level1" and index 4 as "Level5".
            assertEquals("Level1", settings.get("level")); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals("Level5", settings.get("number")); //$NON-NLS-1$ //$NON-NLS-2$
            dialog.close();

            // Reopened on the same settings, both combos must show the stored choice rather than
            // the default.
            dialog = ExportDialog.open(wizard, settings);
            combos = ExportDialog.find(dialog.settingsPage(), Combo.class);
            assertEquals(0, combos.get(0).getSelectionIndex());
            assertEquals(4, combos.get(1).getSelectionIndex());
            dialog.close();
        }
    }
}
