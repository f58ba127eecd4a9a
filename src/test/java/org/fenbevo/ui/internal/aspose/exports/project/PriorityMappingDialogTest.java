/*
 * Opens the priority mapping dialog without blocking, checks its ten spinners and its warning
 * label, presses OK, and confirms that both the preference store and a later Project export use
 * the values that were entered.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.junit.jupiter.api.Test;

class PriorityMappingDialogTest {

    @Test
    void dialogWarnsAndStoresTheMappingThatTheExportUses() throws Exception {
        IPreferenceStore store = ProjectMaps.clearPriorities();
        ProjectMaps maps = new ProjectMaps();
        PriorityMappingDialog dialog = new PriorityMappingDialog(new Shell(Display.getDefault()));
        // Without this, open would block until the dialog closed, and the test could not drive its
        // controls.
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<Spinner> spinners = ProjectMaps.find(dialog.getShell(), Spinner.class);
        assertEquals("900 800 700 600 500 400 300 200 100 500", ProjectMaps.values(spinners));
        Label warning = ProjectMaps.find(dialog.getShell(), Label.class).stream()
                .filter(l -> ExportMessages.Priority_warningMessage.equals(l.getText())).findFirst().get();
        assertFalse(warning.getVisible());
        // When the first spinner equals the second (800 and 800), the warning shows. It is still
        // showing after the second is raised to 840, and it goes only once the first is raised to
        // 960, back above the second.
        ProjectMaps.set(spinners.get(0), 800);
        assertTrue(warning.getVisible());
        ProjectMaps.set(spinners.get(1), 840);
        ProjectMaps.set(spinners.get(0), 960);
        assertFalse(warning.getVisible());
        // setSelection alone sends no Modify event; the value is still read when OK is pressed.
        spinners.get(9).setSelection(440);
        dialog.okPressed();
        assertEquals("960 840 700 600 500 400 300 200 100 440", ProjectMaps.stored(store));
        // The tasks without a marker take the tenth value, 440; Design's priority-2 takes the
        // second value, 840; Build's priority-9 takes the ninth value, 100.
        assertEquals("440 840 100 440 440 440 440",
                ProjectMaps.priorities(maps.export("All", false, true)));
    }
}
