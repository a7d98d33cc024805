// Stand-in for the game: where problems met while reading or writing data are reported.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {};

    void report(String message);

    /** Only its discarding instance is asked for here, so it keeps no problems. */
    class Collector implements ProblemReporter {
        public static final Collector DISCARDING = new Collector();

        @Override
        public void report(String message) {}
    }
}
