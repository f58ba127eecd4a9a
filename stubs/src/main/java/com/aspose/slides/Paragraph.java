/*
 * Stand-in for the office library's paragraph: not the real library; written from the plug-in's
 * calls. Alignment 1 is centre, 2 is right, anything else left. A new paragraph has no portions.
 */
package com.aspose.slides;

public class Paragraph {

    private final PortionCollection portions = new PortionCollection();
    int alignment;

    public PortionCollection getPortions() {
        return portions;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    String getText() {
        StringBuilder sb = new StringBuilder();
        for (Portion p : portions.items)
            sb.append(p.getText());
        return sb.toString();
    }
}
