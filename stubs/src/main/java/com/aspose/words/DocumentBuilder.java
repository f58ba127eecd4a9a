// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes into a document at a cursor: the end of the current paragraph. A new paragraph starts in
 * Normal style, outside the list.
 */
public class DocumentBuilder {

    private final Document document;

    private Paragraph paragraph;

    public DocumentBuilder(Document document) {
        this.document = document;
        moveToDocumentStart();
    }

    public Document getDocument() {
        return document;
    }

    /** Puts the cursor in the document's first paragraph (null when the first body has none). */
    public void moveToDocumentStart() {
        paragraph = document.getFirstSection().getBody().getParagraphs().get(0);
    }

    public Paragraph getCurrentParagraph() {
        return paragraph;
    }

    public Section getCurrentSection() {
        Node n = paragraph;
        while (n != null && !(n instanceof Section))
            n = n.parent;
        return n == null ? document.getFirstSection() : (Section) n;
    }

    public ParagraphFormat getParagraphFormat() {
        return paragraph.getParagraphFormat();
    }

    public ListFormat getListFormat() {
        return paragraph.getListFormat();
    }

    /** Writes text; line breaks become ControlChar.LINE_BREAK. */
    public void write(String text) {
        paragraph.appendChild(new Run(text.replaceAll("\r\n|\n|\r", ControlChar.LINE_BREAK))); //$NON-NLS-1$
    }

    public void writeln(String text) {
        write(text);
        insertParagraph();
    }

    public Paragraph insertParagraph() {
        paragraph = (Paragraph) paragraph.parent.appendChild(new Paragraph());
        return paragraph;
    }

    /** Starts a new section, the cursor in its first paragraph. */
    public void insertSectionBreak() {
        Section section = (Section) document.appendChild(new Section());
        paragraph = (Paragraph) section.getBody().appendChild(new Paragraph());
    }

    public void startBookmark(String name) {
        paragraph.appendChild(new BookmarkStart(name));
    }

    public void endBookmark(String name) {
        paragraph.appendChild(new BookmarkEnd(name));
    }

    /** A field: start, code run, separator, result run (when not empty), end. */
    static void appendField(Paragraph p, String code, String result) {
        p.appendChild(new FieldChar(16));
        p.appendChild(new Run(code));
        p.appendChild(new FieldChar(17));
        if (result.length() > 0)
            p.appendChild(new Run(result));
        p.appendChild(new FieldChar(18));
    }

    /** A HYPERLINK field to a web address, or to a bookmark of this document. */
    public void insertHyperlink(String displayText, String urlOrBookmark, boolean isBookmark) {
        appendField(paragraph, "HYPERLINK " + (isBookmark ? "\\l " : "") + '"' + urlOrBookmark + '"', //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                displayText);
    }

    /** A TOC field with the given switches (the part after "TOC "). */
    public void insertTableOfContents(String switches) {
        appendField(paragraph, "TOC " + switches, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Shape insertImage(byte[] bytes) {
        return (Shape) paragraph.appendChild(new Shape(new ImageData(bytes)));
    }

    public Shape insertImage(String path) throws IOException {
        return insertImage(Files.readAllBytes(Paths.get(path)));
    }
}
