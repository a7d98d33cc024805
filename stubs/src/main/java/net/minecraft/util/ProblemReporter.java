// Stand-in for the game: where problems met while reading or writing data are reported.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {};

    void report(String message);

    class Collector implements ProblemReporter {
        public static final Collector DISCARDING = new Collector() {
            @Override
            public void report(String message) {}
        };

        private final java.util.List<String> problems = new java.util.ArrayList<>();

        @Override
        public void report(String message) {
            problems.add(message);
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }
    }
}
