/*
 * Stand-in for the office library's text link: not the real library; written from the plug-in's
 * calls. It covers the characters begin (inclusive) to end (exclusive) of the holder's text.
 */
package com.aspose.slides;

public class Link {

    int begin, end;
    String url;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setExternalHyperlink(String url) {
        this.url = url;
    }
}
