/* Stand-in for the office library's portions of a paragraph: not the real library. */
package com.aspose.slides;

public class PortionCollection extends ItemList<Portion> {
}
