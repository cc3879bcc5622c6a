// Stand-in for the host platform's metadata service: whether a transition is followed.
package com.pb.spectrum.api.metadata;

/**
 * Provides the inclusion of a registered transition.
 */
public enum Inclusion {
    Include
}
