// Stand-in for the host platform's security service: how an item of a collection names its entity.
package com.pb.spectrum.api.security;

/**
 * Provides the id of the controlled entity that an item stands for.
 */
public interface IdRetrievalStrategy<T> {

    String getId(T item);
}
