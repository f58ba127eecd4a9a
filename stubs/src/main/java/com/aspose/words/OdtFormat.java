// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.odftoolkit.odfdom.dom.element.text.TextHElement;
import org.odftoolkit.odfdom.dom.element.text.TextPElement;
import org.odftoolkit.simple.TextDocument;
import org.odftoolkit.simple.draw.Image;

/**
 * Writes ODT through simple-odf, laid out as PdfRtfFormat does: list labels as text, a TOC field
 * as one line per heading, a page break between sections, custom properties as user-defined
 * metadata.
 */
class OdtFormat {

    static void save(Document doc, String path) throws Exception {
        TextDocument t = TextDocument.newTextDocument();
        List<File> temp = new ArrayList<File>();
        try {
            for (DocumentProperty p : doc.getCustomDocumentProperties().all())
                t.getOfficeMetadata().setUserDefinedData(p.getName(), "string", //$NON-NLS-1$
                        String.valueOf(p.getValue()));
            Map<Paragraph, String> labels = PdfRtfFormat.labels(doc);
            for (Node s : doc.children) {
                // Each section after the first begins with a page break here, whereas the library
                // follows each section's own start type, such as a continuous break that keeps
                // text on the same page.
                if (s != doc.getFirstChild())
                    t.addPageBreak();
                for (Paragraph p : ((Section) s).getBody().getParagraphs())
                    write(t, doc, p, labels, temp);
            }
            t.save(new File(path));
        } finally {
            t.close();
            for (File f : temp)
                f.delete();
        }
    }

    private static void write(TextDocument t, Document doc, Paragraph p, Map<Paragraph, String> labels,
            List<File> temp) throws Exception {
        org.odftoolkit.simple.text.Paragraph op = t.addParagraph(null);
        int style = p.getParagraphFormat().getStyleIdentifier();
        if (style >= 1 && style <= 9)
            op.applyHeading(true, style);
        else if (style == 62)
            op.setStyleName("Title"); //$NON-NLS-1$
        if (labels.containsKey(p))
            op.appendTextContentNotCollapsed(labels.get(p) + ' ');
        String code = null, link = null;
        int toc = 0;
        for (Node n : p.children) {
            if (n.getNodeType() == 16) {
                code = ""; //$NON-NLS-1$
            } else if (n.getNodeType() == 17 && code != null) {
                link = PdfRtfFormat.hyperlink(code);
                toc = PdfRtfFormat.tocLevels(code);
                code = null;
            } else if (n.getNodeType() == 18) {
                link = null;
            } else if (n instanceof BookmarkStart) {
                String name = ((BookmarkStart) n).name;
                if (op.getOdfElement() instanceof TextHElement)
                    ((TextHElement) op.getOdfElement()).newTextBookmarkElement(name);
                else
                    ((TextPElement) op.getOdfElement()).newTextBookmarkElement(name);
            } else if (n instanceof Run && code != null) {
                code += n.getText();
            } else if (n instanceof Run) {
                String text = n.getText().replace(ControlChar.LINE_BREAK, "\n"); //$NON-NLS-1$
                if (link == null)
                    op.appendTextContentNotCollapsed(text);
                else
                    op.appendHyperlink(text, link.startsWith("#") ? new URI(null, null, link.substring(1)) //$NON-NLS-1$
                            : new URI(link));
            } else if (n instanceof Shape) {
                ImageData data = ((Shape) n).getImageData();
                File f = File.createTempFile("word", FileFormatUtil.imageTypeToExtension(data.getImageType())); //$NON-NLS-1$
                temp.add(f);
                Files.write(f.toPath(), data.bytes);
                Image.newImage(op, f.toURI());
            }
        }
        if (toc > 0)
            for (Paragraph h : PdfRtfFormat.paragraphs(doc)) {
                int level = h.getParagraphFormat().getStyleIdentifier();
                if (level >= 1 && level <= toc)
                    t.addParagraph(PdfRtfFormat.tocEntry(h, labels));
            }
    }
}
