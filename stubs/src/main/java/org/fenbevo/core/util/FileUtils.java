// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    public static File ensureDirectory(File dir) {
        dir.mkdirs();
        return dir;
    }

    public static File ensureFileParent(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        return file;
    }

    /** Copies everything from in to out; closes both when asked. */
    public static void transfer(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            in.transferTo(out);
            out.flush();
        } finally {
            if (close) {
                try {
                    in.close();
                } finally {
                    out.close();
                }
            }
        }
    }
}
