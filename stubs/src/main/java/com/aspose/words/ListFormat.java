// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** Whether a paragraph is an item of the document's one numbered list, and at which level (0-8). */
public class ListFormat {

    private int level = -1;

    public boolean isListItem() {
        return level >= 0;
    }

    int getListLevel() {
        return level;
    }

    /** A level from 0 to 8 makes the paragraph a list item; -1 takes it out of the list. */
    public void setListLevel(int level) {
        this.level = level;
    }
}
