// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.style;

import java.util.Collection;

public interface IStyleSheet {
    IStyle findStyle(String id);

    /** A new style with a new id, not yet added. */
    IStyle createStyle(String type);

    void addStyle(IStyle style);

    Collection<IStyle> getAllStyles();
}
