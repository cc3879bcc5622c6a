// Stand-in for the host platform's metadata service: transitions between labels of the metadata graph.
package com.pb.spectrum.api.metadata;

/**
 * Provides transitions from a label, along a relationship, to another label.
 */
public final class Transitions {

    private Transitions() {
    }

    public static Transition label(final String label) {
        return new Transition("(" + label + ")");
    }

    /**
     * Provides a transition written as its path.
     */
    public record Transition(String path) {

        public Transition outgoing(final String relationship) {
            return new Transition(path + "-" + relationship + "->");
        }

        public Transition incoming(final String relationship) {
            return new Transition(path + "<-" + relationship + "-");
        }

        public Transition label(final String label) {
            return new Transition(path + "(" + label + ")");
        }
    }
}
