// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.ui.internal.protocols;

import java.io.File;
import java.nio.file.Paths;

/** File URLs and relative paths of topic hyperlinks. */
public final class FilePathParser {
    /** The base for relative links of a workbook that has no file yet. */
    public static final String ABSTRACT_FILE_BASE = System.getProperty("user.home");

    private FilePathParser() {
    }

    /** "file:///a/b" and "file:a/b" give "/a/b" and "a/b". */
    public static String toPath(String fileUrl) {
        if (fileUrl.startsWith("file://"))
            return fileUrl.substring(7);
        if (fileUrl.startsWith("file:"))
            return fileUrl.substring(5);
        return fileUrl;
    }

    public static boolean isPathRelative(String path) {
        return !(new File(path).isAbsolute() || path.startsWith("\\") || path.matches("^[A-Za-z]:[\\\\/].*"));
    }

    public static String toAbsolutePath(String base, String path) {
        if (!isPathRelative(path) || base == null || base.isEmpty())
            return Paths.get(path).normalize().toString();
        return Paths.get(base).resolve(path).normalize().toString();
    }
}
