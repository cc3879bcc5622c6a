// Stand-in for the host platform's metadata service: keeps the transitions it is given.
package com.pb.spectrum.api.metadata;

import com.pb.spectrum.api.metadata.Transitions.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the record of the transitions registered for each kind of graph walk.
 */
public class MetadataPersisterProvider {

    private final List<String> transitions = new ArrayList<>();

    public void registerTailImpactAnalysisTransition(final Transition transition, final Inclusion inclusion,
            final String[] properties) {
        transitions.add("impact analysis " + transition.path() + " " + inclusion + " " + List.of(properties));
    }

    public void registerTailLineageTransition(final Transition transition, final Inclusion inclusion,
            final String[] properties) {
        transitions.add("lineage " + transition.path() + " " + inclusion + " " + List.of(properties));
    }

    public void registerTailTransition(final Transition transition, final Inclusion inclusion,
            final String[] properties) {
        transitions.add("tail " + transition.path() + " " + inclusion + " " + List.of(properties));
    }
}
