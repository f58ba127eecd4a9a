// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** The formats Document.save writes. DOC is written as RTF (no served package writes binary .doc). */
public class SaveFormat {

    public static final int DOC = 10;

    public static final int DOCX = 20;

    public static final int RTF = 30;

    public static final int PDF = 40;

    public static final int ODT = 50;
}
