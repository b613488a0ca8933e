// Stand-in for the Countly analytics SDK: sends nothing, keeps the events recorded during the run.
package net.dorsara.caeii.countly;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Countly {

    /** One recorded event. */
    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;

        Event(String key, Map<String, String> segmentation, int count) {
            this.key = key;
            this.segmentation = segmentation;
            this.count = count;
        }
    }

    private static final Countly instance = new Countly();

    private final List<Event> events = new ArrayList<Event>();

    public static Countly sharedInstance() { return instance; }

    /**
     * No init or argument checks here, whereas Countly rejects an empty key or a count below 1.
     */
    public void recordEvent(String key, Map<String, String> segmentation, int count) { events.add(new Event(key, segmentation, count)); }

    /** Events recorded so far, in order. */
    public List<Event> getEvents() { return events; }
}
