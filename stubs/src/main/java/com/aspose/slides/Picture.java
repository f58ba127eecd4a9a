/*
 * Stand-in for the office library's picture: not the real library; written from the plug-in's
 * calls. It reads the file at once and throws when it is missing or not a PNG, JPEG, GIF or BMP.
 */
package com.aspose.slides;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.sl.usermodel.PictureData.PictureType;

public class Picture {

    final byte[] data;
    final PictureType type;

    public Picture(Presentation pres, String path) throws IOException {
        data = Files.readAllBytes(Paths.get(path));
        String magic = FileMagic.valueOf(data).name();
        if (!"PNG JPEG GIF BMP".contains(magic)) //$NON-NLS-1$
            throw new IOException("Not a picture: " + path); //$NON-NLS-1$
        type = PictureType.valueOf(magic);
    }
}
