package renbefen.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times named sections of the planner: the time spent between each start and stop of a
 * section adds up.
 */
public class Profiler {

    private static final Profiler instance = new Profiler();

    private final Map<String, Long> total = new LinkedHashMap<>();
    private final Map<String, Long> started = new LinkedHashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    public synchronized void start(String section) {
        started.put(section, System.nanoTime());
    }

    public synchronized void stop(String section) {
        Long begin = started.remove(section);
        if (begin != null) {
            total.merge(section, System.nanoTime() - begin, Long::sum);
        }
    }

    /** The time spent in a section so far, in milliseconds. */
    public synchronized long getTime(String section) {
        return total.getOrDefault(section, 0L) / 1_000_000;
    }

    @Override
    public synchronized String toString() {
        StringBuilder r = new StringBuilder("Profiler {\n");
        for (String section : total.keySet()) {
            r.append("   ").append(section).append(" : ").append(getTime(section)).append(" ms\n");
        }
        return r.append("}\n").toString();
    }
}
