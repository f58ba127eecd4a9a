/*
 * Stand-in for the office library's project reader: not the real library; written from the
 * plug-in's calls; hands the work to MPXJ, which reads MPP, MS Project XML and more.
 */
package com.aspose.tasks;

import java.io.InputStream;

import org.mpxj.MPXJException;
import org.mpxj.reader.UniversalProjectReader;

public class ProjectReader {

    public Project read(InputStream stream) throws MPXJException {
        return new Project(new UniversalProjectReader().read(stream));
    }
}
