// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/** One piece of an export, written in the order it was appended to its exporter. */
public interface IExportPart {
    Object getElement();

    IExporter getExporter();

    void write(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
