// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.util;

/** The host's error log: here the standard error stream. */
public class Logger {

    public static void log(Throwable e, String message) {
        System.err.println(message);
        if (e != null)
            e.printStackTrace();
    }
}
