// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.marker.MarkerSheet;
import org.fenbevo.core.style.IStyleSheet;
import org.fenbevo.core.style.StyleSheet;

class Workbook implements IWorkbook, IManifest {
    private static final AtomicInteger COUNT = new AtomicInteger();

    final Map<String, ITopic> topics = new HashMap<String, ITopic>();

    private final List<ISheet> sheets = new ArrayList<ISheet>();

    private final MarkerSheet markerSheet = new MarkerSheet();

    private final StyleSheet styleSheet = new StyleSheet();

    private final String folder = "workbooks/" + COUNT.incrementAndGet() + "/";

    Workbook() {
        markerSheet.setParentSheet(MarkerSheet.getSystemMarkerSheet());
        sheets.add(createSheet());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public ISheet getPrimarySheet() {
        return sheets.isEmpty() ? null : sheets.get(0);
    }

    public List<ISheet> getSheets() {
        return new ArrayList<ISheet>(sheets);
    }

    public ISheet createSheet() {
        return new Sheet(this);
    }

    public void addSheet(ISheet sheet) {
        if (!sheets.contains(sheet))
            sheets.add(sheet);
    }

    public void removeSheet(ISheet sheet) {
        sheets.remove(sheet);
    }

    public ITopic createTopic() {
        Topic t = new Topic(this);
        topics.put(t.getId(), t);
        return t;
    }

    public ITopic findTopic(String id) {
        return id == null ? null : topics.get(id);
    }

    public IRelationship createRelationship(ITopic end1, ITopic end2) {
        Relationship r = new Relationship();
        r.end1 = end1 == null ? null : end1.getId();
        r.end2 = end2 == null ? null : end2.getId();
        ISheet sheet = end1 == null ? null : end1.getOwnedSheet();
        (sheet != null ? sheet : getPrimarySheet()).addRelationship(r);
        return r;
    }

    public INotesContent createNotesContent(String format) {
        if (INotes.HTML.equals(format))
            return new NotesContents.Html();
        if (INotes.PLAIN.equals(format))
            return new NotesContents.Plain();
        return null;
    }

    public IManifest getManifest() {
        return this;
    }

    public IMarkerSheet getMarkerSheet() {
        return markerSheet;
    }

    public IStyleSheet getStyleSheet() {
        return styleSheet;
    }

    // IManifest: attachments live in a folder of the run.

    public IFileEntry createAttachmentFromFilePath(String path) throws IOException {
        File source = new File(path);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String entryPath = "attachments/" + newId() + (dot < 0 ? "" : name.substring(dot));
        File target = new File(dir(), entryPath);
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new FileEntry(entryPath, target);
    }

    public IFileEntry getFileEntry(String entryPath) {
        File file = new File(dir(), entryPath);
        return entryPath == null || !file.isFile() ? null : new FileEntry(entryPath, file);
    }

    private File dir() {
        return new File(Core.getWorkspace().getTempDir(folder));
    }

    static class FileEntry implements IFileEntry {
        private final String path;

        private final File file;

        FileEntry(String path, File file) {
            this.path = path;
            this.file = file;
        }

        public String getPath() {
            return path;
        }

        public boolean canRead() {
            return file.canRead();
        }

        public InputStream openInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public File getFile() {
            return file;
        }
    }

    class Relationship implements IRelationship {
        private final String id = newId();

        String end1, end2, title;

        public String getId() {
            return id;
        }

        public String getEnd1Id() {
            return end1;
        }

        public void setEnd1Id(String id) {
            end1 = id;
        }

        public String getEnd2Id() {
            return end2;
        }

        public void setEnd2Id(String id) {
            end2 = id;
        }

        public ITopic getEnd1() {
            return findTopic(end1);
        }

        public ITopic getEnd2() {
            return findTopic(end2);
        }

        public String getTitleText() {
            return title;
        }

        public void setTitleText(String title) {
            this.title = title;
        }
    }
}
