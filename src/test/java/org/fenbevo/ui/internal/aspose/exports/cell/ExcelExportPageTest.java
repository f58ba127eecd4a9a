/*
 * Checks the Excel wizard's settings page against one shared DialogSettings. The layout and
 * position radios write their choice into it, and the preview label's picture follows each choice.
 * A second dialog opened on the same settings must restore both radios and the matching preview.
 * Previews are compared as pixel data arrays against the images shipped in the
 * org.fenbevo.ui.aspose bundle.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.fenbevo.ui.internal.aspose.exports.ExportDialog;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.junit.jupiter.api.Test;

class ExcelExportPageTest {

    /**
     * Returns the pixel data of the first Label on the page that carries an image, or null when
     * none does.
     */
    private static ImageData previewOf(Control page) {
        for (Label label : ExportDialog.find(page, Label.class))
            if (label.getImage() != null)
                return label.getImage().getImageData();
        return null;
    }

    private static ImageData bundleImage(String path) throws Exception {
        // Reads the picture from the bundle entry at the given path and decodes it through SWT, so
        // its data array compares directly with the page's preview.
        try (InputStream in = Platform.getBundle("org.fenbevo.ui.aspose").getEntry(path).openStream()) { //$NON-NLS-1$
            return new Image(null, in).getImageData();
        }
    }

    @Test
    void previewFollowsTheRadiosAndTheChoicesAreKept() throws Exception {
        // A fresh, empty section, so every value read below can only have been written by the
        // page.
        DialogSettings settings = new DialogSettings("excel"); //$NON-NLS-1$
        ExportDialog dialog = ExportDialog.open(ExcelExportWizard::new, settings);
        Control page = dialog.settingsPage();
        // Opening the page alone writes the defaults: merged-cell layout with the root topic in a
        // row.
        assertEquals("Merged Cell", settings.get("excelType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Row", settings.get("positionType")); //$NON-NLS-1$ //$NON-NLS-2$
        // The default preview is the merged/row picture, matching the two defaults just checked.
        assertArrayEquals(bundleImage("images/merged_row.png").data, previewOf(page).data); //$NON-NLS-1$

        // Choosing Pivot switches the stored setting, the preview caption and the picture; the
        // picture becomes pivot_row because the position is still Row.
        ExportDialog.click(ExportDialog.button(page, ExportMessages.ExcelPage_TableLayout_Pivot), true);
        assertEquals("Pivot", settings.get("excelType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(ExportDialog.find(page, Label.class).stream()
                .anyMatch(l -> l.getText().equals(ExportMessages.ExcelPage_PreviewLabel_Pivot)));
        assertArrayEquals(bundleImage("images/pivot_row.png").data, previewOf(page).data); //$NON-NLS-1$
        // Moving the root to a column keeps Pivot, so the picture becomes pivot_column: each
        // picture name combines layout and position.
        ExportDialog.click(ExportDialog.button(page, ExportMessages.ExcelPage_RootTopicPosition_column), true);
        assertEquals("Column", settings.get("positionType")); //$NON-NLS-1$ //$NON-NLS-2$
        assertArrayEquals(bundleImage("images/pivot_column.png").data, previewOf(page).data); //$NON-NLS-1$
        dialog.close();

        // Same settings object, new dialog: both choices must come back selected, with the preview
        // drawn from them without any click.
        dialog = ExportDialog.open(ExcelExportWizard::new, settings);
        page = dialog.settingsPage();
        assertTrue(ExportDialog.button(page, ExportMessages.ExcelPage_TableLayout_Pivot).getSelection());
        assertTrue(ExportDialog.button(page, ExportMessages.ExcelPage_RootTopicPosition_column).getSelection());
        assertArrayEquals(bundleImage("images/pivot_column.png").data, previewOf(page).data); //$NON-NLS-1$
        dialog.close();
    }
}
