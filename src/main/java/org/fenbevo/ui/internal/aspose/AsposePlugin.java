package org.fenbevo.ui.internal.aspose;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the office export and import plug-in. Its preference store is shared by the
 * priority mapping and the project export; its dialog settings are kept in a file in the plug-in's
 * state location.
 */
public class AsposePlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.fenbevo.ui.aspose"; //$NON-NLS-1$

    /**
     * The licence file of the office library, read from the bundle when it ships one.
     */
    private static final String LICENSE_PATH = "license/license.lic"; //$NON-NLS-1$

    private static final String DIALOG_SETTINGS_FILE = "dialog_settings.xml"; //$NON-NLS-1$

    private static AsposePlugin plugin;

    private DialogSettings dialogSettings;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (dialogSettings != null) {
            dialogSettings.save(getDialogSettingsFile().getAbsolutePath());
            dialogSettings = null;
        }
        plugin = null;
        super.stop(context);
    }

    public static AsposePlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the named section of the plug-in's dialog settings, made when it is missing.
     */
    public static IDialogSettings getDialogSettings(String sectionName) {
        IDialogSettings settings = plugin.getDialogSettings();
        IDialogSettings section = settings.getSection(sectionName);
        if (section == null)
            section = settings.addNewSection(sectionName);
        return section;
    }

    /**
     * Kept in a file of the state location, read on first use and written when the plug-in stops.
     */
    @Override
    public synchronized IDialogSettings getDialogSettings() {
        if (dialogSettings == null) {
            dialogSettings = new DialogSettings("Workbench"); //$NON-NLS-1$
            File file = getDialogSettingsFile();
            if (file.isFile()) {
                try {
                    dialogSettings.load(file.getAbsolutePath());
                } catch (IOException e) {
                    getLog().error("Failed to read the dialog settings", e); //$NON-NLS-1$
                }
            }
        }
        return dialogSettings;
    }

    private File getDialogSettingsFile() {
        return getStateLocation().append(DIALOG_SETTINGS_FILE).toFile();
    }

    /**
     * Returns the bytes of the licence file that the bundle ships, or an empty array when it ships
     * none.
     */
    public static byte[] getAsposeLicense() {
        URL url = plugin.getBundle().getEntry(LICENSE_PATH);
        if (url == null)
            return new byte[0];
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
