// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.direct.RtfDirectContent;

/**
 * Writes PDF (OpenPDF) and RTF (OpenRTF) from the document model. List items get their labels
 * (1., 1.1., ...) as text, a TOC field is written as one line per heading of its levels, a section
 * break starts a new page. Bookmarks are PDF destinations and RTF bookmarks.
 */
class PdfRtfFormat {

    static void save(Document doc, String path, boolean pdf) throws Exception {
        com.lowagie.text.Document out = new com.lowagie.text.Document(PageSize.A4);
        try (OutputStream os = new FileOutputStream(path)) {
            if (pdf)
                PdfWriter.getInstance(out, os);
            else
                RtfWriter2.getInstance(out, os);
            for (DocumentProperty p : doc.getCustomDocumentProperties().all())
                out.addHeader(p.getName(), String.valueOf(p.getValue()));
            out.open();
            Map<Paragraph, String> labels = labels(doc);
            for (Node s : doc.children) {
                // As in the ODT writer, every later section starts a new page here, rather than
                // following the section's start type as the library does.
                if (s != doc.getFirstChild())
                    out.newPage();
                for (Paragraph p : ((Section) s).getBody().getParagraphs())
                    write(out, doc, p, labels, pdf);
            }
            out.close();
        }
    }

    private static void write(com.lowagie.text.Document out, Document doc, Paragraph p,
            Map<Paragraph, String> labels, boolean pdf) throws Exception {
        int style = p.getParagraphFormat().getStyleIdentifier();
        // The font is fixed here, whereas the library takes font, size and weight from the
        // document's styles. Title is Helvetica 26 bold, Heading n is 19 minus n in bold (Heading
        // 1 is 18, Heading 9 is 10), and any other style is 11 normal.
        Font font = FontFactory.getFont(FontFactory.HELVETICA, style == 62 ? 26 : style >= 1 && style <= 9 ? 19 - style : 11,
                style == 62 || style >= 1 && style <= 9 ? Font.BOLD : Font.NORMAL);
        Font linkFont = new Font(font);
        linkFont.setColor(Color.BLUE);
        com.lowagie.text.Paragraph para = paragraph(style);
        if (labels.containsKey(p))
            para.add(new Chunk(labels.get(p) + ' ', font));
        String code = null, link = null, dest = null;
        int toc = 0;
        for (Node n : p.children) {
            if (n.getNodeType() == 16) {
                code = ""; //$NON-NLS-1$
            } else if (n.getNodeType() == 17 && code != null) {
                link = hyperlink(code);
                toc = tocLevels(code);
                code = null;
            } else if (n.getNodeType() == 18) {
                link = null;
            } else if (n instanceof BookmarkStart && pdf) {
                dest = ((BookmarkStart) n).name;
            } else if (n instanceof BookmarkStart && !pdf) {
                para.add(new RtfDirectContent("{\\*\\bkmkstart " + rtf(((BookmarkStart) n).name) + '}')); //$NON-NLS-1$
            } else if (n instanceof BookmarkEnd && !pdf) {
                para.add(new RtfDirectContent("{\\*\\bkmkend " + rtf(((BookmarkEnd) n).getName()) + '}')); //$NON-NLS-1$
            } else if (n instanceof Run && code != null) {
                code += n.getText();
            } else if (n instanceof Run) {
                String text = n.getText().replace(ControlChar.LINE_BREAK, "\n"); //$NON-NLS-1$
                if (link == null && dest == null) {
                    para.add(new Chunk(text, font));
                } else {
                    Anchor a = new Anchor(text, link == null ? font : linkFont);
                    if (link != null)
                        a.setReference(link);
                    if (dest != null)
                        a.setName(dest);
                    dest = null;
                    para.add(a);
                }
            } else if (n instanceof Shape) {
                out.add(para);
                para = paragraph(style);
                ImageData data = ((Shape) n).getImageData();
                Image img = Image.getInstance(data.bytes);
                img.setOriginalData(data.bytes);
                img.setOriginalType(new int[] { Image.ORIGINAL_NONE, Image.ORIGINAL_PNG, Image.ORIGINAL_JPEG,
                        Image.ORIGINAL_GIF, Image.ORIGINAL_BMP }[data.getImageType()]);
                // a picture keeps its size unless it is wider or taller than the text area
                float width = out.getPageSize().getWidth() - out.leftMargin() - out.rightMargin();
                float height = out.getPageSize().getHeight() - out.topMargin() - out.bottomMargin();
                if (img.getScaledWidth() > width || img.getScaledHeight() > height)
                    img.scaleToFit(width, height);
                out.add(img);
            }
        }
        out.add(para);
        if (toc > 0)
            for (Paragraph h : paragraphs(doc)) {
                int level = h.getParagraphFormat().getStyleIdentifier();
                if (level >= 1 && level <= toc) {
                    com.lowagie.text.Paragraph e = new com.lowagie.text.Paragraph(tocEntry(h, labels),
                            FontFactory.getFont(FontFactory.HELVETICA, 11));
                    e.setIndentationLeft(18 * (level - 1));
                    out.add(e);
                }
            }
    }

    private static com.lowagie.text.Paragraph paragraph(int style) {
        com.lowagie.text.Paragraph para = new com.lowagie.text.Paragraph();
        para.setSpacingBefore(style >= 1 && style <= 9 ? 12 : 4);
        if (style == 62)
            para.setAlignment(Element.ALIGN_CENTER);
        return para;
    }

    /** Text for RTF: backslash and braces escaped, a character past ASCII as its Unicode control word. */
    static String rtf(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
            sb.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c > 127 ? "\\u" + (short) c + '?' : "" + c); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return sb.toString();
    }

    /** "#name" for a link to a bookmark, the address for a web link, null for another field. */
    static String hyperlink(String code) {
        Matcher m = Pattern.compile("\\s*HYPERLINK\\s+(\\\\l\\s+)?\"([^\"]*)\".*").matcher(code); //$NON-NLS-1$
        if (!m.matches())
            return null;
        return m.group(1) == null ? m.group(2) : '#' + m.group(2);
    }

    /** N of a TOC field's \o "1-N"; 0 for another field. */
    static int tocLevels(String code) {
        Matcher m = Pattern.compile("\\s*TOC\\s.*\\\\o\\s+\"1-(\\d)\".*").matcher(code); //$NON-NLS-1$
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    static String tocEntry(Paragraph h, Map<Paragraph, String> labels) {
        return (labels.containsKey(h) ? labels.get(h) + ' ' : "") + visibleText(h); //$NON-NLS-1$
    }

    /** The text of the runs that are not field codes. */
    static String visibleText(Paragraph p) {
        StringBuilder sb = new StringBuilder();
        boolean code = false;
        for (Node n : p.children) {
            if (n instanceof FieldChar)
                code = n.getNodeType() == 16;
            else if (n instanceof Run && !code)
                sb.append(n.getText());
        }
        return sb.toString().replace(ControlChar.LINE_BREAK, " "); //$NON-NLS-1$
    }

    static List<Paragraph> paragraphs(Document doc) {
        List<Paragraph> list = new ArrayList<Paragraph>();
        for (Node s : doc.children)
            for (Paragraph p : ((Section) s).getBody().getParagraphs())
                list.add(p);
        return list;
    }

    /** The list items' labels: 1., 1.1., 1.1.1., ... by level, counted through the document. */
    static Map<Paragraph, String> labels(Document doc) {
        Map<Paragraph, String> labels = new HashMap<Paragraph, String>();
        int[] count = new int[9];
        for (Paragraph p : paragraphs(doc)) {
            int level = p.getListFormat().getListLevel();
            if (level < 0)
                continue;
            count[level]++;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                if (i > level)
                    count[i] = 0;
                else
                    sb.append(count[i]).append('.');
            }
            labels.put(p, sb.toString());
        }
        return labels;
    }
}
