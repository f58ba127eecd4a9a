// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.internal.dialogs;

/** The host's dialog texts (English). */
public class DialogMessages {
    public static String Save_title = "Save"; //$NON-NLS-1$
}
