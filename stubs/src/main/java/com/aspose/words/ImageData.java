// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A picture's bytes and title. */
public class ImageData {

    final byte[] bytes;

    private String title = ""; //$NON-NLS-1$

    ImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title; //$NON-NLS-1$
    }

    /** One of ImageType's constants, read from the bytes. */
    public int getImageType() {
        return ImageType.of(bytes);
    }

    public void save(String path) throws IOException {
        Files.write(Paths.get(path), bytes);
    }
}
