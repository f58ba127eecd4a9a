// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

public class FileFormatUtil {

    public static String imageTypeToExtension(int imageType) {
        switch (imageType) {
        case ImageType.PNG:
            return ".png"; //$NON-NLS-1$
        case ImageType.JPEG:
            return ".jpeg"; //$NON-NLS-1$
        case ImageType.GIF:
            return ".gif"; //$NON-NLS-1$
        case ImageType.BMP:
            return ".bmp"; //$NON-NLS-1$
        default:
            throw new IllegalArgumentException("Unknown image type " + imageType); //$NON-NLS-1$
        }
    }
}
