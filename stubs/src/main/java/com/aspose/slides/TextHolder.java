/*
 * Stand-in for the office library's text placeholder: not the real library; written from the
 * plug-in's calls. '\r' in the text separates paragraphs; '\n' breaks a line. With fit-shape-to-
 * text on, the height read is the larger of the set height and the height the text needs
 * (characters half a font height wide, lines 1.2 font heights high, wrapped at the width).
 */
package com.aspose.slides;

import java.util.Arrays;
import java.util.TreeSet;

public class TextHolder {

    private int x, y, width, height;
    private final short fontHeight;
    final boolean bullets;
    boolean wrap, fit;
    private final ParagraphCollection paragraphs = new ParagraphCollection();
    private final LinkCollection links = new LinkCollection();

    TextHolder(int x, int y, int width, int height, int fontHeight, boolean bullets) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontHeight = (short) fontHeight;
        this.bullets = bullets;
        setText(""); //$NON-NLS-1$
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paragraphs.getCount(); i++)
            sb.append(i > 0 ? "\r" : "") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(paragraphs.get_Item(i).getText());
        return sb.toString();
    }

    public void setText(String text) {
        paragraphs.items.clear();
        for (String s : text.split("\r", -1)) { //$NON-NLS-1$
            Portion portion = new Portion();
            portion.setText(s);
            portion.setFontHeight(fontHeight);
            Paragraph p = new Paragraph();
            p.getPortions().add(portion);
            paragraphs.add(p);
        }
    }

    public ParagraphCollection getParagraphs() {
        return paragraphs;
    }

    public LinkCollection getLinks() {
        return links;
    }

    public void setWrapText(boolean wrap) {
        this.wrap = wrap;
    }

    public void setFitShapeToText(boolean fit) {
        this.fit = fit;
    }

    /** The height is measured whenever it is read, so nothing is left to do here. */
    public void fitTextToShape() {
    }

    /**
     * Hands the text to the sink run by run: each portion is cut where a link starts or ends, and
     * at each '\n', which starts a new paragraph in the written file.
     */
    void visit(SlideWriter.RunSink sink) throws Exception {
        int start = 0;
        for (int i = 0; i < paragraphs.getCount(); i++) {
            Paragraph para = paragraphs.get_Item(i);
            boolean newParagraph = i > 0;
            for (Portion r : para.getPortions().items) {
                String t = r.getText();
                TreeSet<Integer> cuts = new TreeSet<Integer>(Arrays.asList(0, t.length()));
                for (Link l : links.items)
                    for (int c : new int[] { l.begin - start, l.end - start })
                        cuts.add(Math.max(0, Math.min(t.length(), c)));
                int a = 0;
                for (int b : cuts.tailSet(1)) {
                    String url = null;
                    for (Link l : links.items)
                        if (l.begin <= start + a && start + b <= l.end)
                            url = l.url;
                    String[] lines = t.substring(a, b).split("\n", -1); //$NON-NLS-1$
                    for (int k = 0; k < lines.length; k++) {
                        newParagraph |= k > 0;
                        if (newParagraph || !lines[k].isEmpty())
                            sink.run(para, r, lines[k], url, newParagraph);
                        newParagraph = false;
                    }
                    a = b;
                }
                start += t.length();
            }
            start++;
        }
    }

    private int textHeight() {
        double h = 0;
        for (Paragraph p : paragraphs.items) {
            int size = 0;
            for (Portion r : p.getPortions().items)
                size = Math.max(size, r.getFontHeight());
            if (size <= 0)
                continue;
            double perLine = wrap ? Math.max(1, width / (size * 4)) : Double.MAX_VALUE;
            for (String line : p.getText().split("\n", -1)) //$NON-NLS-1$
                h += size * 9.6 * Math.max(1, Math.ceil(line.length() / perLine));
        }
        return (int) Math.ceil(h);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return fit ? Math.max(height, textHeight()) : height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
