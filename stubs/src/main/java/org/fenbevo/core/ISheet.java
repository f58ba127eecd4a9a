// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

import java.util.Set;

import org.fenbevo.core.style.IStyle;

public interface ISheet {
    String getId();

    String getTitleText();

    void setTitleText(String title);

    ITopic getRootTopic();

    IWorkbook getOwnedWorkbook();

    ILegend getLegend();

    Set<IRelationship> getRelationships();

    void addRelationship(IRelationship relationship);

    IStyle getTheme();

    void setTheme(IStyle theme);
}
