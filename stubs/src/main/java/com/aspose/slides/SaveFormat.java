/*
 * Stand-in for the office library's presentation formats: not the real library; written from the
 * plug-in's calls. The formats Presentation.save writes.
 */
package com.aspose.slides;

public class SaveFormat {

    public static final int PPT = 1;

    public static final int PPTX = 2;

    public static final int ODP = 3;
}
