// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.gef.tool;

/** The tool of a read-only viewer: it lets the user look and scroll, never edit. */
public class BrowsingTool {
}
