/* Stand-in for the office library's links of a text holder: not the real library. */
package com.aspose.slides;

public class LinkCollection extends ItemList<Link> {

    public Link addLink() {
        Link link = new Link();
        add(link);
        return link;
    }
}
