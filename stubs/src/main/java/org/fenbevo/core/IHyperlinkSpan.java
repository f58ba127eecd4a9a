// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.List;

public interface IHyperlinkSpan extends ISpan {
    String getHref();

    List<ISpan> getSpans();

    void addSpan(ISpan span);
}
