// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.part;

public interface IPartFactory {
    /** The part for a model; context is the part that will own it (null for the root). */
    IPart createPart(IPart context, Object model);
}
