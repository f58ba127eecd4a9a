// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** The paragraph's style: 0 Normal, 1-9 Heading n, 62 Title, -1 any other style. */
public class ParagraphFormat {

    private int styleIdentifier;

    public int getStyleIdentifier() {
        return styleIdentifier;
    }

    public void setStyleIdentifier(int styleIdentifier) {
        this.styleIdentifier = styleIdentifier;
    }
}
