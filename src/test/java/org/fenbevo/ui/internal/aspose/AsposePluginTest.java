/*
 * Starts the platform once, then checks that the plug-in is activated, that its bundle entries can
 * be found and that it ships no licence file. It also checks that a dialog setting and a
 * preference written before the platform stops are read back after it starts again.
 */
package org.fenbevo.ui.internal.aspose;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.fenbevo.example.PlatformLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AsposePluginTest {

    @BeforeAll
    static void startPlatform() throws Exception {
        PlatformLauncher.start();
    }

    @Test
    void pluginStartsInThePlatform() {
        assertNotNull(Platform.getBundle("org.fenbevo.ui.aspose").getEntry("images/pivot_row.png"));
        assertNotNull(AsposePlugin.getDefault());
        assertArrayEquals(new byte[0], AsposePlugin.getAsposeLicense());
    }

    @Test
    void settingsAndPreferencesSurviveARestart() throws Exception {
        // A value that differs on every run, so a value left over from an earlier run cannot make
        // the restart test pass.
        String value = Long.toString(System.nanoTime());
        AsposePlugin.getDialogSettings("test.section").put("key", value);
        AsposePlugin.getDefault().getPreferenceStore().setValue("test.key", value);

        // Stopping runs the plug-in's stop(), which saves the dialog settings file that the new
        // start reads again.
        PlatformLauncher.stop();
        PlatformLauncher.start();

        assertEquals(value, AsposePlugin.getDialogSettings("test.section").get("key"));
        assertEquals(value, AsposePlugin.getDefault().getPreferenceStore().getString("test.key"));
    }
}
