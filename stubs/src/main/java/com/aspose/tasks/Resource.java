/*
 * Stand-in for the office library's resource: not the real library; written from the plug-in's
 * calls; wraps an MPXJ resource.
 */
package com.aspose.tasks;

public class Resource {

    final org.mpxj.Resource resource;

    Resource(org.mpxj.Resource resource) {
        this.resource = resource;
    }
}
