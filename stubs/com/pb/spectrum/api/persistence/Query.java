// Stand-in for the host platform's persistence service: a query ready to run.
package com.pb.spectrum.api.persistence;

/**
 * Provides the rows that a select finds when it is executed.
 */
public interface Query<T> {

    QueryResult<T> execute();
}
