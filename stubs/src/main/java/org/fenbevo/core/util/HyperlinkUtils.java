// Stand-in for the host's model: not the real program; written from the plug-in's calls.
package org.fenbevo.core.util;

public final class HyperlinkUtils {
    private static final String ATTACHMENT = "attachment:";

    private HyperlinkUtils() {
    }

    public static String toAttachmentURL(String entryPath) {
        return ATTACHMENT + entryPath;
    }

    public static boolean isAttachmentURL(String url) {
        return url != null && url.startsWith(ATTACHMENT);
    }

    public static String toAttachmentPath(String url) {
        return isAttachmentURL(url) ? url.substring(ATTACHMENT.length()) : url;
    }
}
