/* Stand-in for the office library's paragraphs of a text holder: not the real library. */
package com.aspose.slides;

public class ParagraphCollection extends ItemList<Paragraph> {
}
