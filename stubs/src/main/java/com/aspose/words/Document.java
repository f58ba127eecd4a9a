// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.util.Locale;

/**
 * The document: sections, custom properties. save hands the work on to served packages (.docx:
 * Apache POI; PDF and RTF: OpenPDF/OpenRTF; ODT: simple-odf; DOC is written as RTF); the
 * constructor with a path loads .docx through Apache POI and refuses any other format.
 */
public class Document extends CompositeNode {

    private final CustomDocumentProperties properties = new CustomDocumentProperties();

    public Document() {
        appendChild(new Section());
        getFirstSection().getBody().appendChild(new Paragraph());
    }

    public Document(String path) throws Exception {
        String lower = path.toLowerCase(Locale.ENGLISH);
        if (!lower.endsWith(".docx")) //$NON-NLS-1$
            throw new UnsupportedOperationException("Cannot load " //$NON-NLS-1$
                    + lower.substring(lower.lastIndexOf('.') + 1).toUpperCase(Locale.ENGLISH)
                    + " files; only .docx (Word 2007) is read: " + path); //$NON-NLS-1$
        DocxFormat.load(this, path);
    }

    public int getNodeType() {
        return 101;
    }

    Section getFirstSection() {
        return (Section) getFirstChild();
    }

    public CustomDocumentProperties getCustomDocumentProperties() {
        return properties;
    }

    public void save(String path, int saveFormat) throws Exception {
        switch (saveFormat) {
        case SaveFormat.DOCX:
            DocxFormat.save(this, path);
            break;
        case SaveFormat.ODT:
            OdtFormat.save(this, path);
            break;
        case SaveFormat.PDF:
        case SaveFormat.RTF:
        case SaveFormat.DOC:
            PdfRtfFormat.save(this, path, saveFormat == SaveFormat.PDF);
            break;
        default:
            throw new IllegalArgumentException("Unknown save format " + saveFormat); //$NON-NLS-1$
        }
    }
}
