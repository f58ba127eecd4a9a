// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import org.fenbevo.core.ITopic;

public class ExportUtils {

    /**
     * The numbering shown before a topic's title, or null when the topic is not numbered. The
     * model keeps no numbering formats, so no topic is numbered.
     */
    public static String getNumberingText(ITopic topic, ITopic centralTopic) {
        return null;
    }
}
