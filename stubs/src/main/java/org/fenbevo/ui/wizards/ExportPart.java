// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.ITopic;

/** A part of an Exporter; writing it hands it to the exporter's write(monitor, part). */
public abstract class ExportPart implements IExportPart {

    private final Exporter exporter;
    private final Object element;

    public ExportPart(Exporter exporter, Object element) {
        this.exporter = exporter;
        this.element = element;
    }

    public Exporter getExporter() {
        return exporter;
    }

    public Object getElement() {
        return element;
    }

    protected boolean isCentralTopic(ITopic topic) {
        return topic == exporter.getCentralTopic();
    }

    public void write(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        exporter.write(monitor, this);
    }
}
