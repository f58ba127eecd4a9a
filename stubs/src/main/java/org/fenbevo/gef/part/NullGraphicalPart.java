// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.part;

/** A part for a model that nothing shows: an empty figure. */
public class NullGraphicalPart extends GraphicalEditPart {
}
