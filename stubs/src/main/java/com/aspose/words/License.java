// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.io.InputStream;

/** Refuses every licence; documents work unlicensed. */
public class License {

    public void setLicense(InputStream stream) throws Exception {
        throw new IllegalStateException("No licence is accepted; working unlicensed."); //$NON-NLS-1$
    }
}
