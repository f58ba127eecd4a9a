// Stand-in for the host program (not its code): written from the plug-in's calls only.
package net.fenbevo.verify.ui;

import java.util.ArrayList;
import java.util.List;

/** The host's sign-in module: here only its usage counter, kept in memory (no network). */
public class VerifyUI20141031 {

    public static class UsageDataCollector {
        private final List<String> events = new ArrayList<String>();

        public synchronized void trackEvent(String category, String name) {
            events.add(category + "/" + name); //$NON-NLS-1$
        }

        public synchronized List<String> getEvents() {
            return new ArrayList<String>(events);
        }
    }

    private static final UsageDataCollector COLLECTOR = new UsageDataCollector();

    public static UsageDataCollector getUsageDataCollector() {
        return COLLECTOR;
    }
}
