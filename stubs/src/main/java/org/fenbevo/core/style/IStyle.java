// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.style;

public interface IStyle {
    String THEME = "theme";

    String TEXT = "text";

    String PARAGRAPH = "paragraph";

    String getId();

    String getType();

    String getName();

    void setName(String name);

    /** Keys such as "fo:text-align", "fo:font-family", "fo:color", "fo:font-weight". */
    String getProperty(String key);

    void setProperty(String key, String value);
}
