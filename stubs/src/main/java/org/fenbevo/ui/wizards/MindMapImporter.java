// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.util.Logger;

/** Base of the importers: reads a file into new sheets of a workbook. */
public abstract class MindMapImporter {

    private final String sourcePath;
    private final IWorkbook targetWorkbook;
    private final List<ISheet> targetSheets = new ArrayList<ISheet>();
    private IProgressMonitor monitor = new NullProgressMonitor();

    public MindMapImporter(String sourcePath, IWorkbook targetWorkbook) {
        this.sourcePath = sourcePath;
        this.targetWorkbook = targetWorkbook;
    }

    public abstract void build() throws InvocationTargetException, InterruptedException;

    public String getSourcePath() {
        return sourcePath;
    }

    public IWorkbook getTargetWorkbook() {
        return targetWorkbook;
    }

    public IProgressMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    protected void log(Throwable e, String message) {
        Logger.log(e, message);
    }

    /** The source file's name without its extension. */
    protected String getSuggestedSheetTitle() {
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Adds a built sheet to the target workbook. */
    protected void addTargetSheet(ISheet sheet) {
        targetWorkbook.addSheet(sheet);
        targetSheets.add(sheet);
    }

    public List<ISheet> getTargetSheets() {
        return targetSheets;
    }

    /** Runs after a build; the host's part may override it. */
    protected void postBuilded() {
    }
}
