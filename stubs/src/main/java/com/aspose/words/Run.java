// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A run of text. */
public class Run extends Node {

    private final String text;

    Run(String text) {
        this.text = text;
    }

    public int getNodeType() {
        return 15;
    }

    @Override
    public String getText() {
        return text;
    }
}
