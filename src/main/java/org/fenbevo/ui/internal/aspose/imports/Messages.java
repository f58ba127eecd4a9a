package org.fenbevo.ui.internal.aspose.imports;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the importers, filled by NLS from the messages bundle beside this class.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "org.fenbevo.ui.internal.aspose.imports.messages"; //$NON-NLS-1$

    public static String WordImport_CreateBuilder;
    public static String WordImport_ReadingNode;
    public static String WordImport_ReadingCentralTopic;
    public static String WordImport_ReadingContent;
    public static String Importer_CentralTopic;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
