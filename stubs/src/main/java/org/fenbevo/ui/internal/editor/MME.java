// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.internal.editor;

import java.io.File;

import org.eclipse.ui.IEditorInput;

/** Editor-input helpers of the host. */
public class MME {

    /** The file an editor input stands for (its adapter to File), or null. */
    public static File getFile(IEditorInput input) {
        return input == null ? null : input.getAdapter(File.class);
    }
}
