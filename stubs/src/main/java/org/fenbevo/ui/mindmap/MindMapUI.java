// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.marker.MarkerSheet;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.core.style.IStyleSheet;
import org.fenbevo.core.style.Style;
import org.fenbevo.core.style.StyleSheet;

/** The host's UI entry point: its images and its shared resources. */
public class MindMapUI {

    /**
     * The host's art, looked up on the class path under its path; the host's art is not shipped
     * here, so a missing picture gives null.
     */
    public static class Images {

        public ImageDescriptor get(String path) {
            URL url = MindMapUI.class.getResource("/" + path); //$NON-NLS-1$
            return url == null ? null : ImageDescriptor.createFromURL(url);
        }

        public ImageDescriptor get(String name, boolean enabled) {
            return get((enabled ? "icons/e/" : "icons/d/") + name); //$NON-NLS-1$ //$NON-NLS-2$
        }

        public ImageDescriptor getWizBan(String name) {
            return get("icons/wizban/" + name); //$NON-NLS-1$
        }
    }

    private static final Images IMAGES = new Images();

    private static final IResourceManager RESOURCES = new IResourceManager() {
        private final IStyle blank = theme("blank", "Blank"); //$NON-NLS-1$ //$NON-NLS-2$
        private final IStyleSheet system = new StyleSheet();
        private final IStyleSheet user = new StyleSheet();
        {
            system.addStyle(theme("classic", "Classic")); //$NON-NLS-1$ //$NON-NLS-2$
            system.addStyle(theme("simple", "Simple")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        private IStyle theme(String id, String name) {
            Style style = new Style(id, IStyle.THEME);
            style.setName(name);
            return style;
        }

        public IMarkerSheet getSystemMarkerSheet() {
            return MarkerSheet.getSystemMarkerSheet();
        }

        public IStyle getBlankTheme() {
            return blank;
        }

        public IStyleSheet getSystemThemeSheet() {
            return system;
        }

        public IStyleSheet getUserThemeSheet() {
            return user;
        }
    };

    public static Images getImages() {
        return IMAGES;
    }

    public static IResourceManager getResourceManager() {
        return RESOURCES;
    }
}
