// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.style;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.style.IStyle;

/** Reads text styles and sets sheet themes. A null style is plain. */
public class StyleUtils {

    public static boolean isBold(IStyle style) {
        return style != null && "bold".equals(style.getProperty("fo:font-weight")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static boolean isItalic(IStyle style) {
        return style != null && "italic".equals(style.getProperty("fo:font-style")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static boolean isUnderline(IStyle style) {
        String value = style == null ? null : style.getProperty("fo:text-decoration"); //$NON-NLS-1$
        return value != null && value.contains("underline"); //$NON-NLS-1$
    }

    public static void setTheme(ISheet sheet, IStyle theme) {
        sheet.setTheme(theme);
    }
}
