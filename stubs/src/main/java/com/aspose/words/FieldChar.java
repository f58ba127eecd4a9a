// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** A field's start (16), separator (17) or end (18); its text is the matching control character. */
class FieldChar extends Node {

    private final int type;

    FieldChar(int type) {
        this.type = type;
    }

    public int getNodeType() {
        return type;
    }

    @Override
    public String getText() {
        return String.valueOf((char) (0x13 + type - 16));
    }
}
