// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.ui.editor;

import org.eclipse.ui.IEditorInput;

/** The host's map editor, as far as an export asks it: its input (the map's file). */
public interface IGraphicalEditor {
    IEditorInput getEditorInput();
}
