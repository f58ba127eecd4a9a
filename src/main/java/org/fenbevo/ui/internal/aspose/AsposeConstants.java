/*
 * Holds the string titles used as names for the overview, image, note image and marker items.
 */
package org.fenbevo.ui.internal.aspose;

public interface AsposeConstants {
    String wdOverviewTitle = "overview"; //$NON-NLS-1$
    String wdImageTitle = "image"; //$NON-NLS-1$
    String wdNoteImageTitle = "noteImage"; //$NON-NLS-1$
    String wdMarkerTitle = "marker"; //$NON-NLS-1$
}
