// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.ArrayList;
import java.util.List;

/** Plain and HTML notes contents with their paragraphs and spans. */
final class NotesContents {
    private NotesContents() {
    }

    static class Plain implements IPlainNotesContent {
        private String text = "";

        public String getFormat() {
            return INotes.PLAIN;
        }

        public String getTextContent() {
            return text;
        }

        public void setTextContent(String text) {
            this.text = text;
        }
    }

    static class Html implements IHtmlNotesContent {
        private final List<IParagraph> paragraphs = new ArrayList<IParagraph>();

        public String getFormat() {
            return INotes.HTML;
        }

        public IParagraph createParagraph() {
            return new Para();
        }

        public void addParagraph(IParagraph paragraph) {
            paragraphs.add(paragraph);
        }

        public List<IParagraph> getParagraphs() {
            return new ArrayList<IParagraph>(paragraphs);
        }

        public ITextSpan createTextSpan(String text) {
            return new Text(text);
        }

        public IImageSpan createImageSpan(String source) {
            return new Image(source);
        }

        public IHyperlinkSpan createHyperlinkSpan(String href) {
            return new Link(href);
        }

        public String getTextContent() {
            StringBuilder sb = new StringBuilder();
            for (IParagraph p : paragraphs) {
                if (sb.length() > 0)
                    sb.append('\n');
                text(p.getSpans(), sb);
            }
            return sb.toString();
        }

        private static void text(List<ISpan> spans, StringBuilder sb) {
            for (ISpan s : spans) {
                if (s instanceof ITextSpan)
                    sb.append(((ITextSpan) s).getTextContent());
                else if (s instanceof IHyperlinkSpan)
                    text(((IHyperlinkSpan) s).getSpans(), sb);
            }
        }
    }

    static class Span implements ISpan {
        private String styleId;

        public String getStyleId() {
            return styleId;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }
    }

    static class Para extends Span implements IParagraph {
        final List<ISpan> spans = new ArrayList<ISpan>();

        public List<ISpan> getSpans() {
            return new ArrayList<ISpan>(spans);
        }

        public void addSpan(ISpan span) {
            spans.add(span);
        }
    }

    static class Text extends Span implements ITextSpan {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        public String getTextContent() {
            return text;
        }
    }

    static class Image extends Span implements IImageSpan {
        private final String source;

        Image(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    static class Link extends Para implements IHyperlinkSpan {
        private final String href;

        Link(String href) {
            this.href = href;
        }

        public String getHref() {
            return href;
        }
    }
}
