/*
 * Opens the Project export dialog on empty settings and checks how the project type radio buttons
 * and the "skip completed" check box affect each other. Each click writes its value into the
 * dialog settings straight away.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.ui.internal.aspose.exports.ExportDialog;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.junit.jupiter.api.Test;

class ProjectExportPageTest {

    @Test
    void flatEnablesSkipCompletedAndLeavingFlatClearsIt() throws Exception {
        DialogSettings settings = new DialogSettings("mpp"); //$NON-NLS-1$
        // ExportDialog creates a wizard with the given factory and runs it on these settings; the
        // settings page is the one under test.
        ExportDialog dialog = ExportDialog.open(ProjectExportWizard::new, settings);
        Control page = dialog.settingsPage();
        Button skip = ExportDialog.button(page, ExportMessages.ProjectExportPage_Skip);
        // With no stored type, "All topics" starts selected and skipping completed tasks is not
        // available.
        assertTrue(ExportDialog.button(page, ExportMessages.ProjectExportPage_All_Topic).getSelection());
        assertFalse(skip.isEnabled());

        // Choosing Flat stores "Flat" as projectType and makes the skip option available.
        ExportDialog.click(ExportDialog.button(page, ExportMessages.ProjectExportPage_Flat), true);
        assertEquals("Flat", settings.get("projectType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(skip.isEnabled());
        ExportDialog.click(skip, true);
        assertEquals("true", settings.get("skipthecompletedtasks")); //$NON-NLS-1$ //$NON-NLS-2$

        // Going back to Hierarchical disables the skip check box and clears it as well.
        ExportDialog.click(ExportDialog.button(page, ExportMessages.ProjectExportPage_Hierarchical), true);
        assertEquals("Hierarchical", settings.get("projectType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(skip.isEnabled());
        assertFalse(skip.getSelection());
        dialog.close();
    }
}
