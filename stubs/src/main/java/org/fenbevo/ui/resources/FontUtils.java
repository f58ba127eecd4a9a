// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/** Fonts derived from JFace's registered fonts, made once per size and style. */
public class FontUtils {

    private static final Map<String, Font> FONTS = new HashMap<String, Font>();

    private static Font derive(String key, int height, boolean relative, int style) {
        FontData[] base = JFaceResources.getFontRegistry().getFontData(key);
        FontData[] data = new FontData[base.length];
        for (int i = 0; i < base.length; i++) {
            int h = relative ? base[i].getHeight() + height : height;
            data[i] = new FontData(base[i].getName(), Math.max(1, h), base[i].getStyle() | style);
        }
        return FONTS.computeIfAbsent(data[0].toString(), k -> new Font(Display.getDefault(), data));
    }

    public static Font getBold(String key) {
        return derive(key, 0, true, SWT.BOLD);
    }

    public static Font getBoldRelative(String key, int delta) {
        return derive(key, delta, true, SWT.BOLD);
    }

    public static Font getRelativeHeight(String key, int delta) {
        return derive(key, delta, true, SWT.NORMAL);
    }

    public static Font getNewHeight(String key, int height) {
        return derive(key, height, false, SWT.NORMAL);
    }

    /** Copies of the font data with the bold bit set or cleared. */
    public static FontData[] bold(FontData[] fontData, boolean bold) {
        FontData[] result = new FontData[fontData.length];
        for (int i = 0; i < fontData.length; i++) {
            int style = bold ? fontData[i].getStyle() | SWT.BOLD : fontData[i].getStyle() & ~SWT.BOLD;
            result[i] = new FontData(fontData[i].getName(), fontData[i].getHeight(), style);
        }
        return result;
    }

    /** The installed font's own spelling of the name, or null when no such font is installed. */
    public static String getAAvailableFontNameFor(String fontName) {
        if (fontName == null)
            return null;
        for (FontData data : Display.getDefault().getFontList(null, true)) {
            if (data.getName().equalsIgnoreCase(fontName))
                return data.getName();
        }
        return null;
    }
}
