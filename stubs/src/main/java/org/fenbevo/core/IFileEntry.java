// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileEntry {
    String getPath();

    boolean canRead();

    InputStream openInputStream() throws IOException;

    File getFile();
}
