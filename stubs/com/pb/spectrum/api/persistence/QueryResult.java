// Stand-in for the host platform's persistence service: the rows a query or a relationship finds.
package com.pb.spectrum.api.persistence;

import java.util.List;

/**
 * Provides the rows found, as a list.
 */
public interface QueryResult<T> {

    List<T> asList();
}
