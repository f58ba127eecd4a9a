// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** Picture formats, told apart by their first bytes. */
class ImageType {

    static final int UNKNOWN = 0;

    static final int PNG = 1;

    static final int JPEG = 2;

    static final int GIF = 3;

    static final int BMP = 4;

    static int of(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
            return PNG;
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8)
            return JPEG;
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I')
            return GIF;
        if (b.length > 3 && b[0] == 'B' && b[1] == 'M')
            return BMP;
        return UNKNOWN;
    }
}
