// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;

/** Writes a map to a file: start, then every part's write, then end. */
public interface IExporter {
    ISheet getSheet();

    ITopic getCentralTopic();

    boolean getBoolean(String key);

    String getString(String key, String defaultValue);

    List<IExportPart> getParts();

    void start(Display display, Shell shell) throws InvocationTargetException;

    void end() throws InvocationTargetException;
}
