/*
 * Stand-in for the office library's licence class: not the real library; written from the
 * plug-in's calls. No licence is ever accepted; the caller catches the failure.
 */
package com.aspose.tasks;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream stream) {
        throw new IllegalStateException("no licence is accepted by the stand-in"); //$NON-NLS-1$
    }
}
