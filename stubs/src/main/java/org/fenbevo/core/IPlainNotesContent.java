// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

public interface IPlainNotesContent extends INotesContent {
    String getTextContent();

    void setTextContent(String text);
}
