// Stand-in for the spreadsheet library the plug-in calls: not the real library; written from the
// plug-in's calls only.
package com.aspose.cells;

public class WorkbookSettings {

    Encoding encoding = Encoding.getUTF8();

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }
}
