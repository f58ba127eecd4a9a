// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core;

public interface IRelationship {
    String getId();

    String getEnd1Id();

    void setEnd1Id(String id);

    String getEnd2Id();

    void setEnd2Id(String id);

    ITopic getEnd1();

    ITopic getEnd2();

    String getTitleText();

    void setTitleText(String title);
}
