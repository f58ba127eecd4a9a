/*
 * Stand-in for the office library's licence failure: not the real library; written from the
 * plug-in's calls.
 */
package com.aspose.slides;

public class AsposeLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public AsposeLicenseException(String message) {
        super(message);
    }
}
