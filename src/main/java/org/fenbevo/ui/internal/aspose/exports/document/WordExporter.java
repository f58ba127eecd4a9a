/*
 * Turns a sheet into a Word-family document in two stages. First init() walks the topic tree,
 * bookmarks each topic and appends one part for each piece of output. Then write() hands each part
 * the single DocumentBuilder that start() creates. Parts read the exporter's options by key
 * (includeMarkers, includeNotes, level, number and others) and read its bookmark map, so
 * relationship and internal-link targets resolve only to topics that init() has visited. end()
 * saves the built document in the format chosen by version, before the base class finishes.
 */
package org.fenbevo.ui.internal.aspose.exports.document;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.License;
import com.aspose.words.SaveFormat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.IFileEntry;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.IHyperlinkSpan;
import org.fenbevo.core.IImageSpan;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.IRelationship;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ISpan;
import org.fenbevo.core.ISummary;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.util.FileUtils;
import org.fenbevo.core.util.HyperlinkUtils;
import org.fenbevo.core.util.Point;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.aspose.AsposeConstants;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.mindmap.MindMapImageExporter;
import org.fenbevo.ui.wizards.ExportPart;
import org.fenbevo.ui.wizards.Exporter;
import org.fenbevo.ui.wizards.IExportPart;

/**
 * Writes a sheet as a Word-family document (version 1 .doc, 2 .docx, 3 RTF, 4 PDF, 5 ODT). The
 * first section holds the central topic (Title style), a table of contents and the overview; the
 * second one every topic as Heading 1-9 by depth with its contents. WordImporter reads it back.
 */
public class WordExporter extends Exporter implements AsposeConstants {

    /** How many heading levels the table of contents shows. */
    public static enum Content {
        /**
         * The ordinal plus one is the deepest heading level in the table-of-contents switch, so
         * Level3 (ordinal 2) gives "1-3".
         */
        Level1, Level2, Level3, Level4, Level5, Level6, Level7, Level8, Level9;

        /**
         * The nine texts are in declaration order, so index i describes the constant with ordinal
         * i.
         */
        public static String[] getDescriptions() {
            return new String[] { ExportMessages.DocumentPage_ContentLevel1,
                    ExportMessages.DocumentPage_ContentLevel2,
                    ExportMessages.DocumentPage_ContentLevel3,
                    ExportMessages.DocumentPage_ContentLevel4,
                    ExportMessages.DocumentPage_ContentLevel5,
                    ExportMessages.DocumentPage_ContentLevel6,
                    ExportMessages.DocumentPage_ContentLevel7,
                    ExportMessages.DocumentPage_ContentLevel8,
                    ExportMessages.DocumentPage_ContentLevel9 };
        }
    }

    /** Down to which heading level the headings are numbered. */
    public static enum NumberLevel {
        /**
         * The ordinal plus one is the deepest heading depth that becomes a list item; see
         * HeadingPart.
         */
        Level1, Level2, Level3, Level4, Level5, Level6, Level7, Level8, Level9;

        public static String[] getDescriptions() {
            return new String[] { ExportMessages.DocumentPage_NumberLevel1,
                    ExportMessages.DocumentPage_NumberLevel2,
                    ExportMessages.DocumentPage_NumberLevel3,
                    ExportMessages.DocumentPage_NumberLevel4,
                    ExportMessages.DocumentPage_NumberLevel5,
                    ExportMessages.DocumentPage_NumberLevel6,
                    ExportMessages.DocumentPage_NumberLevel7,
                    ExportMessages.DocumentPage_NumberLevel8,
                    ExportMessages.DocumentPage_NumberLevel9 };
        }
    }

    /**
     * Style identifiers passed to setStyleIdentifier; headings pass their depth 1 to 9 directly
     * instead of a constant.
     */
    private static final int STYLE_NORMAL = 0;

    private static final int STYLE_TITLE = 62;

    private static final String TEMP_PATH = "export/word/"; //$NON-NLS-1$

    /**
     * Each part keeps the builder only for the duration of write(DocumentBuilder), so the helpers
     * below work on the document being built.
     */
    private abstract static class WordExportPart extends ExportPart {

        protected DocumentBuilder builder;

        public WordExportPart(WordExporter exporter, Object element) {
            super(exporter, element);
        }

        @Override
        public WordExporter getExporter() {
            return (WordExporter) super.getExporter();
        }

        public void write(DocumentBuilder builder) throws Exception {
            this.builder = builder;
            write();
        }

        protected abstract void write() throws Exception;

        /** Starts a paragraph, or takes the current one while it is still empty. */
        protected void paragraph(int style, int listLevel) {
            // Reusing an empty current paragraph means the first part written does not leave a
            // blank paragraph before it, and a part that wrote nothing leaves no gap.
            if (builder.getCurrentParagraph().hasChildNodes())
                builder.insertParagraph();
            builder.getParagraphFormat().setStyleIdentifier(style);
            builder.getListFormat().setListLevel(listLevel);
        }

        /** A picture; a paragraph never starts with one that is not its only content. */
        protected void picture(byte[] bytes, String title, boolean leadingText) {
            if (bytes == null)
                return;
            // Only NotesPart passes true, for images inside HTML notes; an empty write goes first
            // when the paragraph has no content yet.
            if (leadingText && !builder.getCurrentParagraph().hasChildNodes())
                builder.write(""); //$NON-NLS-1$
            builder.insertImage(bytes).getImageData().setTitle(title);
        }
    }

    /** The central topic in Title style, then the table of contents. */
    private static class TitlePart extends WordExportPart {

        public TitlePart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() {
            paragraph(STYLE_TITLE, -1);
            getExporter().writeTitle(builder, (ITopic) getElement());
            paragraph(STYLE_NORMAL, -1);
            // getLevel gives a 0-based index, so a stored "Level2" yields the switch \o "1-2" and
            // no stored value yields \o "1-3".
            builder.insertTableOfContents("\\o \"1-" //$NON-NLS-1$
                    + (getExporter().getLevel("level", Content.values()) + 1) //$NON-NLS-1$
                    + "\" \\h \\z \\u"); //$NON-NLS-1$
        }
    }

    private static class OverviewPart extends WordExportPart {

        public OverviewPart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() throws IOException {
            paragraph(STYLE_NORMAL, -1);
            // The overview is inserted from the PNG file that createOverviewPath has already
            // written, so that file must exist when this part runs.
            builder.insertImage(getExporter().createOverviewPath((ITopic) getElement()))
                    .getImageData().setTitle(wdOverviewTitle);
        }
    }

    private static class SectionBreakPart extends WordExportPart {

        public SectionBreakPart(WordExporter exporter) {
            super(exporter, null);
        }

        @Override
        protected void write() {
            // Everything after this break, starting with the central topic's own contents, falls
            // into the second section.
            builder.insertSectionBreak();
        }
    }

    /** A topic as a heading: style Heading n by depth, numbered down to the numbering level. */
    private static class HeadingPart extends WordExportPart {

        private int level;

        private boolean numbered;

        public HeadingPart(WordExporter exporter, ITopic topic, int level, boolean numbered) {
            super(exporter, topic);
            // Deeper topics are clamped to 9, so depth 12 is still written with style identifier
            // 9.
            this.level = Math.min(level, 9);
            this.numbered = numbered;
        }

        @Override
        protected void write() {
            // Example: number stored as "Level2" (ordinal 1) numbers depths 1 and 2 at list levels
            // 0 and 1; depth 3 gets list level -1, and so do floating topics, whose numbered is
            // false.
            boolean listItem = numbered
                    && level <= getExporter().getLevel("number", NumberLevel.values()) + 1; //$NON-NLS-1$
            paragraph(level, listItem ? level - 1 : -1);
            getExporter().writeTitle(builder, (ITopic) getElement());
        }
    }

    private static class MarkersPart extends WordExportPart {

        public MarkersPart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() throws IOException {
            paragraph(STYLE_NORMAL, -1);
            // All markers share one paragraph, one picture after another; an IOException from
            // drawing a marker ends the part.
            for (IMarkerRef ref : ((ITopic) getElement()).getMarkerRefs())
                picture(getExporter().createMarkerImage(ref), wdMarkerTitle + ref.getMarkerId(), false);
        }
    }

    private static class LabelsPart extends WordExportPart {

        public LabelsPart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() {
            paragraph(STYLE_NORMAL, -1);
            builder.write(WizardMessages.DocumentExportPage_IncludeLabels + ": " //$NON-NLS-1$
                    + String.join(", ", ((ITopic) getElement()).getLabels())); //$NON-NLS-1$
        }
    }

    private static class ImagePart extends WordExportPart {

        public ImagePart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() {
            // readAttachment yields null for a missing or unreadable entry, and then no paragraph
            // is started at all.
            byte[] bytes = getExporter().readAttachment(((ITopic) getElement()).getImage().getSource());
            if (bytes != null) {
                paragraph(STYLE_NORMAL, -1);
                picture(bytes, wdImageTitle, false);
            }
        }
    }

    /** Notes as Normal paragraphs: plain notes one a line, HTML notes with their images. */
    private static class NotesPart extends WordExportPart {

        public NotesPart(WordExporter exporter, INotesContent content) {
            super(exporter, content);
        }

        @Override
        protected void write() {
            if (getElement() instanceof IPlainNotesContent) {
                // CRLF is tried first, so it counts as one break; String.split drops trailing
                // empty strings, so "a\n\n" gives one paragraph and empty text gives one empty
                // paragraph.
                for (String line : ((IPlainNotesContent) getElement()).getTextContent()
                        .split("\r\n|\n|\r")) { //$NON-NLS-1$
                    paragraph(STYLE_NORMAL, -1);
                    builder.write(line);
                }
                return;
            }
            for (IParagraph p : ((IHtmlNotesContent) getElement()).getParagraphs()) {
                paragraph(STYLE_NORMAL, -1);
                writeSpans(p.getSpans());
            }
        }

        /**
         * A hyperlink span contributes only the text and images of its inner spans, written
         * recursively; the link itself is not kept.
         */
        private void writeSpans(List<ISpan> spans) {
            for (ISpan span : spans) {
                if (span instanceof ITextSpan)
                    builder.write(((ITextSpan) span).getTextContent());
                else if (span instanceof IHyperlinkSpan)
                    writeSpans(((IHyperlinkSpan) span).getSpans());
                else if (span instanceof IImageSpan)
                    picture(getExporter().readAttachment(((IImageSpan) span).getSource()),
                            wdNoteImageTitle, true);
            }
        }
    }

    /**
     * "See also:" and, for each relationship, its title in parentheses, a bookmark to_ (or from_)
     * the other topic's bookmark, and a link to the other topic.
     */
    private static class RelationshipsPart extends WordExportPart {

        public RelationshipsPart(WordExporter exporter, ITopic topic) {
            super(exporter, topic);
        }

        @Override
        protected void write() {
            List<IRelationship> relationships = new ArrayList<IRelationship>();
            // Only relationships with both ends bookmarked are listed, which relies on init()
            // having bookmarked every exported topic before parts are written.
            for (IRelationship rel : getExporter().getRelationships((ITopic) getElement()))
                if (getExporter().bookmarks.containsKey(rel.getEnd1())
                        && getExporter().bookmarks.containsKey(rel.getEnd2()))
                    relationships.add(rel);
            if (relationships.isEmpty())
                return;
            paragraph(STYLE_NORMAL, -1);
            builder.write(WizardMessages.Export_SeeAlso + ": "); //$NON-NLS-1$
            for (int i = 0; i < relationships.size(); i++) {
                IRelationship rel = relationships.get(i);
                // Identity with end1 decides the direction; for a relationship from a topic to
                // itself, end1 matches, so other is the topic itself.
                boolean to = rel.getEnd1() == getElement();
                ITopic other = to ? rel.getEnd2() : rel.getEnd1();
                String title = rel.getTitleText();
                builder.write((i > 0 ? "; " : "") //$NON-NLS-1$ //$NON-NLS-2$
                        + (title == null || title.trim().length() == 0 ? "" : "(" + title + ") ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // The name shares the set used by topic bookmarks, so it never clashes with one; a
                // second link to a topic with bookmark "Idea" gets "to_Idea,2".
                String name = getExporter().uniqueName(
                        (to ? "to_" : "from_") + getExporter().bookmarks.get(other), ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                builder.startBookmark(name);
                builder.endBookmark(name);
                // The third argument true makes the bookmark name the link target, so clicking the
                // text jumps to the other topic's heading.
                builder.insertHyperlink(other.getTitleText(), getExporter().bookmarks.get(other), true);
            }
        }
    }

    /** The custom document properties: the theme, and each floating topic's position. */
    private static class PropertiesPart extends WordExportPart {

        public PropertiesPart(WordExporter exporter) {
            super(exporter, null);
        }

        @Override
        protected void write() {
            ISheet sheet = getExporter().getSheet();
            if (sheet.getTheme() != null)
                builder.getDocument().getCustomDocumentProperties().add("theme", //$NON-NLS-1$
                        sheet.getTheme().getId());
            // The theme property is written even when floating topics are left out.
            if (!getExporter().getBoolean("includeFloatingTopics")) //$NON-NLS-1$
                return;
            for (ITopic floating : getExporter().getCentralTopic().getChildren(ITopic.DETACHED)) {
                Point p = floating.getPosition();
                // Each position is stored under the topic's title as text such as "(120,-40)";
                // topics without a position are skipped.
                if (p != null)
                    builder.getDocument().getCustomDocumentProperties()
                            .add(floating.getTitleText(), "(" + p.x + "," + p.y + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    private String targetPath;

    /**
     * 1 to 5, an index into the formats table in end().
     */
    private int version;

    /**
     * Created in start(); every part writes through this one builder, so parts must be written in
     * the order init() appended them.
     */
    private DocumentBuilder builder;

    private File tempDir;

    /** Each exported topic's bookmark: its title with underscores, "_2", "_3"... when repeated. */
    private Map<ITopic, String> bookmarks = new HashMap<ITopic, String>();

    /**
     * Every bookmark name handed out so far, shared by topic and relationship bookmarks.
     */
    private Set<String> names = new HashSet<String>();

    /** The source editor is not needed: the overview is drawn from the sheet. */
    public WordExporter(ISheet sheet, ITopic centralTopic, String targetPath,
            int version, IDialogSettings settings, IGraphicalEditor sourceEditor) {
        super(sheet, centralTopic);
        this.targetPath = targetPath;
        this.version = version;
        setDialogSettings(settings);
    }

    public void init() {
        ITopic central = getCentralTopic();
        // The central topic is bookmarked first so that it gets its title's plain name before any
        // topic with the same title.
        bookmark(central);
        append(new TitlePart(this, central));
        if (hasOverview(central))
            append(new OverviewPart(this, central));
        append(new SectionBreakPart(this));
        // The central topic's markers, notes and other contents open the second section, ahead of
        // its children.
        appendContents(central);
        appendChildren(central, 1, true);
        if (getBoolean("includeFloatingTopics")) { //$NON-NLS-1$
            // Floating topics start again at depth 1 and are never numbered.
            for (ITopic floating : central.getChildren(ITopic.DETACHED))
                appendTopic(floating, 1, false);
        }
        append(new PropertiesPart(this));
    }

    private void appendTopic(ITopic topic, int level, boolean numbered) {
        bookmark(topic);
        append(new HeadingPart(this, topic, level, numbered));
        appendContents(topic);
        appendChildren(topic, level + 1, numbered);
    }

    /** What follows a topic's heading (for the central topic: the start of the second section). */
    private void appendContents(ITopic topic) {
        if (getBoolean("includeMarkers") && !topic.getMarkerRefs().isEmpty()) //$NON-NLS-1$
            append(new MarkersPart(this, topic));
        if (getBoolean("includeLabels") && !topic.getLabels().isEmpty()) //$NON-NLS-1$
            append(new LabelsPart(this, topic));
        if (getBoolean("includeImage") && topic.getImage().getSource() != null) //$NON-NLS-1$
            append(new ImagePart(this, topic));
        INotes notes = topic.getNotes();
        if (getBoolean("includeNotes") && !notes.isEmpty()) { //$NON-NLS-1$
            INotesContent content = notes.getContent(INotes.HTML);
            // HTML notes are preferred; plain notes are used only when no HTML content exists.
            append(new NotesPart(this, content != null ? content : notes.getContent(INotes.PLAIN)));
        }
        if (getBoolean("includeRelationships") && !getRelationships(topic).isEmpty()) //$NON-NLS-1$
            append(new RelationshipsPart(this, topic));
    }

    private void appendChildren(ITopic topic, int level, boolean numbered) {
        // Attached children come first, then summary topics at the same depth as those children,
        // if includeSummaries is set.
        for (ITopic child : topic.getChildren(ITopic.ATTACHED))
            appendTopic(child, level, numbered);
        if (getBoolean("includeSummaries")) { //$NON-NLS-1$
            for (ISummary summary : topic.getSummaries())
                if (summary.getTopic() != null)
                    appendTopic(summary.getTopic(), level, numbered);
        }
    }

    private List<IRelationship> getRelationships(ITopic topic) {
        List<IRelationship> list = new ArrayList<IRelationship>();
        // Matches ends by identity and scans every relationship of the sheet on each call.
        for (IRelationship rel : getSheet().getRelationships())
            if (rel.getEnd1() == topic || rel.getEnd2() == topic)
                list.add(rel);
        return list;
    }

    private void bookmark(ITopic topic) {
        // "My  idea " becomes "My_idea", and a later "My idea" becomes "My_idea_2"; a null title
        // becomes the text "null".
        bookmarks.put(topic, uniqueName(String.valueOf(topic.getTitleText()).trim()
                .replaceAll("\\s+", "_"), "_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private String uniqueName(String name, String separator) {
        String unique = name;
        // Set.add returns false for a name already taken, so suffixes 2, 3 and so on are tried
        // until one is new.
        for (int i = 2; !names.add(unique); i++)
            unique = name + separator + i;
        return unique;
    }

    /** The option's level as an index (0 for Level1); Level3 when none is stored. */
    private int getLevel(String key, Enum<?>[] levels) {
        // Any value that matches no constant name, including null, falls through to the default
        // index 2.
        String value = getString(key, null);
        for (Enum<?> level : levels)
            if (level.name().equals(value))
                return level.ordinal();
        return 2;
    }

    /**
     * A topic's title between its bookmark's start and end: as a link when the topic has a web
     * link or a link to an exported topic (includeHyperlink) or an attachment (includeAttachment).
     */
    private void writeTitle(DocumentBuilder builder, ITopic topic) {
        String title = topic.getTitleText();
        String link = topic.getHyperlink();
        String bookmark = bookmarks.get(topic);
        // The bookmark wraps the title whether or not it becomes a link, so relationship links and
        // internal links can reach it.
        builder.startBookmark(bookmark);
        if (link != null && HyperlinkUtils.isAttachmentURL(link)) {
            // When attachments are excluded or copying fails, link becomes null and the title is
            // written as plain text below.
            link = getBoolean("includeAttachment") ? copyAttachment(link) : null; //$NON-NLS-1$
            if (link != null)
                builder.insertHyperlink(title, link, false);
        } else if (link != null && getBoolean("includeHyperlink")) { //$NON-NLS-1$
            if (link.startsWith("fenbevo:#")) { //$NON-NLS-1$
                // 9 is the length of the prefix "fenbevo:#"; a topic that is not found or was not
                // exported has no bookmark, so the title stays plain.
                ITopic target = getSheet().getOwnedWorkbook().findTopic(link.substring(9));
                link = bookmarks.get(target);
                if (link != null)
                    builder.insertHyperlink(title, link, true);
            } else {
                builder.insertHyperlink(title, link, false);
            }
        } else {
            // Clearing link here makes a topic with a web link but includeHyperlink off fall
            // through to plain text.
            link = null;
        }
        if (link == null)
            builder.write(title);
        builder.endBookmark(bookmark);
    }

    /** Copies an attachment into the folder "<document name>_files" beside the document. */
    private String copyAttachment(String url) {
        String entryPath = HyperlinkUtils.toAttachmentPath(url);
        byte[] bytes = readAttachment(url);
        if (bytes == null)
            return null;
        // "report.v2.docx" gives "report.v2_files"; only the last extension is removed.
        String base = new File(targetPath).getName().replaceFirst("\\.[^.]*$", "") + "_files"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        File file = new File(new File(new File(targetPath).getAbsoluteFile().getParentFile(), base),
                new File(entryPath).getName());
        try (FileOutputStream out = new FileOutputStream(FileUtils.ensureFileParent(file))) {
            out.write(bytes);
        } catch (IOException e) {
            log(e, NLS.bind(Message_FailedToCopyAttachment, entryPath));
            return null;
        }
        // The returned address is relative to the document, for example "report_files/pic.png".
        return base + "/" + file.getName(); //$NON-NLS-1$
    }

    private byte[] readAttachment(String url) {
        // Returns null rather than throwing for non-attachment URLs, absent or unreadable entries
        // and read errors, and callers skip the picture on null.
        if (url == null || !HyperlinkUtils.isAttachmentURL(url))
            return null;
        String entryPath = HyperlinkUtils.toAttachmentPath(url);
        IFileEntry entry = getFileEntry(entryPath);
        if (entry == null || !entry.canRead())
            return null;
        try (InputStream in = entry.openInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            log(e, NLS.bind(Message_FailedToCopyAttachment, entryPath));
            return null;
        }
    }

    /** A small round picture for a marker, coloured by its id, as PNG. */
    private byte[] createMarkerImage(IMarkerRef ref) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The low 8 bits of the id's hash map to a hue from 0 to 1 (51 gives 0.2), so the same id
        // always gets the same colour.
        g.setColor(Color.getHSBColor((ref.getMarkerId().hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        // A 14-pixel circle centred in the 16-pixel image, with a 1-pixel transparent margin.
        g.fillOval(1, 1, 14, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out); //$NON-NLS-1$
        return out.toByteArray();
    }

    /** Writes the picture of the topic's branch, as PPTExporter does, and returns its path. */
    private String createOverviewPath(ITopic topic) {
        File file = new File(getTempDir(), "overview" + topic.getId() + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
        final MindMapImageExporter exporter = createOverviewExporter(topic);
        exporter.setTargetFile(file);
        // syncExec runs the export on the UI thread and waits for it, so the file is written
        // before its path is returned.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                exporter.export();
            }
        });
        return file.getAbsolutePath();
    }

    private File getTempDir() {
        if (tempDir == null) {
            // One folder for each exporter, named by the 14 digits of year through second, created
            // on first use and reused for every overview.
            String id = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", //$NON-NLS-1$
                    System.currentTimeMillis());
            tempDir = FileUtils.ensureDirectory(
                    new File(Core.getWorkspace().getTempDir(TEMP_PATH), id));
        }
        return tempDir;
    }

    @Override
    public void start(Display display, Shell shell)
            throws InvocationTargetException {
        // The builder must exist before the first call to write(); it is created after the licence
        // attempt.
        super.start(display, shell);
        try {
            // When the bundle ships no licence file, this gets an empty stream; any failure is
            // swallowed.
            new License().setLicense(new ByteArrayInputStream(
                    AsposePlugin.getAsposeLicense()));
        } catch (Exception e) {
            // refused: the document is written unlicensed
        }
        builder = new DocumentBuilder(new Document());
    }

    protected void write(IProgressMonitor monitor, IExportPart part)
            throws InvocationTargetException, InterruptedException {
        // Parts that are not WordExportPart instances are ignored; a part's failure is wrapped so
        // the caller sees InvocationTargetException.
        if (part instanceof WordExportPart) {
            try {
                ((WordExportPart) part).write(builder);
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        }
    }

    @Override
    public void end() throws InvocationTargetException {
        int[] formats = { SaveFormat.DOC, SaveFormat.DOCX, SaveFormat.RTF,
                SaveFormat.PDF, SaveFormat.ODT };
        try {
            // A version outside 1 to 5 throws an index exception here, which is wrapped like a
            // save failure, and super.end() is then not reached.
            builder.getDocument().save(targetPath, formats[version - 1]);
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
        super.end();
    }
}
