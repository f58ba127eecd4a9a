/*
 * Builds the priority preference page in a plain shell and checks how it warns about values,
 * stores them and restores defaults. It also shows that performDefaults changes only the spinners;
 * the store changes only on performOk.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.junit.jupiter.api.Test;

class PriorityMappingPrefPageTest {

    private static final String DEFAULTS = "900 800 700 600 500 400 300 200 100 500";

    @Test
    void pageWarnsStoresAndRestoresTheMapping() throws Exception {
        IPreferenceStore store = ProjectMaps.clearPriorities();
        Shell shell = new Shell(Display.getDefault());
        PriorityMappingPrefPage page = new PriorityMappingPrefPage();
        page.createControl(shell);
        List<Spinner> spinners = ProjectMaps.find(shell, Spinner.class);
        assertEquals(DEFAULTS, ProjectMaps.values(spinners));
        // 700 equals the third spinner's value, which sets a WARNING message. 660 is below 700,
        // and that clears the message.
        ProjectMaps.set(spinners.get(3), 700);
        assertEquals(ExportMessages.Priority_warningMessage, page.getMessage());
        assertEquals(IMessageProvider.WARNING, page.getMessageType());
        ProjectMaps.set(spinners.get(3), 660);
        assertNull(page.getMessage());
        // No Modify event is sent here; performOk still reads the spinner.
        spinners.get(9).setSelection(420);
        page.performOk();
        assertEquals("900 800 700 660 500 400 300 200 100 420", ProjectMaps.stored(store));
        // Defaults go back into the spinners, but the stored values stay as they were until
        // performOk runs again.
        page.performDefaults();
        assertEquals(DEFAULTS, ProjectMaps.values(spinners));
        assertEquals("900 800 700 660 500 400 300 200 100 420", ProjectMaps.stored(store));
        page.performOk();
        assertEquals(DEFAULTS, ProjectMaps.stored(store));
        shell.dispose();
    }
}
