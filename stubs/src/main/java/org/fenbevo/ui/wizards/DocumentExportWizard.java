// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.util.Logger;

/**
 * The host's export wizard: the host's part hands it the map (setSourceMindMap), the editor
 * (setSourceEditor) and may preset the target file (setTargetPath); the settings page keeps the
 * target file. Finish runs the export on the calling (display) thread.
 */
public abstract class DocumentExportWizard extends Wizard implements IExportWizard {

    private IMindMap sourceMindMap;
    private IGraphicalEditor sourceEditor;
    private String targetPath;
    private Throwable exportException;

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public IMindMap getSourceMindMap() {
        return sourceMindMap;
    }

    public void setSourceMindMap(IMindMap sourceMindMap) {
        this.sourceMindMap = sourceMindMap;
    }

    public IGraphicalEditor getSourceEditor() {
        return sourceEditor;
    }

    public void setSourceEditor(IGraphicalEditor sourceEditor) {
        this.sourceEditor = sourceEditor;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /** The failure of the last Finish, or null. */
    public Throwable getExportException() {
        return exportException;
    }

    @Override
    public void addPages() {
        addValidPages();
    }

    protected abstract void addValidPages();

    protected abstract IExporter createExporter();

    protected abstract String getFormatName();

    /** The extension (with its dot) is checked by the wizards; here only a path is asked for. */
    protected boolean isExtensionCompatible(String path, String extension) {
        return path != null && path.length() > 0;
    }

    /** The central topic's title made fit for a file name (no extension). */
    protected String getSuggestedFileName() {
        String title = sourceMindMap == null ? null : sourceMindMap.getCentralTopic().getTitleText();
        title = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return title.length() == 0 ? "untitled" : title; //$NON-NLS-1$
    }

    protected void handleExportException(Throwable e) {
        exportException = e;
        Logger.log(e, "Failed to export to " + targetPath); //$NON-NLS-1$
    }

    /**
     * Exports to the target file: a path whose extension the wizard refuses gets the extension
     * of the suggested file name, before the wizard settles its format. Returns false after a
     * failure, which handleExportException has been told of.
     */
    @Override
    public boolean performFinish() {
        exportException = null;
        try {
            if (targetPath == null || targetPath.trim().length() == 0)
                throw new IllegalStateException("No target file is given."); //$NON-NLS-1$
            String name = new File(targetPath).getName();
            String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')); //$NON-NLS-1$
            if (!isExtensionCompatible(targetPath, extension)) {
                String suggested = getSuggestedFileName();
                if (suggested.lastIndexOf('.') >= 0)
                    targetPath = targetPath + suggested.substring(suggested.lastIndexOf('.'));
            }
            getFormatName(); // the Word, Excel and PPT wizards settle their file type here
            File parent = new File(targetPath).getAbsoluteFile().getParentFile();
            if (parent != null)
                parent.mkdirs();
            Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
            Shell shell = getContainer() != null ? getContainer().getShell() : null;
            doExport(new NullProgressMonitor(), display, shell);
            return true;
        } catch (InvocationTargetException e) {
            handleExportException(e.getCause() != null ? e.getCause() : e);
        } catch (Throwable e) {
            handleExportException(e);
        }
        return false;
    }

    /** createExporter, the exporter's start, every part's write in order, the exporter's end. */
    protected void doExport(IProgressMonitor monitor, Display display, Shell parentShell)
            throws InvocationTargetException, InterruptedException {
        IExporter exporter = createExporter();
        exporter.start(display, parentShell);
        monitor.beginTask("", exporter.getParts().size()); //$NON-NLS-1$
        for (IExportPart part : exporter.getParts()) {
            if (monitor.isCanceled())
                throw new InterruptedException();
            part.write(monitor);
            monitor.worked(1);
        }
        exporter.end();
        monitor.done();
    }
}
