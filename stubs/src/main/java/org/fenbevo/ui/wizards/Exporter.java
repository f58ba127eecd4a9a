// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.IFileEntry;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.ui.mindmap.MindMapImageExporter;
import org.fenbevo.ui.util.Logger;

/**
 * Base of the exporters: the map to write, the wizard's settings and the appended parts.
 * Subclasses append parts (init), open their document in start, fill it in write(monitor, part)
 * and save it in end.
 */
public abstract class Exporter implements IExporter {

    public static String Message_FailedToCopyAttachment = "Failed to copy attachment: {0}"; //$NON-NLS-1$

    private final ISheet sheet;
    private final ITopic centralTopic;
    private final List<IExportPart> parts = new ArrayList<IExportPart>();
    private IDialogSettings settings;
    private Display display;
    private Shell shell;

    public Exporter(ISheet sheet, ITopic centralTopic) {
        this.sheet = sheet;
        this.centralTopic = centralTopic;
    }

    public ISheet getSheet() {
        return sheet;
    }

    public ITopic getCentralTopic() {
        return centralTopic;
    }

    public void setDialogSettings(IDialogSettings settings) {
        this.settings = settings;
    }

    public IDialogSettings getDialogSettings() {
        return settings;
    }

    /** A stored option; one never stored is on when its key starts with "include". */
    static boolean getBoolean(IDialogSettings settings, String key) {
        String value = settings == null ? null : settings.get(key);
        return value == null ? key.startsWith("include") : Boolean.parseBoolean(value); //$NON-NLS-1$
    }

    public boolean getBoolean(String key) {
        return getBoolean(settings, key);
    }

    public String getString(String key, String defaultValue) {
        String value = settings == null ? null : settings.get(key);
        return value == null ? defaultValue : value;
    }

    public void append(IExportPart part) {
        parts.add(part);
    }

    public List<IExportPart> getParts() {
        return parts;
    }

    public void start(Display display, Shell shell) throws InvocationTargetException {
        this.display = display;
        this.shell = shell;
    }

    protected void write(IProgressMonitor monitor, IExportPart part)
            throws InvocationTargetException, InterruptedException {
    }

    public void end() throws InvocationTargetException {
    }

    public Display getDisplay() {
        return display != null ? display : Display.getDefault();
    }

    public Shell getShell() {
        return shell;
    }

    /** A style of the map's workbook, or null. */
    public IStyle getStyle(String styleId) {
        return styleId == null ? null : sheet.getOwnedWorkbook().getStyleSheet().findStyle(styleId);
    }

    /** An attachment of the map's workbook, or null. */
    public IFileEntry getFileEntry(String entryPath) {
        return sheet.getOwnedWorkbook().getManifest().getFileEntry(entryPath);
    }

    /**
     * Whether a topic's contents are shown as a picture of its branch: with includeOverview, for
     * a topic with attached children that is the central topic or, with separateOverview, any.
     */
    public boolean hasOverview(ITopic topic) {
        return getBoolean("includeOverview") && topic.hasChildren(ITopic.ATTACHED) //$NON-NLS-1$
                && (topic == centralTopic || getBoolean("separateOverview")); //$NON-NLS-1$
    }

    public MindMapImageExporter createOverviewExporter(ITopic topic) {
        return new MindMapImageExporter(getDisplay(), topic);
    }

    public void log(Throwable e, String message) {
        Logger.log(e, message);
    }
}
