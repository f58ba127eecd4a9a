// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

public interface INotes {
    String PLAIN = "plain";

    String HTML = "html";

    /** PLAIN falls back to the HTML content's text when only HTML is set. */
    INotesContent getContent(String format);

    void setContent(String format, INotesContent content);

    boolean isEmpty();
}
