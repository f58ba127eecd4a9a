// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.List;

public interface IHtmlNotesContent extends INotesContent {
    IParagraph createParagraph();

    void addParagraph(IParagraph paragraph);

    List<IParagraph> getParagraphs();

    ITextSpan createTextSpan(String text);

    IImageSpan createImageSpan(String source);

    IHyperlinkSpan createHyperlinkSpan(String href);

    /** The paragraphs' texts joined by "\n". */
    String getTextContent();
}
