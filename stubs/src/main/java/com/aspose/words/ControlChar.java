// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** The control characters of a Word document's text. */
public class ControlChar {

    public static final String LINE_BREAK = "\u000b"; //$NON-NLS-1$

    public static final String CR_LF = "\r\n"; //$NON-NLS-1$

    public static final String FIELD_SEPARATOR = "\u0014"; //$NON-NLS-1$
}
