/*
 * Stand-in for the office library's licence class: not the real library; written from the
 * plug-in's calls. No licence is ever accepted; the exporter catches the failure and works on.
 */
package com.aspose.slides;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream stream) throws AsposeLicenseException {
        throw new AsposeLicenseException("No licence: the stand-in works unlicensed"); //$NON-NLS-1$
    }
}
