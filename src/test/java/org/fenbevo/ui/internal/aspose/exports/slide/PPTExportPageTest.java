/*
 * Opens the PowerPoint export dialog with notes and floating topics turned off, then counts the
 * slides in the preview as those options are turned on and off. It also checks that the clicks are
 * written into the dialog settings.
 */
package org.fenbevo.ui.internal.aspose.exports.slide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.ui.internal.aspose.exports.ExportDialog;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.junit.jupiter.api.Test;

class PPTExportPageTest {

    /**
     * Counts the children of the first figure canvas's contents figure; the test treats each child
     * as one slide.
     */
    private static int slides(Control page) {
        return ExportDialog.find(page, FigureCanvas.class).get(0).getContents().getChildren().size();
    }

    @Test
    void slidePreviewGainsSlidesForNotesAndFloatingTopics() throws Exception {
        DialogSettings settings = new DialogSettings("ppt"); //$NON-NLS-1$
        settings.put("includeNotes", false); //$NON-NLS-1$
        settings.put("includeFloatingTopics", false); //$NON-NLS-1$
        ExportDialog dialog = ExportDialog.open(PPTExportWizard::new, settings);
        Control page = dialog.settingsPage();
        // title, root contents, main topic title, main contents, two subtopics, the summary
        assertEquals(7, slides(page));
        // Turning notes on adds one slide (8), floating topics add another (9), and turning notes
        // off again brings the count back to 8.
        ExportDialog.click(ExportDialog.button(page, WizardMessages.DocumentExportPage_IncludeNotes), true);
        assertEquals(8, slides(page));
        ExportDialog.click(ExportDialog.button(page, WizardMessages.DocumentExportPage_IncludeFloatingTopics), true);
        assertEquals(9, slides(page));
        assertEquals("true", settings.get("includeFloatingTopics")); //$NON-NLS-1$ //$NON-NLS-2$
        ExportDialog.click(ExportDialog.button(page, WizardMessages.DocumentExportPage_IncludeNotes), false);
        assertEquals(8, slides(page));
        dialog.close();
    }
}
