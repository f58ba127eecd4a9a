// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

public interface ISpan {
    String getStyleId();

    void setStyleId(String styleId);
}
