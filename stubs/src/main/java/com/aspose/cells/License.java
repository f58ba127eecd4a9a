// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

import java.io.IOException;
import java.io.InputStream;

/** Reads the licence stream and quietly refuses it; the workbook then works unlicensed. */
public class License {

    public void setLicense(InputStream stream) {
        try {
            stream.readAllBytes();
        } catch (IOException e) {
            // refused either way
        }
    }
}
