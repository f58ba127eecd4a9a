// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public final class Core {
    private static final WorkbookBuilder BUILDER = new WorkbookBuilder();

    private static final Workspace WORKSPACE = new Workspace();

    private Core() {
    }

    public static WorkbookBuilder getWorkbookBuilder() {
        return BUILDER;
    }

    public static Workspace getWorkspace() {
        return WORKSPACE;
    }

    public static final class WorkbookBuilder {
        public IWorkbook createWorkbook() {
            return new Workbook();
        }
    }

    /** Temp folders under system property "org.fenbevo.core.workspace", else one temp folder per JVM. */
    public static final class Workspace {
        private File root;

        /** Creates and returns the folder {@code <root>/<subPath>} (keeps subPath's trailing "/"). */
        public synchronized String getTempDir(String subPath) {
            if (root == null) {
                String p = System.getProperty("org.fenbevo.core.workspace");
                try {
                    root = p != null ? new File(p) : Files.createTempDirectory("fenbevo-run").toFile();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            new File(root, subPath).mkdirs();
            return root.getAbsolutePath() + "/" + subPath;
        }
    }
}
