// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.mindmap.IViewerModel;

public class MindMapUtils {

    /** Steps from the topic up to centralTopic (or to the top when it is null or not above). */
    public static int getLevel(ITopic topic, ITopic centralTopic) {
        int level = 0;
        for (ITopic t = topic; t != null && t != centralTopic && t.getParent() != null; t = t.getParent())
            level++;
        return level;
    }

    /** The model behind a part, looking through an IViewerModel. */
    public static Object getRealModel(IPart part) {
        Object model = part.getModel();
        return model instanceof IViewerModel ? ((IViewerModel) model).getRealModel() : model;
    }

    /**
     * The root topic (the plug-in removes it and balances it out of its row counts), then every
     * topic of the sheet's floating branches (the root's detached children and their attached
     * descendants), depth first, in a new list.
     */
    public static List<ITopic> getAllFloatingTopics(ISheet sheet) {
        List<ITopic> topics = new ArrayList<ITopic>();
        topics.add(sheet.getRootTopic());
        for (ITopic floating : sheet.getRootTopic().getChildren(ITopic.DETACHED))
            addBranch(floating, topics);
        return topics;
    }

    private static void addBranch(ITopic topic, List<ITopic> topics) {
        topics.add(topic);
        for (ITopic child : topic.getChildren(ITopic.ATTACHED))
            addBranch(child, topics);
    }
}
