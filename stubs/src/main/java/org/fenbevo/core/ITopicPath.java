// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.List;

public interface ITopicPath {
    /** Top ancestor first, the topic itself last. */
    List<ITopic> toTopicList();
}
