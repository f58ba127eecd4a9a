/*
 * Stand-in for the office library's 2007 presentation: not the real library; the plug-in only
 * declares a field of this type, so it has no members.
 */
package com.aspose.slides;

public class PresentationEx {
}
