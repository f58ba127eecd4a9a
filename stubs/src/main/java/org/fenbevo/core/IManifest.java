// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.io.IOException;

public interface IManifest {
    /** Copies the file into the workbook's attachment folder. */
    IFileEntry createAttachmentFromFilePath(String path) throws IOException;

    /** Null when the workbook holds no such file. */
    IFileEntry getFileEntry(String entryPath);
}
